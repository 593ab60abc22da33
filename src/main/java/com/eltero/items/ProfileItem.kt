/*
 * Holds one profile row. Only value is a var, so a row's subhead can be changed in place while its
 * label, description and icon stay fixed. The getters below compute nothing and hold no state;
 * each just returns a constructor field under another name.
 */
package com.eltero.items

import com.eltero.navigation.ProfileItemListAdapter.ContactType

/**
 * One row of a profile: the label is its header line, the value its subhead, the description its
 * body text, and iconId its icon (0 for none).
 */
data class ProfileItem(
    val label: String? = null,
    var value: String? = null,
    val description: String? = null,
    val iconId: Int = 0,
    val type: ContactType
) {
    // The names the row binding and the list adapter read these values by.
    val title get() = label
    val header get() = label
    val subhead get() = value
    val subtitle get() = description
    val body get() = description
    val icon get() = iconId
    val iconResId get() = iconId
}
