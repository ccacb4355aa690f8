// Stand-in for Google Play services' Task (the type Firebase Messaging and Play review answer
// with), which cannot run here: a task that is complete when made. Only the members the app calls,
// under the names it calls: b on-cancel, d on-complete, f on-failure, h on-success listeners, each
// run once with the outcome; k the exception, l the result, p successful.
package com.google.android.gms.tasks

class Task<T> private constructor(private val result: T?, private val exception: Exception?) {

    /** A complete task is never cancelled, so the listener never runs. */
    fun b(listener: () -> Unit) = this

    /**
     * Listeners run synchronously inside the call here, whereas Play services posts them to the
     * main thread.
     */
    fun d(listener: (Task<T>) -> Unit) = apply { listener(this) }

    fun f(listener: (Exception) -> Unit) = apply { exception?.let(listener) }

    fun h(listener: (T?) -> Unit) = apply { if (exception == null) listener(result) }

    fun k(): Exception? = exception

    fun l(): T? = result

    fun p(): Boolean = exception == null

    companion object {
        fun <T> succeeded(result: T) = Task(result, null)

        fun <T> failed(exception: Exception) = Task<T>(null, exception)
    }
}
