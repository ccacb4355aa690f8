/*
 * Keeps the Application passed to d(); reading application before d() has run throws.
 */
package c

import android.app.Application

/**
 * The app's router.
 */
object a_2 {
    lateinit var application: Application

    fun d(application: Application) {
        this.application = application
    }
}
