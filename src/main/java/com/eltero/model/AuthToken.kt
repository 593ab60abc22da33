/*
 * Gson model for an access token response, mapping the snake_case access_token and expiration_time
 * JSON fields.
 */
package com.eltero.model

import com.google.gson.annotations.SerializedName

class AuthToken {
    @SerializedName("access_token")
    var accessToken: String? = null
    @SerializedName("expiration_time")
    var expirationTime: Long? = null

    override fun toString(): String {
        return "AuthToken(accessToken=$accessToken, expirationTime=$expirationTime)"
    }
}
