/*
 * Shows short or long toasts through the Application given to init; either show call made before
 * init throws, because the field is lateinit.
 */
package com.game.gzutils.kotlin

import android.app.Application
import android.widget.Toast

object GZTipsToast {
    private lateinit var application: Application

    fun init(application: Application) {
        this.application = application
    }

    fun showTips(msg: String?) {
        Toast.makeText(application, msg, Toast.LENGTH_SHORT).show()
    }

    fun showWarningTips(msg: String) {
        Toast.makeText(application, msg, Toast.LENGTH_LONG).show()
    }
}
