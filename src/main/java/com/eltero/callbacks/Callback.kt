package com.eltero.callbacks

/**
 * A interface to be used by consumers / clients of
 * asynchronous repositories.
 */
interface Callback<in T> {
    /**
     * Called once with the decoded result when the asynchronous work succeeds.
     */
    fun onSuccess(result: T)
    /**
     * Receives only a message rather than the underlying Throwable.
     */
    fun onError(message: String)
}
