/*
 * Requests runtime permissions through PermissionX in one shared shape: a reason dialog for denied
 * permissions, the caller's action only on a full grant, and a long warning toast otherwise. The
 * image and storage helpers pick their list by SDK level, and the storage helper leaves out the
 * settings dialog. The notification helper skips the request below Android 13 and records the
 * outcome in the e_2 preferences.
 */
package com.game.gzutils.ext

import android.Manifest
import android.os.Build
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.game.gzutils.kotlin.GZTipsToast
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.permissionx.guolindev.PermissionX
import w0.e_2

/**
 * 动态权限统一请求扩展入口
 * FragmentActivity 扩展
 */
fun FragmentActivity.comRequestPermissions(
    permissions: List<String>,
    grantedAction: (() -> Unit)? = null
) {
    // Denied permissions get an explanation dialog, and permanently denied ones get a settings
    // dialog; the final callback reports the overall result.
    PermissionX.init(this).permissions(permissions)
        .onExplainRequestReason { scope, deniedList ->
            scope.showRequestReasonDialog(
                deniedList,
                "You need to agree to the following permissions for normal use",
                "Confirm"
            )
        }
        .onForwardToSettings { scope, deniedList ->
            scope.showForwardToSettingsDialog(
                deniedList,
                "Please allow the following permissions in your Settings that your program must rely on",
                "Go Settings"
            )
        }
        .request { allGranted, grantedList, deniedList ->
            if (allGranted) {
                // grantedAction runs only when every listed permission is granted; a partial grant
                // shows the warning instead.
                grantedAction?.invoke()
            } else {
                // GZTipsToast keeps its Application in a lateinit field, so a denial that comes
                // before GZTipsToast.init throws instead of showing the toast.
                GZTipsToast.showWarningTips("You denied the permission request")
            }
        }
}

/**
 * 动态权限统一请求扩展入口
 * Fragment 扩展
 */
fun Fragment.comRequestPermissions(
    permissions: List<String>,
    grantedAction: (() -> Unit)? = null
) {
    // Same flow and texts as the FragmentActivity version, started from a Fragment.
    PermissionX.init(this).permissions(permissions)
        .onExplainRequestReason { scope, deniedList ->
            scope.showRequestReasonDialog(
                deniedList,
                "You need to agree to the following permissions for normal use",
                "Confirm"
            )
        }
        .onForwardToSettings { scope, deniedList ->
            scope.showForwardToSettingsDialog(
                deniedList,
                "Please allow the following permissions in your Settings that your program must rely on",
                "Go Settings"
            )
        }
        .request { allGranted, grantedList, deniedList ->
            if (allGranted) {
                // A null grantedAction makes a full grant do nothing visible, while a partial
                // grant still warns.
                grantedAction?.invoke()
            } else {
                // This is the same warning as in the FragmentActivity version, and it also goes
                // through GZTipsToast, so the same init rule applies.
                GZTipsToast.showWarningTips("You denied the permission request")
            }
        }
}

/**
 * 图片权限
 * */
fun FragmentActivity.requestImgPermission(
    grantedAction: (() -> Unit)? = null
) {
    // From Android 13 (TIRAMISU) images need READ_MEDIA_IMAGES rather than the external storage
    // permissions, so the list depends on the SDK level.
    val list = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        listOf(
            Manifest.permission.READ_MEDIA_IMAGES
        )
    } else {
        // For example, on API 30 both entries must be granted; granting only READ_EXTERNAL_STORAGE
        // ends in the warning toast.
        listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }
    // Going through comRequestPermissions gives this helper the settings dialog that
    // requestStorage leaves out, although both use the same list.
    this.comRequestPermissions(list, grantedAction)
}

/**
 * 通知权限
 * */
fun FragmentActivity.requestNotification(
    grantedAction: (() -> Unit)? = null
) {
    // Below Android 13 notifications are allowed without a request, so grantedAction runs at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The list holds only POST_NOTIFICATIONS, so allGranted is that one permission's result.
        // The result is stored through e_2.d(), which needs GZAppHelper.init to have run.
        val list = listOf(
            Manifest.permission.POST_NOTIFICATIONS
        )
        // Built here rather than through comRequestPermissions so the result can be stored. Its
        // empty onForwardToSettings handler means a permanently denied notification permission
        // shows no settings dialog.
        PermissionX.init(this).permissions(list)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "You need to agree to the following permissions for normal use",
                    "Confirm"
                )
            }
            .onForwardToSettings { scope, deniedList ->
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    // The result is stored under this key as true or false before grantedAction
                    // runs.
                    e_2.d().k("com.game.kerala.notification",true)
                    // Runs only after true is stored, so the action can already read the new
                    // value.
                    grantedAction?.invoke()
                } else {
                    // A denial here only records false; no warning toast is shown.
                    e_2.d().k("com.game.kerala.notification",false)
                }
            }
    } else {
        // This branch writes nothing to the preferences, so com.game.kerala.notification keeps
        // whatever it held, and e_2.b reads an absent key as false.
        grantedAction?.invoke()
    }
}

/**
 * 读写权限
 * */
fun FragmentActivity.requestStorage(
    grantedAction: (() -> Unit)? = null
) {
    // Same permission sets as requestImgPermission.
    val list = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        listOf(
            Manifest.permission.READ_MEDIA_IMAGES
        )
    } else {
        // Both entries are asked for together; the reason dialog lists only those still in
        // deniedList.
        listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }
    // The empty onForwardToSettings handler means no settings dialog is shown for permanently
    // denied permissions, unlike comRequestPermissions.
    PermissionX.init(this).permissions(list)
        .onExplainRequestReason { scope, deniedList ->
            scope.showRequestReasonDialog(
                deniedList,
                "You need to agree to the following permissions for normal use",
                "Confirm"
            )
        }
        .onForwardToSettings { scope, deniedList ->
        }
        .request { allGranted, grantedList, deniedList ->
            if (allGranted) {
                // Runs for the same full grant as in comRequestPermissions; this helper differs
                // only in having no settings step.
                grantedAction?.invoke()
            } else {
                GZTipsToast.showWarningTips("You denied the permission request")
            }
        }
}
