/*
 * Hosts a web page in a WebView and links it to native features. The page URL is built from values
 * stored under com.game.kerala keys, and a timer polls every second until e_2.d().a reports true
 * for all four keys before loading it. Alongside that, a version request can start an okdownload
 * of release.apk into downLoadPath, and a completed download opens an update dialog whose button
 * hands the file to b_2.c. The page calls native code through JSBridge, registered as "lot", and
 * native code answers by loading javascript: URLs such as notification(...) and reviewResult(...).
 */
package com.game.gzmain.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONValidator
import com.game.gzbase.BaseActivityMvvm
import com.game.gzbase.R
import com.game.gzbase.bean.VersionBean
import com.game.gzbase.databinding.DialogupdateBinding
import com.game.gzbase.ext.showDialog
import com.game.gzmain.databinding.ActivityProtocolBinding
import com.game.gzmain.network.ApiService
import com.game.gzmain.viewmodel.MainViewModel
import com.game.gzutils.ext.onClick
import com.game.gzutils.ext.requestNotification
import com.game.gzutils.ext.requestStorage
import com.game.gzutils.kotlin.GZLogUtil
import com.game.gzutils.kotlin.GZTipsToast
import com.game.gzutils.kotlin.statusMode
import com.google.android.play.core.review.ReviewException
import com.google.firebase.messaging.FirebaseMessaging
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.Util
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import com.permissionx.guolindev.PermissionX
import java.io.File
import java.util.Timer
import java.util.TimerTask
import w0.b_2
import w0.c_2
import w0.d_2
import w0.e_2
import w0.f_2

class GZProtocolActivity : BaseActivityMvvm<ActivityProtocolBinding, MainViewModel>() {

    /**
     * Set only by loadURL, so the home button reloads an empty URL until the polling timer has
     * fired.
     */
    private var protocolUrl: String = ""
    /**
     * Holds the page's pending file-chooser callback from onShowFileChooser until onActivityResult
     * answers it and resets it to null.
     */
    private var fileUploadCallback: ValueCallback<Array<Uri>>? = null
    /**
     * One Timer shared by the polling task and onDestroy; cancel stops it for good, both after a
     * successful load and on destroy.
     */
    private val gzTim = Timer()
    private var downloadURL = ""
    /**
     * createDownloadTask, startDownload and showUpdateDialog all join this directory with the name
     * release.apk, so all three must keep the same file name.
     */
    var downLoadPath = d_2.b() + "/apks"
    /**
     * Assigned only in the version response path that leads to startDownload, so taskEnd can read
     * it once a download has been started from there.
     */
    private lateinit var versionBean: VersionBean
    /**
     * Last failing URL already retried. Example: page A fails and is reloaded; A fails again and
     * is left alone; then B fails and is reloaded. This stops one broken URL from reloading
     * forever.
     */
    private var reloadedUrl: String? = null


    /**
     * Navigates only within WebView history; with no history the back press is consumed and
     * nothing happens.
     */
    private fun back() {
        if (mBinding.baseView.canGoBack()) {
            mBinding.baseView.goBack()
        }
    }

    private fun createDownloadTask(): DownloadTask {
        // Saves under the fixed name release.apk whatever the server calls the file, over one
        // connection, with progress callbacks at most once per 1000 ms on the UI thread;
        // setPassIfAlreadyCompleted(false) makes an already finished file download again instead
        // of reporting instant completion.
        return DownloadTask.Builder(downloadURL, File(downLoadPath)).setFilename("release.apk").setFilenameFromResponse(false).setPassIfAlreadyCompleted(false).setConnectionCount(1).setPreAllocateLength(false).setMinIntervalMillisCallbackProcess(1000).setWifiRequired(false).setAutoCallbackToUIThread(true).setPriority(1).setReadBufferSize(4096).setFlushBufferSize(16384).setSyncBufferSize(65536).setSyncBufferIntervalMillis(2000).build()
    }

    private fun loadURL() {
        val uuid = c_2.a()
        val gadId = e_2.d().f("com.game.kerala.gadId")
        val adId = e_2.d().f("com.game.kerala.adId")
        val pushToken = e_2.d().f("com.game.kerala.pushToken")
        val trackerName = e_2.d().f("com.game.kerala.trackerName")
        // The timestamp parameter makes every built URL differ from the one before, even when all
        // stored values are unchanged.
        protocolUrl = "https://web.example/home?channel=com.game.kerala&clientType=1&uuid=${uuid}&timestamp=${System.currentTimeMillis()}&pushToken=${pushToken}&trackName=${trackerName}&adId=${adId}&gadId=${gadId}"
        GZLogUtil.i("protocolUrl = $protocolUrl")
        // The clients and the bridge are attached before loadUrl so that the very first page load
        // already has error handling and can call "lot".
        mBinding.baseView.setWebChromeClient(webChromeClient)
        mBinding.baseView.setWebViewClient(webViewClient)
        // Page scripts reach these methods as window.lot; the same word is the URL prefix
        // rewritten in shouldOverrideUrlLoading.
        mBinding.baseView.addJavascriptInterface(JSBridge(), "lot")
        mBinding.baseView.loadUrl(protocolUrl)
    }

    private fun requestcheckversion() {
        showLoading()
        // The callback hides the loading indicator before anything else, so it is dismissed
        // whatever the response holds.
        ApiService.checkversion { result ->
            dismissLoading()
            // A response that is not valid JSON is dropped without any toast or update.
            val isJson = JSONValidator.from(result).validate()
            if (isJson) {
                val resultObject = JSON.parseObject(result)
                val code = resultObject.getIntValue("code")
                val message = resultObject.getString("message")
                val dataObject = resultObject.getJSONObject("data")
                if (code == 200 && dataObject != null) {
                    val apkLink = dataObject.getString("apkLink")
                    val appName = dataObject.getString("appName")
                    val channel = dataObject.getString("channel")
                    val forceUpdate = dataObject.getBooleanValue("forceUpdate")
                    val versionName = dataObject.getString("versionName")
                    val versionCode = dataObject.getIntValue("versionCode")
                    downloadURL = apkLink
                    versionBean = VersionBean(apkLink, appName, channel, forceUpdate, versionName, versionCode)
                    // Example: server versionCode 12 against b_2.b() of 11 asks for storage and
                    // then downloads; with 11 against 11 nothing happens.
                    if (versionCode > b_2.b()) {
                        requestStorage {
                            startDownload()
                        }
                    }
                } else {
                    // Any code other than 200, or a missing data object, shows the server's
                    // message instead.
                    showToast(message)
                }
            }
        }
    }

    fun startDownload() {
        val file = File("$downLoadPath/release.apk")
        // Removing the old file first keeps the dialog from ever opening a stale release.apk left
        // by an earlier run.
        if (file.exists()) {
            file.delete()
        }
        // Each call gets a fresh listener, so its totalLength starts at zero.
        createDownloadTask().enqueue(MyDownloadListener4WithSpeed())
    }

    private fun subscribeToMultipleTopics(topics: List<String>) {
        for (topic in topics) {
            subscribeToTopic(topic)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListener() {
        super.initListener()
        // Home loads the built URL again, while refresh reloads whatever page is current; both
        // show the loading indicator that onProgressChanged hides at 100.
        mBinding.imgGzhome.onClick {
            showLoading()
            mBinding.baseView.loadUrl(protocolUrl)
        }
        mBinding.imgGzrefresh.onClick {
            showLoading()
            mBinding.baseView.reload()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        statusMode(this, false)

        showLoading()

        // setColor parses a color before saving it, so a value stored through the bridge is one
        // Color.parseColor accepts; #292f3d applies when the key is absent.
        val colorStr = e_2.d().g("com.game.kerala.barcolor", "#292f3d")
        mBinding.llBarRoot.setBackgroundColor(Color.parseColor(colorStr))

        window.setNavigationBarColor(Color.parseColor(colorStr))

        f_2.a(this)

        //拉取token
        FirebaseMessaging.m().p().d { task ->
            if (task.p()) {
                val fireToken = task.l()
                GZLogUtil.i("fireToken = $fireToken")
                // Stored under the same pushToken key that loadURL reads into the URL.
                e_2.d().i("com.game.kerala.pushToken", fireToken)
            } else {
                GZLogUtil.i("task.exception", task.k())
            }
        }

        //订阅多个topic
        val array = listOf("KERALA_RESULT", "DEAR_RESULT", "NOTICE")
        subscribeToMultipleTopics(array)

        // POST_NOTIFICATIONS exists only from Android 13, so older versions skip the request; the
        // result is not used here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotification {
            }
        }

        //等待所有id都已保存后再加载页面
        val timerTask = object : TimerTask() {
            override fun run() {
                val hasGadId = e_2.d().a("com.game.kerala.gadId")
                val hasAdId = e_2.d().a("com.game.kerala.adId")
                val hasPushToken = e_2.d().a("com.game.kerala.pushToken")
                val hasTrackName = e_2.d().a("com.game.kerala.trackerName")
                if (hasGadId && hasAdId && hasPushToken && hasTrackName) {
                    runOnUiThread {
                        loadURL()
                        gzTim.cancel()
                    }
                }
            }
        }
        // First check after 500 ms, then one every 1000 ms until all four keys pass.
        gzTim.schedule(timerTask, 500, 1000)

        // Runs at once and does not wait for the page.
        requestcheckversion()
    }

    /**
     * Reports the outcome to the page as reviewResult: one flow listener sends true, the two that
     * log failure and cancellation send false, and one does nothing.
     */
    fun launchReviewInWeb() {
        val manager = com.google.android.play.core.review.b_2.a(this)
        val requestTask = manager.b()
        requestTask.d { request ->
            if (request.p()) {
                val flow = manager.a(this, request.l())
                flow.h {
                    mBinding.baseView.loadUrl("javascript:reviewResult(true)")
                }
                flow.f {
                    GZLogUtil.i("addOnFailureListener")
                    mBinding.baseView.loadUrl("javascript:reviewResult(false)")
                }
                flow.d {
                }
                flow.b {
                    GZLogUtil.i("addOnCanceledListener")
                    mBinding.baseView.loadUrl("javascript:reviewResult(false)")
                }
            } else {
                // An unsuccessful request logs the review error code and still tells the page
                // false.
                val e = request.k() as ReviewException
                val reviewErrorCode = e.errorCode
                GZLogUtil.i("reviewErrorCode = $reviewErrorCode")
                mBinding.baseView.loadUrl("javascript:reviewResult(false)")
            }
        }

    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if (failingUrl != reloadedUrl) {
                reloadedUrl = failingUrl
                mBinding.baseView.reload()
            }
        }

        override fun onReceivedSslError(webView: WebView?, ssl: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(webView, ssl, error)
            // Cancelling the handler stops the load, so a page with a certificate error is never
            // shown.
            ssl?.cancel()
        }

        override fun shouldOverrideUrlLoading(webview: WebView?, url: String?): Boolean {
            // http and https stay inside the WebView through the default handling.
            if (url!!.startsWith("https") || url.startsWith("http")) {
                return super.shouldOverrideUrlLoading(webview, url)
            } else {
                val outsideUrl = if (url.startsWith("lot")) {
                    url.replaceFirst("lot", "https")
                } else {
                    url
                }
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(outsideUrl))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: Exception) {
                    // ACTION_VIEW with no matching app throws, which ends here with a toast.
                    GZTipsToast.showTips("App not install")
                }
                // Returning true keeps the WebView from trying to load the non-http URL itself.
                return true
            }
        }

        override fun onPageFinished(webView: WebView?, url: String?) {
            super.onPageFinished(webView, url)
        }

    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(webView: WebView?, process: Int) {
            super.onProgressChanged(webView, process)
            // Pairs with every showLoading in this activity; loads that never reach 100 leave the
            // indicator showing.
            if (process == 100) {
                dismissLoading()
            }
        }

        // Returning true promises the WebView an answer on the stored callback; on failure the
        // callback is dropped and false lets the WebView cancel the request itself.
        override fun onShowFileChooser(webView: WebView?, back: ValueCallback<Array<Uri>>?, chooser: FileChooserParams?): Boolean {
            fileUploadCallback = back
            val intent = chooser?.createIntent()
            intent?.addCategory(Intent.CATEGORY_OPENABLE)
            try {
                startActivityForResult(intent, 100)
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("can not open file chooser")
                fileUploadCallback = null
                return false
            }
            return true
        }

        override fun onPermissionRequest(request: PermissionRequest?) {
            super.onPermissionRequest(request)
        }

        override fun onReceivedTitle(webView: WebView?, title: String?) {
            super.onReceivedTitle(webView, title)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        GZLogUtil.i("requestCode = $requestCode")
        // b_2.d sees every activity result before the chooser handling below.
        b_2.d(this, requestCode, resultCode, data)
        if (requestCode == 100) {
            if (null == fileUploadCallback) return
            // parseResult turns a cancelled or empty result into null, which tells the page no
            // file was picked.
            fileUploadCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            fileUploadCallback = null
        } else {
            // Any other request code answers a still-pending chooser with null so the page is not
            // left waiting.
            fileUploadCallback?.onReceiveValue(null)
            fileUploadCallback = null
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling task so it cannot call loadURL after the activity is gone.
        gzTim.cancel()
    }

    fun showUpdateDialog(bean: VersionBean) {
        // The dialog can be dismissed only when forceUpdate is false.
        mBinding.showDialog(R.layout.dialogupdate, !bean.forceUpdate) { rootView, dialog ->
            val dlUp = DialogupdateBinding.bind(rootView!!)
            dlUp?.let {
                // Example: versionName 1.2.0 shows as v1.2.0.
                dlUp.tvVersion.text = "v" + bean.versionName
                dlUp.btnUpdate.onClick {
                    dialog?.dismiss()
                    b_2.c(this@GZProtocolActivity, "$downLoadPath/release.apk")
                }
            }
        }
    }

    fun subscribeToTopic(topic: String) {
        // The outcome is only logged; a failed subscription is not retried.
        FirebaseMessaging.m().F(topic).d { task ->
            var msg = "Subscribe to $topic successfully"
            if (!task.p()) {
                msg = "Subscribing to $topic topic failed"
            }
            GZLogUtil.i(msg)
        }
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * Methods marked JavascriptInterface run off the UI thread, which is why every view or WebView
     * change here goes through runOnUiThread.
     */
    inner class JSBridge() {

        @JavascriptInterface
        fun getNotification() {
            val isEnable = e_2.d().b("com.game.kerala.notification")
            // The page receives the stored flag as notification(true) or notification(false).
            runOnUiThread { mBinding.baseView.loadUrl("javascript:notification($isEnable)") }
        }

        @JavascriptInterface
        fun requestNotification() {
            // Below Android 13 nothing happens and the page gets no reply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val permissionList = listOf(
                    Manifest.permission.POST_NOTIFICATIONS
                )
                runOnUiThread {
                    // PermissionX is started on the UI thread; the result is stored under the key
                    // that getNotification reads back, and a permanently denied permission leads
                    // to a dialog pointing to Settings.
                    PermissionX.init(this@GZProtocolActivity).permissions(permissionList).onForwardToSettings { scope, deniedList ->
                            scope.showForwardToSettingsDialog(
                                deniedList,
                                "Please allow the following permissions in your Settings that your program must rely on",
                                "Go Settings"
                            )
                        }.request { allGranted, _, _ -> e_2.d().k("com.game.kerala.notification", allGranted) }
                }
            }
        }

        @JavascriptInterface
        fun setColor(color: String) {
            // Parsing comes first, so an invalid string throws before anything is stored and the
            // color stays as it was; a valid one such as "#1a2b3c" is saved for initView on the
            // next launch.
            val barColor = Color.parseColor(color)
            e_2.d().i("com.game.kerala.barcolor", color)
            runOnUiThread {
                mBinding.llBarRoot.setBackgroundColor(barColor)
                window.setNavigationBarColor(barColor)
            }
        }

        @JavascriptInterface
        fun launchReview() {
            launchReviewInWeb()
        }

    }

    /**
     * Only infoReady, progress and taskEnd do any work; the other callbacks are required by the
     * listener type.
     */
    inner class MyDownloadListener4WithSpeed : DownloadListener4WithSpeed() {
        var totalLength: Long = 0L
        var readableTotalLength = ""
        override fun taskStart(task: DownloadTask) {

        }

        override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: Map<String, List<String>>) {
        }

        override fun progressBlock(task: DownloadTask, blockIndex: Int, currentBlockOffset: Long, blockSpeed: SpeedCalculator) {
        }

        override fun blockEnd(task: DownloadTask, blockIndex: Int, info: BlockInfo?, blockSpeed: SpeedCalculator) {
        }

        override fun infoReady(task: DownloadTask, info: BreakpointInfo, fromBreakpoint: Boolean, model: Listener4SpeedAssistExtend.Listener4SpeedModel) {
            totalLength = info.totalLength
            // Kept so each progress log can show current and total size side by side, such as "1.2
            // MB/5.0 MB".
            readableTotalLength = Util.humanReadableBytes(totalLength, true)
            GZLogUtil.i("totalLength = $totalLength")
        }

        override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
        }

        override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
            val readableCurrentOffset = Util.humanReadableBytes(currentOffset, true)
            val progressStatus = "$readableCurrentOffset/$readableTotalLength"
            val speed = taskSpeed.speed()
            GZLogUtil.i("progressStatus = $progressStatus")
            GZLogUtil.i("speed = $speed")
        }

        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, taskSpeed: SpeedCalculator) {
            GZLogUtil.i("task.info = ${task.info}")
            GZLogUtil.i("cause.name = ${cause.name}")
            // Only a completed download opens the update dialog; errors and cancellations are just
            // logged.
            if (cause == EndCause.COMPLETED) {
                showUpdateDialog(versionBean)
            }
        }

    }

}
