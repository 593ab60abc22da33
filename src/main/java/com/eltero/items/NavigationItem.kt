package com.eltero.items

/**
 * An icon with a title that opens a url, e.g. one social media link of a profile.
 */
data class NavigationItem(val imageResource: Int, val title: String, val url: String)
