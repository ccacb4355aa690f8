/*
 * Runs a suspending Retrofit call off the main thread and turns the Response, or the exception it
 * throws, into a callback call on Main, so callers need no coroutine code.
 */
package com.game.gzmain.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * ************ 描述： 网络请求帮助类 *************
 */
object NetworkClient {
    /**
     * Each call starts its own CoroutineScope tied to no lifecycle, so nothing cancels the request
     * when the caller goes away.
     */
    fun <T> executeRequest(
        block: suspend () -> Response<T>,
        callback: NetworkCallback<T>
    ) {
        // The request runs on the IO dispatcher, and both callbacks are always delivered on Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = block.invoke()
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        // A successful response with a null body throws here, and the catch below
                        // passes that to onFailure.
                        callback.onSuccess(response.body()!!)
                    } else {
                        // Non-2xx responses report only the status code, e.g. "HTTP ERROR: 404".
                        callback.onFailure(Exception("HTTP ERROR: ${response.code()}"))
                    }
                }
            } catch (exception: Exception) {
                // Exceptions thrown by onSuccess on Main also land here, so onFailure can follow
                // onSuccess for one request.
                withContext(Dispatchers.Main) {
                    callback.onFailure(exception)
                }
            }
        }
    }
}
