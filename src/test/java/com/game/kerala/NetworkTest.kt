/*
 * Checks that network results reach callers on the main thread. It covers ApiService.checkversion
 * against the server, and NetworkClient.executeRequest for success, an HTTP error and a thrown
 * exception.
 */
package com.game.kerala

import android.os.Looper
import com.game.gzmain.network.ApiService
import com.game.gzmain.network.NetworkCallback
import com.game.gzmain.network.NetworkClient
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response
import java.io.IOException

class NetworkTest : AppTest() {
    /**
     * Recorded with each outcome; true only on the main looper's thread.
     */
    private val onMain get() = Looper.myLooper() == Looper.getMainLooper()

    @Test
    fun checkversionHandsTheBodyOnOnTheMainThread() {
        // version is the catch-all answer of the shared server, so the body is expected to be
        // exactly this text.
        version = "answer"
        var body: Pair<String, Boolean>? = null
        ApiService.checkversion { body = it to onMain }
        idleUntil { body != null }
        assertEquals("answer" to true, body)
    }

    @Test
    fun executeRequestReportsEachOutcomeOnTheMainThread() {
        val outcomes = mutableListOf<Pair<String?, Boolean>>()
        val callback = object : NetworkCallback<String> {
            override fun onSuccess(response: String) {
                outcomes += response to onMain
            }

            override fun onFailure(exception: Exception) {
                outcomes += exception.message to onMain
            }
        }
        NetworkClient.executeRequest({ Response.success("ok") }, callback)
        idleUntil { outcomes.size == 1 }
        NetworkClient.executeRequest({ Response.error(404, "".toResponseBody()) }, callback)
        idleUntil { outcomes.size == 2 }
        // A block that throws before any response reaches onFailure with its own message.
        NetworkClient.executeRequest({ throw IOException("offline") }, callback)
        idleUntil { outcomes.size == 3 }
        assertEquals(listOf("ok" to true, "HTTP ERROR: 404" to true, "offline" to true), outcomes)
    }
}
