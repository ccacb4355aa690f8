/*
 * Wraps the private gz_prefs SharedPreferences. d() builds a new wrapper on every call, all over
 * the same file, and writes use apply, so they reach memory at once and disk later.
 */
package w0

import android.content.Context
import android.content.SharedPreferences
import com.game.gzutils.kotlin.GZAppHelper

/**
 * The app's preferences store over SharedPreferences.
 */
class e_2 private constructor(private val sp: SharedPreferences) {

    fun a(key: String): Boolean = sp.contains(key)

    fun b(key: String): Boolean = sp.getBoolean(key, false)

    fun f(key: String): String = g(key, "")

    fun g(key: String, default: String): String = sp.getString(key, default) ?: default

    /**
     * A null value removes the key, so a(key) then returns false.
     */
    fun i(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun k(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    companion object {
        fun d() = e_2(GZAppHelper.getApplication().getSharedPreferences("gz_prefs", Context.MODE_PRIVATE))
    }
}
