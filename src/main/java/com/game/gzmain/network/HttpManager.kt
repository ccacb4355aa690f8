/*
 * Creates Retrofit services for baseUrl, which is read at each create call, so a change reaches
 * only services made afterwards.
 */
package com.game.gzmain.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit

object HttpManager {
    /**
     * The API's base URL: the host of the app's page unless the system property api.url names
     * another (a run on this machine points it at the stub server).
     */
    var baseUrl: String = System.getProperty("api.url") ?: "https://web.example/"

    /**
     * Retrofit rejects a base URL whose path lacks a trailing slash.
     */
    fun <T> create(service: Class<T>): T =
        Retrofit.Builder().baseUrl(baseUrl).client(OkHttpClient()).build().create(service)
}
