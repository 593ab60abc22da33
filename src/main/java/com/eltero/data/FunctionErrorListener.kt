/*
 * Adapts a Volley error callback to a function that receives the error as a Throwable.
 */
package com.eltero.data

import com.android.volley.Response
import com.android.volley.VolleyError

class FunctionErrorListener(private val handler: (Throwable) -> Unit) : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
        handler(e)
    }
}
