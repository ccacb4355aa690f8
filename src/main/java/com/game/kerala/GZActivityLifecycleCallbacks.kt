/*
 * Logs each lifecycle callback it receives through GZLogUtil.d as the activity's simple class name
 * plus the step, such as GZProtocolActivity onResume, which AppStartTest looks for. It takes
 * effect only once registered with registerActivityLifecycleCallbacks.
 */
package com.game.kerala

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.game.gzutils.kotlin.GZLogUtil

/**
 * Logs each activity's lifecycle step.
 */
class GZActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * simpleName leaves out the package, so same-named activities in different packages log alike.
     */
    private fun log(activity: Activity, step: String) = GZLogUtil.d("${activity.javaClass.simpleName} $step")

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = log(activity, "onCreate")
    override fun onActivityStarted(activity: Activity) = log(activity, "onStart")
    override fun onActivityResumed(activity: Activity) = log(activity, "onResume")
    override fun onActivityPaused(activity: Activity) = log(activity, "onPause")
    override fun onActivityStopped(activity: Activity) = log(activity, "onStop")
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = log(activity, "onSaveInstanceState")
    override fun onActivityDestroyed(activity: Activity) = log(activity, "onDestroy")
}
