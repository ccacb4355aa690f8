/*
 * Retrofit interface declaring the version-check GET, which returns the raw response body.
 */
package com.game.gzmain.network

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET

interface Api {
    @GET("/api/front/config/checkVersion")
    suspend fun checkversion(): Response<ResponseBody>
}
