package com.eltero.data

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Passes Volley errors on to a Kotlin function.
 */
class FunctionErrorListener2(private val handler:(Throwable) -> Unit):Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        // VolleyError is a Throwable, so it is passed on unchanged.
        handler(error)
    }
}
