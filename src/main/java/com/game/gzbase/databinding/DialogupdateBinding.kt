/*
 * Wraps a view already inflated from dialogupdate. bind looks up its btn_update Button and
 * tv_version TextView once, so callers use typed fields, and getRoot hands back the given view.
 */
package com.game.gzbase.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.game.gzbase.R

/**
 * The binding of layout dialogupdate, as the Android build would generate it.
 */
class DialogupdateBinding private constructor(private val rootView: View, val btnUpdate: Button, val tvVersion: TextView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = DialogupdateBinding(view, view.findViewById(R.id.btn_update), view.findViewById(R.id.tv_version))
    }
}
