// Stand-in for Firebase Messaging (a push service, which cannot run here): m() the instance,
// p() this install's push token, F(topic) subscribes a topic. The token is made once and kept for
// the process; the subscribed topics are kept in topics.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    val topics = mutableSetOf<String>()

    fun p(): Task<String> = Task.succeeded(token)

    /**
     * This records the topic locally only, whereas the real call subscribes through Firebase's
     * servers.
     */
    fun F(topic: String): Task<Void?> {
        topics += topic
        return Task.succeeded(null)
    }

    companion object {
        private val token = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()

        fun m() = instance
    }
}
