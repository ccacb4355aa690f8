/*
 * Installs action as the view's click listener, replacing any earlier listener.
 */
package com.game.gzutils.ext

import android.view.View

fun View.onClick(action: (View) -> Unit) = setOnClickListener(action)
