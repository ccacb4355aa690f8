/*
 * Drives GZProtocolActivity through its features. It covers start-up colouring, topic
 * subscription, the notification request and a home URL built from stored ids, then the home,
 * refresh and back controls. It also covers link routing, error reload and SSL refusal in the
 * WebViewClient, and the file chooser. Last comes the lot JavaScript bridge, whose calls arrive
 * from another thread and must touch the WebView and window only on the UI thread.
 */
package com.game.kerala

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import com.game.gzmain.activity.GZProtocolActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.kongzue.dialogx.dialogs.WaitDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import kotlin.concurrent.thread
import w0.c_2

class ProtocolActivityTest : AppTest() {

    @Test
    fun mainScreenIsColouredSubscribesAndLoadsThePageWithTheStoredIds() {
        // A colour stored before launch is expected on both the top bar and the navigation bar.
        prefs.i("com.game.kerala.barcolor", "#123456")
        val a = loaded()
        assertEquals(Color.parseColor("#123456"), (a.mBinding.llBarRoot.background as ColorDrawable).color)
        assertEquals(Color.parseColor("#123456"), a.window.navigationBarColor)
        assertEquals(FirebaseMessaging.m().p().l(), prefs.f("com.game.kerala.pushToken"))
        assertEquals(setOf("KERALA_RESULT", "DEAR_RESULT", "NOTICE"), FirebaseMessaging.m().topics)
        // The start-up request is expected to be POST_NOTIFICATIONS alone.
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), shadowOf(a).lastRequestedPermission.requestedPermissions)
        val url = web(a).lastLoadedUrl
        // The timestamp varies, so only the prefix holding the fixed parameters and c_2's UUID is
        // compared.
        assertTrue(url.startsWith("https://web.example/home?channel=com.game.kerala&clientType=1&uuid=${c_2.a()}&timestamp="))
        // trackName reads the trackerName preference, the only pair whose names differ.
        for ((param, key) in listOf("pushToken" to "pushToken", "trackName" to "trackerName", "adId" to "adId", "gadId" to "gadId")) {
            assertTrue(url.contains("&$param=${prefs.f("com.game.kerala.$key")}"))
        }
        assertTrue(web(a).getJavascriptInterface("lot") is GZProtocolActivity.JSBridge)
    }

    @Test
    fun homeShowsLoadingUntilLoadedAndRefreshReloads() {
        val a = loaded()
        val home = web(a).lastLoadedUrl
        // Loading another page first shows that home goes back to the first URL, not to the
        // current one.
        a.mBinding.baseView.loadUrl("https://web.example/other")
        a.mBinding.imgGzhome.performClick()
        assertEquals(home, web(a).lastLoadedUrl)
        // The wait dialog shows while the page loads and hides once progress reaches 100.
        idleUntil { WaitDialog.getInstance()?.isShow == true }
        web(a).webChromeClient.onProgressChanged(a.mBinding.baseView, 100)
        idleUntil { WaitDialog.getInstance()?.isShow != true }
        a.mBinding.imgGzrefresh.performClick()
        assertEquals(1, web(a).reloadInvocations)
    }

    @Test
    fun backGoesBackOnlyWithHistory() {
        val a = launch()
        a.onBackPressed()
        assertEquals(0, web(a).goBackInvocations)
        web(a).setCanGoBack(true)
        a.onBackPressed()
        assertEquals(1, web(a).goBackInvocations)
    }

    @Test
    fun linksStayInTheWebViewOrOpenOutside() {
        val a = loaded()
        val view = a.mBinding.baseView
        val client = web(a).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(view, "https://web.example/page"))
        assertTrue(client.shouldOverrideUrlLoading(view, "lot://web.example/lottery"))
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://web.example/lottery", opened.dataString)
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // next scheme has no handler.
        shadowOf(app).checkActivities(true)
        // An unresolved link is still consumed, with a toast in place of a crash.
        assertTrue(client.shouldOverrideUrlLoading(view, "whatsapp://send?text=hi"))
        assertEquals("App not install", ShadowToast.getTextOfLatestToast())
        client.onReceivedError(view, -2, "offline", "https://web.example/page")
        client.onReceivedError(view, -2, "offline", "https://web.example/page")
        // Two identical errors for one page lead to a single reload.
        assertEquals(1, web(a).reloadInvocations)
        var cancelled = false
        client.onReceivedSslError(view, object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }, null)
        assertTrue(cancelled)
    }

    @Test
    fun fileChooserResultGoesToThePageOnce() {
        val a = loaded()
        val chrome = web(a).webChromeClient
        val received = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
        }
        // true means the activity kept the callback and will answer it later.
        assertTrue(chrome.onShowFileChooser(a.mBinding.baseView, { received += it }, params))
        val chooser = shadowOf(a).nextStartedActivityForResult
        assertEquals(100, chooser.requestCode)
        val file = Uri.parse("content://media/1")
        // the WebView provider, the host's part that Robolectric leaves out, parses the result
        val statics = proxy<WebViewFactoryProvider.Statics> { args -> (args[1] as Intent?)?.data?.let { arrayOf(it) } }
        // The provider proxy answers every call with statics, and the statics proxy turns the
        // Intent given to parseFileChooserResult into a one-element Uri array.
        val provider = proxy<WebViewFactoryProvider> { statics }
        val providerField = WebViewFactory::class.java.getDeclaredField("sProviderInstance").apply { isAccessible = true }
        // WebViewFactory hands out this cached instance, so FileChooserParams.parseResult uses the
        // proxies; the field is cleared at the end of the test.
        providerField.set(null, provider)
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
        // The same result delivered twice reaches the page once, so the callback is dropped after
        // its first use.
        assertEquals(1, received.size)
        assertArrayEquals(arrayOf(file), received[0])
        assertFalse(chrome.onShowFileChooser(a.mBinding.baseView, { received += it }, null))
        assertEquals("can not open file chooser", ShadowToast.getTextOfLatestToast())
        providerField.set(null, null)
    }

    private inline fun <reified T> proxy(crossinline answer: (Array<Any?>) -> Any?) =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, args -> answer(args ?: arrayOf()) } as T

    /** Calls the bridge as the WebView does, on a thread of its own; throws what the call threw. */
    private fun onBridgeThread(call: () -> Unit) {
        var error: Throwable? = null
        // join waits for the thread, so its error is captured before being rethrown on the test
        // thread.
        thread { try { call() } catch (e: Throwable) { error = e } }.join()
        error?.let { throw it }
    }

    @Test
    fun jsBridgeAnswersThePageOnTheUiThread() {
        val a = loaded()
        val bridge = web(a).getJavascriptInterface("lot") as GZProtocolActivity.JSBridge
        onBridgeThread {
            bridge.getNotification()
            bridge.setColor("#FF0000")
        }
        // the WebView and the window are the UI thread's: untouched until it runs
        assertNotEquals("javascript:notification(false)", web(a).lastLoadedUrl)
        assertNotEquals(Color.RED, a.window.navigationBarColor)
        idleFor(100)
        // Bridge answers reach the page as javascript: URLs loaded into the WebView.
        assertEquals("javascript:notification(false)", web(a).lastLoadedUrl)
        // setColor keeps the colour for the next start and paints both the bar and the navigation
        // bar.
        assertEquals("#FF0000", prefs.f("com.game.kerala.barcolor"))
        assertEquals(Color.RED, (a.mBinding.llBarRoot.background as ColorDrawable).color)
        assertEquals(Color.RED, a.window.navigationBarColor)
        // a colour that does not parse is not kept for the next start
        assertThrows(IllegalArgumentException::class.java) { onBridgeThread { bridge.setColor("bright") } }
        assertEquals("#FF0000", prefs.f("com.game.kerala.barcolor"))
        // Called on the test's main thread, so the answer loads without idling. It is false until
        // the package below is installed, then true.
        bridge.launchReview()
        assertEquals("javascript:reviewResult(false)", web(a).lastLoadedUrl)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        bridge.launchReview()
        assertEquals("javascript:reviewResult(true)", web(a).lastLoadedUrl)
        // Denying the start-up request first lets the bridge's own request be told apart from it.
        answer(a, false)
        val screenRequest = shadowOf(a).lastRequestedPermission
        onBridgeThread { bridge.requestNotification() }
        idleFor(100)
        assertNotSame(screenRequest, shadowOf(a).lastRequestedPermission)
        answer(a, true)
        // Granting stores true under the key that requestNotification writes.
        assertTrue(prefs.b("com.game.kerala.notification"))
    }
}
