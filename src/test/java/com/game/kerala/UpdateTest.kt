/*
 * Checks the app's update flow against the test server's version answer. A newer version's apk is
 * downloaded to the activity's download path before a CustomDialog shows its version, and the
 * update button leads through the system's unknown-sources screen to the package installer. Each
 * case sets version, and status where needed, before launch. A forced update makes the dialog
 * non-cancelable. Broken, failing, old or apk-less answers leave no file and no dialog, and denied
 * permissions give a warning toast or store false.
 */
package com.game.kerala

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.app.Activity
import android.provider.Settings
import android.widget.TextView
import com.game.gzbase.R
import com.game.gzmain.activity.GZProtocolActivity
import com.game.gzutils.ext.requestNotification
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class UpdateTest : AppTest() {
    /**
     * Null until the update dialog's layout is on screen, so the tests treat it as the sign that
     * an update was offered.
     */
    private fun versionText(a: GZProtocolActivity) = a.window.decorView.findViewById<TextView>(R.id.tv_version)

    private fun offered(a: GZProtocolActivity): CustomDialog {
        // Waits for the dialog's view, then single() requires exactly one running CustomDialog and
        // throws if there are none or several.
        idleUntil { versionText(a) != null }
        return BaseDialog.getRunningDialogList().filterIsInstance<CustomDialog>().single()
    }

    @Test
    fun newerVersionIsDownloadedOfferedAndInstalled() {
        version = versionJson(2)
        val a = launch(READ_MEDIA_IMAGES)
        assertTrue(offered(a).isCancelable)
        assertEquals("v2.0", versionText(a).text)
        val apk = File(a.downLoadPath, "release.apk")
        // The file already holds the served APK text when the dialog shows, so the download
        // finishes before the offer.
        assertEquals(APK, apk.readText())
        a.window.decorView.findViewById<TextView>(R.id.btn_update).performClick()
        // the app may not install packages yet: the system's screen first, then the install
        val permission = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permission.intent.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The permission is granted before the result arrives, so the install follows even though
        // the result is RESULT_CANCELED.
        shadowOf(a).receiveResult(permission.intent, Activity.RESULT_CANCELED, null)
        val install = shadowOf(a).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // Canonical files are compared so that the download path and apks/release.apk under the
        // external files directory match however each is spelled.
        assertEquals(apk.canonicalFile, File(app.getExternalFilesDir(null), "apks/release.apk").canonicalFile)
    }

    @Test
    fun forcedUpdateCannotBeCancelled() {
        version = versionJson(2, forceUpdate = true)
        assertFalse(offered(launch(READ_MEDIA_IMAGES)).isCancelable)
    }

    @Test
    fun answersWithoutANewerVersionOrItsApkOfferNothing() {
        // Each case is (HTTP status to body) to the expected toast, where null means no toast:
        // only the server's message and the HTTP error are shown.
        val answers = listOf(
            200 to "<html>not json</html>" to null,
            200 to """{"code":401,"message":"Not allowed"}""" to "Not allowed",
            200 to versionJson(1) to null,
            200 to versionJson(2).replace("release.apk", "gone.apk") to null,
            500 to "" to "HTTP ERROR: 500"
        )
        for ((response, toast) in answers) {
            // Reset so that a toast from an earlier case cannot pass for an expected null.
            ShadowToast.reset()
            status = response.first
            version = response.second
            // The count taken before launch tells this launch's request apart from earlier ones.
            val requests = server.requestCount
            val a = launch(READ_MEDIA_IMAGES)
            idleUntil { server.requestCount > requests }
            // Half a second for the answer to be handled, since nothing on screen marks an offer
            // that never comes.
            idleFor(500)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertFalse(File(a.downLoadPath, "release.apk").exists())
            assertNull(versionText(a))
        }
    }

    @Test
    fun deniedPermissionsWarnOrStoreFalseAndDownloadNothing() {
        version = versionJson(2)
        val a = launch(POST_NOTIFICATIONS)
        assertTrue(prefs.b("com.game.kerala.notification"))
        // With only POST_NOTIFICATIONS passed to launch, the app still asks for READ_MEDIA_IMAGES
        // before any download.
        idleUntil { shadowOf(a).lastRequestedPermission?.requestedPermissions?.contains(READ_MEDIA_IMAGES) == true }
        answer(a, false)
        assertEquals("You denied the permission request", ShadowToast.getTextOfLatestToast())
        assertFalse(File(a.downLoadPath, "release.apk").exists())
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS)
        // fail() inside the callback makes the test fail if the callback runs at all once the
        // permission is denied.
        a.requestNotification { fail() }
        answer(a, false)
        assertFalse(prefs.b("com.game.kerala.notification"))
    }
}
