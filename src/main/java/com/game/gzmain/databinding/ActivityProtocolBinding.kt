/*
 * Gives typed access to the activity_protocol layout: inflate builds the tree without a parent and
 * passes it to bind, which finds the bar, the home and refresh icons and the WebView once.
 */
package com.game.gzmain.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.game.gzmain.R

/**
 * The binding of layout activity_protocol, as the Android build would generate it.
 */
class ActivityProtocolBinding private constructor(
    private val rootView: View,
    val llBarRoot: LinearLayout,
    val imgGzhome: ImageView,
    val imgGzrefresh: ImageView,
    val baseView: WebView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_protocol, null, false))

        @JvmStatic
        fun bind(view: View) = ActivityProtocolBinding(
            view, view.findViewById(R.id.ll_bar_root), view.findViewById(R.id.img_gzhome),
            view.findViewById(R.id.img_gzrefresh), view.findViewById(R.id.base_view)
        )
    }
}
