/*
 * Base for the Robolectric tests: a MockWebServer shared by every test serves the API. Helpers
 * launch GZProtocolActivity with chosen permissions, run the main looper until a condition holds
 * or a time passes, and answer permission requests. tearDown resets the activity, the dialogs and
 * the server answers.
 */
package com.game.kerala

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import com.game.gzmain.activity.GZProtocolActivity
import com.game.gzmain.network.HttpManager
import com.kongzue.dialogx.interfaces.BaseDialog
import com.liulishuo.okdownload.OkDownloadProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import w0.e_2

/**
 * The app as Robolectric hosts it, its API on a MockWebServer: checkVersion answers [status] with
 * [version] (not JSON unless a test sets it), /release.apk serves [APK].
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = e_2.d()
    var controller: ActivityController<GZProtocolActivity>? = null

    @Before
    fun pointApiAtServer() {
        // Services created before this line keep the earlier URL, because HttpManager reads
        // baseUrl at create time.
        HttpManager.baseUrl = server.url("/").toString()
    }

    fun launch(vararg granted: String): GZProtocolActivity {
        // Granted before the activity is built, so its start-up requests find them already given.
        shadowOf(app).grantPermissions(*granted)
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.game.kerala.com.liulishuo.okdownload")
        controller = Robolectric.buildActivity(GZProtocolActivity::class.java).setup()
        return controller!!.get()
    }

    /** Launched, with the page loaded once the ids are stored. */
    fun loaded(vararg granted: String) = launch(*granted).also { a -> idleUntil { web(a).lastLoadedUrl != null } }

    fun web(activity: GZProtocolActivity) = shadowOf(activity.mBinding.baseView)

    private fun runMainLooper(millis: Long, done: () -> Boolean) {
        // Polls rather than blocks: each round runs queued main-looper work, then sleeps 20 ms so
        // background threads can post their results.
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun idleUntil(done: () -> Boolean) {
        // Waits ten seconds at most; the assert after it turns a timeout into a failure instead of
        // a hang.
        runMainLooper(10_000, done)
        assertTrue(done())
    }

    /** Answers the last permission request as the user would. */
    fun answer(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        // Granting in the shadow app first makes later permission checks agree with the result
        // delivered below.
        if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // as Activity.dispatchRequestPermissionsResult does: the next request may be made
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.set(activity, false)
        // Every requested permission gets the same result; for example, three permissions answered
        // false give three PERMISSION_DENIED entries.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        idleFor(200)
    }

    /** Runs the main looper for a while: for what should not happen. */
    fun idleFor(millis: Long) = runMainLooper(millis) { false }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        // Dismisses DialogX dialogs left by this test so none carries into the next.
        BaseDialog.cleanAll()
        // The companion's fields outlive a test, so they are reset here.
        version = "none"
        status = 200
    }

    companion object {
        /**
         * Nine characters long, which is the Content-Length every HEAD answer reports.
         */
        const val APK = "APK-BYTES"
        var version = "none"
        var status = 200
        val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = when {
                    // Matched first, so a HEAD to any path, /release.apk included, gets only the
                    // length.
                    request.method == "HEAD" -> MockResponse().setHeader("Content-Length", APK.length)
                    request.path == "/release.apk" -> MockResponse().setBody(APK)
                    request.path == "/gone.apk" -> MockResponse().setResponseCode(404)
                    else -> MockResponse().setResponseCode(status).setBody(version)
                }
            }
            start()
        }

        /**
         * versionJson(5) offers versionCode 5, not forced, with apkLink pointing at this server's
         * /release.apk.
         */
        fun versionJson(code: Int, forceUpdate: Boolean = false) =
            """{"code":200,"message":"ok","data":{"apkLink":"${server.url("/release.apk")}","appName":"Kerala","channel":"c","forceUpdate":$forceUpdate,"versionName":"2.0","versionCode":$code}}"""
    }
}
