/*
 * Holds the Application for getApplication. init must run first, because reading the lateinit
 * field earlier throws UninitializedPropertyAccessException.
 */
package com.game.gzutils.kotlin

import android.app.Application

/**
 * Keeps the Application for the helpers that need a context.
 */
object GZAppHelper {
    private lateinit var application: Application

    /**
     * debug is taken for the callers' signature; nothing here depends on it.
     */
    fun init(application: Application, @Suppress("UNUSED_PARAMETER") debug: Boolean) {
        this.application = application
    }

    fun getApplication(): Application = application
}
