/*
 * Returns the app-specific external files folder, or the internal files folder when external
 * storage is unavailable.
 */
package w0

import com.game.gzutils.kotlin.GZAppHelper

object d_2 {
    /** The app's own storage folder (no permission is needed to write there). */
    fun b(): String {
        val app = GZAppHelper.getApplication()
        return (app.getExternalFilesDir(null) ?: app.filesDir).absolutePath
    }
}
