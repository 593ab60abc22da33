/*
 * A plain mutable holder, filled property by property. Until set, sessionId is 0, isFavorite is
 * false and the text fields are null. location, name and subtitle read room, author and topic each
 * time they are accessed, so they follow later changes.
 */
package com.eltero.viewModels

/**
 * A session as its schedule card shows it: title, room, topic (category), author (speaker names),
 * level and whether the user marked it a favorite.
 */
class SessionItem {
    var sessionId: Int = 0
    var title: String? = null
    var room: String? = null
    var topic: String? = null
    var author: String? = null
    var isFavorite: Boolean = false
    var level: String? = null

    // The names the card binding reads these values by.
    val location get() = room
    val name get() = author
    val subtitle get() = topic
}
