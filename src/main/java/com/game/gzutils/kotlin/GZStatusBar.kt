/*
 * With decor fitting turned off, content starts under the status bar, so layouts must pad for the
 * top inset themselves.
 */
package com.game.gzutils.kotlin

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Lays the screen out under a transparent status bar, with dark status-bar icons when dark is true.
 */
fun statusMode(activity: Activity, dark: Boolean) {
    val window = activity.window
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = Color.TRANSPARENT
    // true means dark icons, suited to a light bar background.
    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = dark
}
