/*
 * Sets up app-wide services at startup: helper utilities, routing, activity lifecycle callbacks,
 * foreground/background tracking, Adjust attribution, toasts, DialogX and SmartRefreshLayout
 * defaults, run in that order from onCreate. Adjust attribution values (adid and tracker name) go
 * to e_2.d().i under fixed keys, both when attribution changes and on each return to the
 * foreground. The foreground handler also passes on the Google advertising id under its own key.
 */
package com.game.kerala

import android.app.Activity
import android.app.Application
import c.a_2
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.game.gzutils.kotlin.AppFrontBack
import com.game.gzutils.kotlin.AppFrontBackListener
import com.game.gzutils.kotlin.GZAppHelper
import com.game.gzutils.kotlin.GZLogUtil
import com.game.gzutils.kotlin.GZTipsToast
import com.kongzue.dialogx.DialogX
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import w0.e_2

class GZBaseApplication : Application() {

    //////////////////////////////////////////////////
    //                   Override
    //////////////////////////////////////////////////

    override fun onCreate() {
        super.onCreate()
        GZAppHelper.init(this, false)
        initGZRouter()
        registerActivityLifecycle()
        appFrontBackRegister()
        initAdjust()
        GZTipsToast.init(this)
        initDialogX()
        initRefreshLayout()
    }

    //////////////////////////////////////////////////
    //                   Private
    //////////////////////////////////////////////////

    private fun initAdjust() {
        // Production environment with verbose logging, so the SDK logs everything it does.
        val config = AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)
        config.setLogLevel(LogLevel.VERBOSE)
        // Runs whenever Adjust reports a new attribution; it uses the same keys as onFront, so
        // whichever runs last sets the value.
        config.setOnAttributionChangedListener { attribution ->
            GZLogUtil.i("adId1 = ${attribution.adid}")
            e_2.d().i("com.game.kerala.adId", attribution.adid)
            GZLogUtil.i("trackerName1 = ${attribution.trackerName}")
            e_2.d().i("com.game.kerala.trackerName", attribution.trackerName)
        }
        // The listener is set on the config before the config is handed to Adjust.onCreate.
        Adjust.onCreate(config)
    }

    private fun appFrontBackRegister() {
        AppFrontBack.register(this, object : AppFrontBackListener {
            override fun onFront(activity: Activity?) {
                GZLogUtil.d("onFront")
                // Attribution can be null until the SDK has one; then nothing is written for adId
                // or trackerName.
                if (Adjust.getAttribution() != null) {
                    val attribution = Adjust.getAttribution()
                    e_2.d().i("com.game.kerala.adId", attribution.adid)
                    e_2.d().i("com.game.kerala.trackerName", attribution.trackerName)
                    GZLogUtil.i("adId2 = ${attribution.adid}")
                    GZLogUtil.i("trackerName2 = ${attribution.trackerName}")
                }
                // The id arrives in a callback rather than as a return value, and it is written
                // again on each return to the foreground.
                Adjust.getGoogleAdId(this@GZBaseApplication) { googleAdId ->
                    e_2.d().i("com.game.kerala.gadId", googleAdId)
                    GZLogUtil.i("googleAdId = $googleAdId")
                }
            }

            override fun onBack(activity: Activity?) {
                GZLogUtil.d("onBack")
            }
        })
    }

    private fun initDialogX() {
        DialogX.init(this)
        // DialogX then shows at most one pop tip at a time.
        DialogX.onlyOnePopTip = true
    }

    private fun initRefreshLayout() {
        // 1、顶部刷新布局
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(android.R.color.white)
            ClassicsHeader(context)
        }

        // 2、底部刷新布局
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter.REFRESH_FOOTER_LOADING = "LOADING..."
            ClassicsFooter.REFRESH_FOOTER_FINISH = "LOADING FINISH"
            ClassicsFooter.REFRESH_FOOTER_FAILED = "LOADING FAILED"
            ClassicsFooter.REFRESH_FOOTER_NOTHING = "LOADING NOTHING"
            ClassicsFooter(context)
        }
    }

    private fun initGZRouter() {
        a_2.d(this@GZBaseApplication)
    }

    private fun registerActivityLifecycle() {
        // One GZActivityLifecycleCallbacks instance receives lifecycle events for every activity
        // in the app.
        registerActivityLifecycleCallbacks(GZActivityLifecycleCallbacks())
    }
}
