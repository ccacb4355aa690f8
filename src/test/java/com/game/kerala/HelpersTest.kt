/*
 * Exercises the shared helpers on a launched activity. Each permission helper should run its
 * action when its permissions are already granted, and the binding dialog extensions should show
 * dialogupdate and report show and dismiss. The dp and sp conversions should follow density and
 * font scale.
 */
package com.game.kerala

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.view.View
import androidx.fragment.app.Fragment
import com.game.gzbase.R
import com.game.gzbase.ext.showBottomDialog
import com.game.gzbase.ext.showDialog
import com.game.gzutils.ext.comRequestPermissions
import com.game.gzutils.ext.dp
import com.game.gzutils.ext.dp2px
import com.game.gzutils.ext.px2dp
import com.game.gzutils.ext.px2sp
import com.game.gzutils.ext.requestImgPermission
import com.game.gzutils.ext.requestNotification
import com.game.gzutils.ext.requestStorage
import com.game.gzutils.ext.sp
import com.game.gzutils.ext.sp2px
import com.kongzue.dialogx.dialogs.CustomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

class HelpersTest : AppTest() {

    @Test
    fun grantedPermissionsRunTheAction() {
        val a = launch(READ_MEDIA_IMAGES, POST_NOTIFICATIONS)
        val fragment = Fragment()
        // commitNow attaches the fragment before its request is made.
        a.supportFragmentManager.beginTransaction().add(fragment, "page").commitNow()
        var runs = 0
        a.comRequestPermissions(listOf(READ_MEDIA_IMAGES)) { runs++ }
        fragment.comRequestPermissions(listOf(READ_MEDIA_IMAGES)) { runs++ }
        a.requestImgPermission { runs++ }
        a.requestStorage { runs++ }
        a.requestNotification { runs++ }
        // Five helpers add one each, so waiting for a count of five shows that every action ran.
        idleUntil { runs == 5 }
    }

    @Test
    fun dialogHelpersShowTheLayoutAndReportShowAndDismiss() {
        val binding = launch().mBinding
        var shown = false
        var dismissed = false
        var dialog: CustomDialog? = null
        binding.showDialog(R.layout.dialogupdate, false, { shown = true }, { dismissed = true }) { view, d ->
            assertNotNull(view!!.findViewById(R.id.tv_version))
            dialog = d
        }
        idleUntil { shown }
        // The false passed to showDialog is expected to make the dialog non-cancelable.
        assertFalse(dialog!!.isCancelable)
        dialog!!.dismiss()
        idleUntil { dismissed }
        var bottom: View? = null
        binding.showBottomDialog(R.layout.dialogupdate) { view, _ -> bottom = view }
        // The bottom dialog hands back a view from the same layout.
        idleUntil { bottom?.findViewById<View>(R.id.btn_update) != null }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun unitConversionsFollowTheDisplayMetrics() {
        // xhdpi is density 2, and font scale 1.5 gives scaledDensity 3: 10 dp is 20 px, 14 sp is
        // 42 px, and the px2 functions undo these.
        RuntimeEnvironment.setFontScale(1.5f)
        assertEquals(20, 10.dp)
        assertEquals(20, dp2px(10f))
        assertEquals(10, px2dp(20f))
        assertEquals(42, 14.sp)
        assertEquals(42, sp2px(14f))
        assertEquals(14, px2sp(42f))
    }
}
