/*
 * Forwards a Volley error's string form to the callback's onError; a null callback drops the
 * error.
 */
package com.eltero.data

import com.android.volley.Response
import com.android.volley.VolleyError
import com.eltero.callbacks.Callback

class CallbackErrorListener(private val callback: Callback<String>?): Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        callback?.onError(error.toString())
    }
}
