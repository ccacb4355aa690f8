package com.game.gzbase.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.game.gzbase.R

/**
 * The binding of layout dialogupdate, as the Android build would generate it: d the version text,
 * c the update button.
 */
class DialogupdateBinding private constructor(private val rootView: View, val c: Button, val d: TextView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = DialogupdateBinding(view, view.findViewById(R.id.c), view.findViewById(R.id.d))
    }
}
