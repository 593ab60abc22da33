/*
 * Gson model holding one link's Url; its setter is private, so only deserialization fills it.
 */
package com.eltero.model

import com.google.gson.annotations.SerializedName

class Link{
    @SerializedName("Url")
    var url: String? = null
        private set
}
