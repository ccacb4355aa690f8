/*
 * Reads the installed versionCode and starts the system installer for an APK file. On Android 8
 * and later, when install permission is lacking, the path waits in pendingApk while the
 * unknown-apps settings screen is open. The host activity must pass its onActivityResult to d so
 * the install resumes.
 */
package w0

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.game.gzutils.kotlin.GZAppHelper
import java.io.File

/**
 * The app's version and the install of a downloaded APK.
 */
object b_2 {
    private const val REQUEST_INSTALL_PERMISSION = 1001
    /**
     * Holds one path only, so a second c call during that detour replaces the first.
     */
    private var pendingApk: String? = null

    /** The app's versionCode. */
    @Suppress("DEPRECATION")
    fun b(): Int {
        val app = GZAppHelper.getApplication()
        return app.packageManager.getPackageInfo(app.packageName, 0).versionCode
    }

    /**
     * Installs the APK; where the app may not install packages yet, opens the system's
     * "install unknown apps" screen first and goes on in d().
     */
    fun c(activity: Activity, apkPath: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
            pendingApk = apkPath
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName))
            activity.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION)
            return
        }
        // The authority must match a FileProvider declared for this package with a path covering
        // apkPath, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(apkPath))
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    /** Goes on with the install when the user comes back from that screen with the permission given. */
    fun d(activity: Activity, requestCode: Int, @Suppress("UNUSED_PARAMETER") resultCode: Int, @Suppress("UNUSED_PARAMETER") data: Intent?) {
        val apk = pendingApk
        // pendingApk is set only on API 26 and above, so a non-null value means
        // canRequestPackageInstalls is available here.
        if (requestCode == REQUEST_INSTALL_PERMISSION && apk != null && activity.packageManager.canRequestPackageInstalls()) {
            pendingApk = null
            c(activity, apk)
        }
    }
}
