/*
 * Runs the app by hand under Robolectric against a live API and prints what reached the screen
 * instead of asserting anything.
 */
package com.game.start

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.os.Looper
import android.widget.TextView
import com.game.gzbase.R
import com.game.gzmain.activity.GZProtocolActivity
import com.liulishuo.okdownload.OkDownloadProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The README's start (not part of the test run): the host's part for the app. Robolectric creates
 * the Application from the manifest; this sets up the manifest's okdownload provider, launches and
 * resumes GZProtocolActivity, runs the main looper until the page is loaded
 * and the update dialog shows (60 s at most), and prints what the screen shows. The API base URL comes from -Dapi.url.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // the user's part: the permissions the app asks for are granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_MEDIA_IMAGES, POST_NOTIFICATIONS)
        // The authority must match the one the manifest gives the download provider.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.game.kerala.com.liulishuo.okdownload")
        val activity = Robolectric.buildActivity(GZProtocolActivity::class.java).setup().get()
        val webView = shadowOf(activity.mBinding.baseView)
        val end = System.currentTimeMillis() + 60_000
        var version: TextView? = null
        // The loop stops only when a URL has loaded and the version text exists, so a run where no
        // update is offered lasts the full 60 seconds.
        while (System.currentTimeMillis() < end && (webView.lastLoadedUrl == null || version == null)) {
            // idle() runs the main-thread tasks that are already posted, and the sleep gives the
            // network threads real time to answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            // The view is read again on each pass because the dialog's layout appears only after
            // the version answer.
            version = activity.window.decorView.findViewById(R.id.tv_version)
        }
        println("WebView loaded: ${webView.lastLoadedUrl}")
        println("Toasts shown: ${ShadowToast.shownToastCount()}, the last: ${ShadowToast.getTextOfLatestToast()}")
        println("Update dialog: ${version?.text ?: "not shown"}")
    }
}
