/*
 * Checks the start-up wiring: the Application reaches GZAppHelper and a_2, DialogX and the refresh
 * layout defaults are set, and lifecycle logging runs. It also checks that attribution and ad ids
 * are written to the preferences and rewritten on each return to the foreground.
 */
package com.game.kerala

import android.os.Looper
import com.adjust.sdk.Adjust
import com.game.gzutils.kotlin.GZAppHelper
import com.kongzue.dialogx.DialogX
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class AppStartTest : AppTest() {
    private fun logged(msg: String) = ShadowLog.getLogsForTag("GZLog").any { it.msg == msg }

    @Test
    fun startUpRunsEveryInit() {
        assertSame(app, GZAppHelper.getApplication())
        assertSame(app, c.a_2.application)
        assertTrue(DialogX.onlyOnePopTip)
        val activity = launch()
        assertTrue(logged("GZProtocolActivity onResume"))
        val refresh = SmartRefreshLayout(activity)
        activity.setContentView(refresh)
        // Runs queued main-thread work so the layout is attached before its header and footer are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(refresh.refreshHeader is ClassicsHeader)
        assertTrue(refresh.refreshFooter is ClassicsFooter)
        assertEquals("LOADING...", ClassicsFooter.REFRESH_FOOTER_LOADING)
    }

    @Test
    fun attributionAndAdIdsAreStoredOnEveryForeground() {
        assertEquals(Adjust.getAttribution().adid, prefs.f("com.game.kerala.adId"))
        assertEquals("Organic", prefs.f("com.game.kerala.trackerName"))
        // gadId is absent before launch and set after it, so the test expects it to be written
        // during the activity's start.
        assertFalse(prefs.a("com.game.kerala.gadId"))
        launch()
        assertTrue(prefs.f("com.game.kerala.gadId").isNotEmpty())
        // Removing adId lets the next foreground show that it is rewritten rather than left over.
        prefs.i("com.game.kerala.adId", null)
        // Stopping the only started activity is expected to log onBack; the start that follows is
        // the foreground event.
        controller!!.pause().stop()
        assertTrue(logged("onBack"))
        controller!!.start()
        assertEquals(Adjust.getAttribution().adid, prefs.f("com.game.kerala.adId"))
    }
}
