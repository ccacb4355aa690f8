/*
 * Lets any Number convert dp or sp values into rounded pixel Ints.
 */
package com.game.gzutils.ext

// 数字扩展
val Number.dp: Int
    get() = dp2px(toFloat())

val Number.sp: Int
    get() = sp2px(toFloat())
