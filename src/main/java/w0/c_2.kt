/*
 * Returns a random UUID that is written to the preferences on first use and read back on every
 * later call.
 */
package w0

import java.util.UUID

object c_2 {
    private const val KEY = "com.game.kerala.uuid"

    /** A unique id of this install, made once and kept. */
    fun a(): String {
        val prefs = e_2.d()
        if (!prefs.a(KEY)) {
            prefs.i(KEY, UUID.randomUUID().toString())
        }
        return prefs.f(KEY)
    }
}
