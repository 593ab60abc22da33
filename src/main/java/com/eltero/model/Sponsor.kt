/*
 * Gson model for a sponsor. Every field either has a private setter or is itself private, so
 * values come only from deserialization, and link fields are parsed as java.net.URL.
 */
package com.eltero.model

import com.google.gson.annotations.SerializedName
import java.net.URL

class Sponsor{
    companion object {
        /**
         * Sponsor level names in a fixed order, open to callers; sponsorLevel is a plain string
         * and is not checked against this list.
         */
        val levels = arrayOf("Pioneer","Explorer","Scout","Patron","Media")
    }

    @SerializedName("Name") var name: String? = null
        private set
    @SerializedName("SponsorLevel") var sponsorLevel: String? = null
        private set
    @SerializedName("LevelOrder") var levelOrder: Int = 0
        private set
    @SerializedName("ImageUrl") var imageUrl: URL? = null
        private set
    @SerializedName("Website") var website: URL? = null
        private set
    @SerializedName("Twitter") var twitter: URL? = null
        private set
    @SerializedName("Facebook") var facebook: URL? = null
        private set
    @SerializedName("LinkedIn") var linkedIn: URL? = null
        private set
    /**
     * gitHub and youTube are private with no accessor, so outside this class they surface only
     * through toString.
     */
    @SerializedName("GitHub") private var gitHub: URL? = null
    @SerializedName("Pinterest") var pinterest: URL? = null
        private set
    @SerializedName("Instagram") var instagram: URL? = null
        private set
    @SerializedName("YouTube") private var youTube: URL? = null

    override fun toString(): String {
        return "Sponsor(name=$name, sponsorLevel=$sponsorLevel, levelOrder=$levelOrder, imageUrl=$imageUrl, website=$website, twitter=$twitter, facebook=$facebook, linkedIn=$linkedIn, gitHub=$gitHub, pinterest=$pinterest, instagram=$instagram, youTube=$youTube)"
    }
}
