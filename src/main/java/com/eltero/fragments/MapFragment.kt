/*
 * Shows the venue map in a zoomable image view and, when a room name arrives in the fragment
 * arguments, shifts one layer of a layered map drawable so that it sits over that room.
 * newInstance stores the optional name under KEY_ROOM, and onViewCreated reads it back. It then
 * looks the name up case-insensitively in the rooms table and turns the table's dp offsets into
 * pixels with dpToPx. When no entry matches, the plain map drawable is shown instead.
 */
package com.eltero.fragments

import android.content.res.Resources
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.eltero.AppResourceIds
import com.eltero.camper.R
import com.eltero.util.TouchImageView
import io.util.extensions.inflate

class MapFragment: Fragment() {

    /**
     * Stays empty when there are no arguments or no KEY_ROOM entry; an empty name matches no entry
     * in rooms, so the plain map is shown.
     */
    private var roomKey = ""
    // Room name to marker position on the map (left and top inset in dp)
    private val rooms = arrayListOf(
            Pair("Mess Hall", Pair (1950, 900)),
            Pair("Crown Palm", Pair (485, 1319)),
            Pair("Acacia", Pair (128, 1319)),
            Pair("Bamboo", Pair (310, 1319)),
            Pair("Banyan", Pair (679, 1460)),
            Pair("Ironwood", Pair (485, 1435)),
            Pair("Cypress", Pair (729, 1253)),

            Pair("African 50", Pair (2425, 716)),
            Pair("African 60", Pair (2425, 834)),
            Pair("African 70", Pair (2425, 959)),
            Pair("African 80", Pair (2425, 1082)),

            Pair("Maji Lounge", Pair (1759, 480)),
            Pair("Barranco", Pair (2150, 480)),

            Pair("A", Pair (718, 700)),
            Pair("B", Pair (718, 842)),
            Pair("C", Pair (718, 965)),
            Pair("D", Pair (718, 1088)),
            Pair("E", Pair (879, 1100)),
            Pair("F", Pair (879, 975)),
            Pair("G", Pair (879, 852)),
            Pair("H", Pair (879, 705)),

            Pair("1", Pair (718, 44)),
            Pair("2", Pair (718, 193)),
            Pair("3", Pair (718, 347)),
            Pair("4", Pair (718, 491)),
            Pair("5", Pair (879, 491)),
            Pair("6", Pair (879, 347)),
            Pair("7", Pair (879, 193)),
            Pair("8", Pair (879, 44)),


            Pair("Wisteria", Pair (1071, 1107)),
            Pair("Portia", Pair (1071, 1005)),
            Pair("Tamarind", Pair (1071, 903)),
            Pair("Guava", Pair (1071, 801)),

            Pair("Empress", Pair (1055, 685)),
            Pair("Ebony", Pair (1113, 685)),

            Pair("Mangrove", Pair (1082, 518)),
            Pair("Aralia", Pair (1082, 417)),
            Pair("Marula", Pair (1082, 314)),
            Pair("Aloeswood", Pair (1082, 213)),
            Pair("Tamboti", Pair (1082, 112))
    )

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Logs a content view event each time the view is created; returns null when there is no
        // container to inflate into.
        Answers.getInstance().logContentView(ContentViewEvent().putContentName("Map"))
        return container?.inflate(R.layout.fragment_map)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = this.arguments
        if (bundle != null) {
            roomKey = bundle.getString(KEY_ROOM, "")
        }

        // The lookup ignores case, so "acacia" finds "Acacia"; if a name appeared twice, only the
        // first entry would be used.
        val room = rooms.firstOrNull { it.first.equals(roomKey, true)}

        if(room != null) {
            val drawable = context.resources.getDrawable(R.drawable.map_new_layered) as LayerDrawable

            // Moves layer index 1 by the room's left and top offsets, while the right and bottom
            // insets stay 0. For example, Mess Hall (1950, 900) on a density 2.0 screen gives
            // insets of 3900 and 1800 px.
            drawable.setLayerInset(1, dpToPx(room.second.first.toFloat()), dpToPx(room.second.second.toFloat()), 0, 0)
            val imageView = this.view!!.findViewById<TouchImageView>(AppResourceIds.ViewIds.map)
            imageView.setImageDrawable(drawable)
        } else {
            this.view!!.findViewById<TouchImageView>(AppResourceIds.ViewIds.map).setImageResource(R.drawable.map_new)
        }

    }
    /**
     * Scales dp by the system display density and truncates toward zero, so 10.7 px becomes 10; it
     * reads Resources.getSystem rather than the fragment's context.
     */
    fun dpToPx(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    companion object {
        private val TAG = MapFragment::class.java.name

        val tag: String get() {
            return TAG
        }

        /**
         * A null roomKey leaves the arguments bundle without KEY_ROOM, so onViewCreated falls back
         * to its empty default.
         */
        fun newInstance(roomKey: String?): MapFragment {
            val fragment = MapFragment()
            val arguments = Bundle()
            if (roomKey != null) {
                arguments.putString(KEY_ROOM, roomKey)
            }
            fragment.arguments = arguments
            return fragment
        }

        val KEY_ROOM = "key_room"
    }
}
