/*
 * NetworkClient calls these on the main thread and gives onSuccess only a non-null body.
 */
package com.game.gzmain.network

/**
 * Receives one request outcome: either a typed result or an exception.
 */
interface NetworkCallback<T> {
    fun onSuccess(response: T)
    fun onFailure(exception: Exception)
}
