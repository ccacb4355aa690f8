/*
 * Extension functions on ViewBinding that build and show DialogX dialogs from a layout resource,
 * passing the bound view and the dialog to a caller lambda from onBind. showBottomDialog makes a
 * bottom sheet with a configurable top corner radius. showDialog makes a dialog that is centered
 * by default, with a dimmed mask and optional show and dismiss hooks. Each function finishes all
 * configuration before show(), which is its last call.
 */
package com.game.gzbase.ext

import android.graphics.Color
import android.view.View

import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding

import com.game.gzutils.ext.dp
import com.kongzue.dialogx.dialogs.BottomDialog
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback
import com.kongzue.dialogx.interfaces.OnBindView

fun ViewBinding.showBottomDialog(@LayoutRes layoutRes: Int, cancelable: Boolean = true, allowDragDismiss: Boolean = false, topRadius: Float = 16.dp.toFloat(), initDialogView: (View?, BottomDialog?) -> Unit) {
    val dialog = BottomDialog(object : OnBindView<BottomDialog>(layoutRes) {
        override fun onBind(dialog: BottomDialog?, v: View?) {
            initDialogView(v, dialog)
        }
    })
    dialog.setCancelable(cancelable)
    dialog.setDialogLifecycleCallback(object : DialogLifecycleCallback<BottomDialog?>() {
        override fun onDismiss(dialog: BottomDialog?) {
        }
    })

    // A mask tap dismisses the sheet, and returning true marks the tap as handled.
    dialog.setOnBackgroundMaskClickListener { dialog, _->
        dialog.dismiss();true
    }
    dialog.setOnBackPressedListener {dialog ->
        dialog.dismiss();true
    }

    dialog.setRadius(topRadius)
    dialog.setCancelable(cancelable)
    dialog.setAllowInterceptTouch(allowDragDismiss)
    dialog.show()
}

fun ViewBinding.showDialog(@LayoutRes layoutRes: Int, cancelable: Boolean = true, onShow: (() -> Unit)? = null, onDismiss: (() -> Unit)? = null, customAlign: CustomDialog.ALIGN? = null, stopImmersive: Boolean? = true, initDialogView: (View?, CustomDialog?) -> Unit) {
    val dialog = CustomDialog(object : OnBindView<CustomDialog>(layoutRes) {
        override fun onBind(d: CustomDialog?, v: View?) {
            initDialogView(v, d)
        }
    })
    // The mask is black at alpha 0xBF, about 75% opacity.
    dialog.setMaskColor(Color.parseColor("#BF000000"))
    dialog.setCancelable(cancelable)
    dialog.setDialogLifecycleCallback(object : DialogLifecycleCallback<CustomDialog?>() {
        override fun onShow(dialog: CustomDialog?) {
            // The library's default onShow runs first, then the caller's optional hook, which is
            // skipped when it is null.
            super.onShow(dialog)
            onShow?.invoke()
        }

        override fun onDismiss(dialog: CustomDialog?) {
            onDismiss?.invoke()
        }
    })
    dialog.setOnBackgroundMaskClickListener { dialog, _ ->
        dialog.dismiss(); true
    }

    // The lambda returns the same isCancelable() result that decides whether dismiss() runs.
    dialog.setOnBackPressedListener {
        if (dialog.isCancelable()) {
            it.dismiss()
        }
        dialog.isCancelable()
    }
    // A null align falls back to CENTER, and a null stopImmersive likewise becomes true.
    dialog.setAlign(customAlign ?: CustomDialog.ALIGN.CENTER)
    dialog.setAutoUnsafePlacePadding(stopImmersive ?: true)
    dialog.show()
}
