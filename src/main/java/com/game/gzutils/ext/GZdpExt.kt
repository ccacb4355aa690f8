/*
 * Converts between pixels and dp or sp using the application's display metrics, which are looked
 * up again on every call, so the results follow the current density.
 */
package com.game.gzutils.ext

import android.content.Context
import android.content.res.Resources
import com.game.gzutils.kotlin.GZAppHelper

/*
 * 像素、设备独立像素、缩放独立像素、字号转换工具
 */

/**
 * 获取设备上下文对象
 */
private val context: Context
    get() = GZAppHelper.getApplication()

/**
 * 获取设备资源
 */
private val res: Resources get() = context.resources

/**
 * 将像素pixel值转换为设备独立像素dp值
 */
fun px2dp(pxValue: Float): Int {
    val density = res.displayMetrics.density
    // Adding 0.5 before toInt rounds positive results to the nearest whole number: 3px at density
    // 2 gives 1.5 + 0.5 = 2.
    return (pxValue / density + 0.5f).toInt()
}

/**
 * 将设备独立像素dp值转换为像素pixel值
 */
fun dp2px(dpValue: Float): Int {
    val density = res.displayMetrics.density
    return (dpValue * density + 0.5f).toInt()
}

/**
 * 将像素pixel值转换为缩放独立像素sp值
 */
fun px2sp(pxValue: Float): Int {
    // The sp conversions use scaledDensity, which also includes the user's font scale, so they can
    // differ from dp.
    val scaledDensity = res.displayMetrics.scaledDensity
    return (pxValue / scaledDensity + 0.5f).toInt()
}

/**
 * 将缩放独立像素sp值转换为缩放像素pixel值
 */
fun sp2px(spValue: Float): Int {
    val scaledDensity = res.displayMetrics.scaledDensity
    return (spValue * scaledDensity + 0.5f).toInt()
}
