/*
 * Holds one version record: download link, names, channel, forced-update flag and code.
 */
package com.game.gzbase.bean

data class VersionBean(
    val apkLink: String,
    val appName: String,
    val channel: String,
    val forceUpdate: Boolean,
    val versionName: String,
    val versionCode: Int
)
