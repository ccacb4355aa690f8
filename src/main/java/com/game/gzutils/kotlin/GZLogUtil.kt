/*
 * Writes debug and info messages to Logcat under the one tag GZLog, which is the tag the tests
 * read back.
 */
package com.game.gzutils.kotlin

import android.util.Log

object GZLogUtil {
    private const val TAG = "GZLog"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun i(msg: String, throwable: Throwable?) {
        Log.i(TAG, msg, throwable)
    }
}
