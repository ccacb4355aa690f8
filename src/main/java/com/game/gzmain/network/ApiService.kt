/*
 * Wraps the version-check request in NetworkClient. A failure shows a toast with the exception
 * message and logs it. A success hands the body text to the caller's callback.
 */
package com.game.gzmain.network

import com.game.gzutils.kotlin.GZLogUtil
import com.game.gzutils.kotlin.GZTipsToast

import okhttp3.ResponseBody

object ApiService {

    private val api: Api = HttpManager.create(Api::class.java)

    fun checkversion(callback: (String) -> Unit) {
        NetworkClient.executeRequest(
            { api.checkversion() },
            object : NetworkCallback<ResponseBody> {
                override fun onFailure(exception: Exception) {
                    GZTipsToast.showTips(exception.message)
                    GZLogUtil.i("Network Error: ${exception.message}")
                }

                override fun onSuccess(response: ResponseBody) {
                    // string() reads the whole body, so the callback gets raw text that has not
                    // been parsed.
                    callback.invoke(response.string())
                }
            }
        )
    }
}
