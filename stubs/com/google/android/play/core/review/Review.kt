// Stand-in for Play in-app review (an app-store service, which cannot run here): b_2.a(context)
// gives the manager; b() asks for a review flow, which fails with a ReviewException as the real
// service does when no app store app (com.android.vending) is installed; a(activity, info) runs the
// flow, which completes at once.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.tasks.Task

class ReviewInfo internal constructor()

class ReviewException(val errorCode: Int) : Exception("Review error $errorCode")

class ReviewManager internal constructor(private val context: Context) {

    fun b(): Task<ReviewInfo> = try {
        context.packageManager.getPackageInfo(STORE_PACKAGE, 0)
        Task.succeeded(ReviewInfo())
    } catch (e: PackageManager.NameNotFoundException) {
        Task.failed(ReviewException(PLAY_STORE_NOT_FOUND))
    }

    /**
     * The stub ignores both arguments and shows nothing, whereas the real flow may show the
     * store's review card.
     */
    fun a(activity: Activity, info: ReviewInfo?): Task<Void?> = Task.succeeded(null)

    private companion object {
        const val STORE_PACKAGE = "com.android.vending"
        const val PLAY_STORE_NOT_FOUND = -1
    }
}

object b_2 {
    fun a(context: Context) = ReviewManager(context.applicationContext ?: context)
}
