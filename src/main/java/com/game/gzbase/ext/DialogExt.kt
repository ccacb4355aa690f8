package com.game.gzbase.ext

import android.graphics.Color
import android.view.View

import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding

import com.game.gzutils.ext.dp
import com.kongzue.dialogx.dialogs.BottomDialog
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback
import com.kongzue.dialogx.interfaces.k_2

/**
 * Each call builds and shows a new bottom dialog; initDialogView receives the inflated view and
 * the dialog, either possibly null.
 */
fun ViewBinding.showBottomDialog(@LayoutRes layoutRes: Int, cancelable: Boolean = true, allowDragDismiss: Boolean = false, topRadius: Float = 16.dp, initDialogView: (View?, BottomDialog?) -> Unit) {
    val dialog = BottomDialog(object : k_2<BottomDialog>(layoutRes) {
        override fun onBind(dialog: BottomDialog?, v: View?) {
            initDialogView(v, dialog)
        }
    })
    dialog.f1(cancelable)
    dialog.g1(object : DialogLifecycleCallback<BottomDialog?>() {
        override fun onDismiss(dialog: BottomDialog?) {
        }
    })

    dialog.i1 { dialog, _->
        dialog.W0();true
    }
    dialog.h1 {dialog ->
        dialog.W0();true
    }

    dialog.j1(topRadius)
    dialog.f1(cancelable)
    dialog.e1(allowDragDismiss)
    dialog.k1()
}

/**
 * onShow and onDismiss are optional and are run from the lifecycle callback registered below.
 */
fun ViewBinding.showDialog(@LayoutRes layoutRes: Int, cancelable: Boolean = true, onShow: (() -> Unit)? = null, onDismiss: (() -> Unit)? = null, customAlign: CustomDialog.ALIGN? = null, stopImmersive: Boolean? = true, initDialogView: (View?, CustomDialog?) -> Unit) {
    val dialog = CustomDialog(object : k_2<CustomDialog>(layoutRes) {
        override fun onBind(d: CustomDialog?, v: View?) {
            initDialogView(v, d)
        }
    })
    // Color.parseColor reads this as ARGB and throws IllegalArgumentException on a malformed
    // string.
    dialog.a1(Color.parseColor("#BF000000"))
    dialog.Y0(cancelable)
    dialog.Z0(object : DialogLifecycleCallback<CustomDialog?>() {
        override fun onShow(dialog: CustomDialog?) {
            super.onShow(dialog)
            onShow?.invoke()
        }

        override fun onDismiss(dialog: CustomDialog?) {
            onDismiss?.invoke()
        }
    })
    dialog.c1 { dialog, _ ->
        dialog.K0(); true
    }

    // The lambda returns the same Q0() result that decides whether K0() runs.
    dialog.b1 {
        if (dialog.Q0()) {
            it.K0()
        }
        dialog.Q0()
    }
    dialog.W0(customAlign ?: CustomDialog.ALIGN.CENTER)
    // An explicit null is treated the same as the default true.
    dialog.X0(stopImmersive ?: true)
    dialog.d1()
}
