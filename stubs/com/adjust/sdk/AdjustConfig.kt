// Stand-in for the Adjust SDK (an ad-attribution service, which cannot run here): the config and the
// attribution types that Adjust (Adjust.java beside this file) takes and reports.
package com.adjust.sdk

import android.content.Context

/**
 * Only VERBOSE exists here, while the real LogLevel also has DEBUG, INFO, WARN, ERROR and more.
 */
enum class LogLevel { VERBOSE }

class AdjustAttribution(@JvmField val adid: String, @JvmField val trackerName: String)

fun interface OnAttributionChangedListener {
    fun onAttributionChanged(attribution: AdjustAttribution)
}

fun interface OnDeviceIdsRead {
    fun onGoogleAdIdRead(googleAdId: String)
}

class AdjustConfig(@JvmField val context: Context, val appToken: String, val environment: String) {
    @JvmField var logLevel = LogLevel.VERBOSE
    @JvmField var attributionListener: OnAttributionChangedListener? = null

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun setOnAttributionChangedListener(listener: OnAttributionChangedListener) {
        attributionListener = listener
    }

    companion object {
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}
