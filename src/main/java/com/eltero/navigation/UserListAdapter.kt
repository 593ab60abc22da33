/*
 * Shows user items in a RecyclerView, with text filtering and, when selectable is true, a checkbox
 * per row. updateUsers sets both the full list and the shown list. The Filter from getFilter
 * builds a subset with filterUsers and stores it in filteredUsers, which binding and getItemCount
 * read. Checkbox changes add or remove ids in selectedIds, and binding reads that set back to
 * restore each row's check state. Row clicks go to the Listener passed to the constructor, which
 * is handed to each holder on bind.
 */
package com.eltero.navigation

import android.databinding.DataBindingUtil
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.eltero.AppResourceIds
import com.eltero.binding.UserItemBinding
import com.eltero.camper.R
import com.eltero.items.ContactItem as UserListItem
import com.eltero.util.CircleTransform

class UserListAdapter(private val listener: Listener, private val selectable: Boolean) : RecyclerView.Adapter<UserListAdapter.ViewHolder>(), Filterable {

    /**
     * Full source list; filtering always starts from it, so earlier filters do not narrow later
     * ones.
     */
    private var users: List<UserListItem> = ArrayList<UserListItem>()
    /**
     * The list actually shown; adapter positions index into this list, not into users.
     */
    private var filteredUsers: List<UserListItem> = ArrayList<UserListItem>()
    /**
     * Keyed by user id rather than position, so checks survive filtering and holder reuse.
     */
    private val selectedIds: MutableSet<Int> = HashSet<Int>()


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        // The non-null assertion assumes the inflated item layout is a data-binding layout.
        val binding = DataBindingUtil.bind<UserItemBinding>(view)!!

        // Stays null until onBindViewHolder calls setListener, so clicks before the first bind do
        // nothing.
        private var listener: Listener? = null


        init {
            view.findViewById<ConstraintLayout>(AppResourceIds.ViewIds.constraint_layout).setOnClickListener(this)
            view.findViewById<CheckBox>(AppResourceIds.ViewIds.user_selected_checkbox).setOnCheckedChangeListener(this)
        }

        override fun onClick(v: View?) {
            if (listener != null) {
                listener!!.onUserSelected(binding.item?.key, binding.item?.id)
            }
        }


        // Also fires when onBindViewHolder sets isChecked and the value changes; the item is
        // already bound by then, so the id belongs to the new row.
        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                // Throws if the box is toggled before any item is bound to this holder.
                getSelectedIds().add(binding.item!!.id)
            } else {
                getSelectedIds().remove(binding.item!!.id)
            }
        }

        fun setListener(listener: Listener) {
            this.listener = listener
        }

    }

    interface Listener {
        fun onUserSelected(key: String?, id: Int?)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_user, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.item = filteredUsers[position]
        // When not selectable, the checkbox visibility is left as the layout defines it.
        if (selectable) {
            holder.itemView.findViewById<CheckBox>(AppResourceIds.ViewIds.user_selected_checkbox).visibility = View.VISIBLE
            //if the parent wants this to be selectable then make it selectable
            val checkbox = holder.itemView.findViewById<CheckBox>(AppResourceIds.ViewIds.user_selected_checkbox)
            // Holders are reused for other rows, so the check state must be reset from selectedIds
            // on every bind.
            val isSelected = selectedIds.contains(holder.binding.item?.id)
            checkbox.isChecked = isSelected
        }
        holder.setListener(listener)
        holder.binding.executePendingBindings()

        //load the image
        val context = holder.itemView.context

        val circleTransform = CircleTransform(context)
        // The round-cropped placeholder is shown as a thumbnail while the user's imageUrl loads.
        val placeholderRequestBuilder = Glide.with(context).load(R.drawable.profile_placeholder).transform(circleTransform)
        val thumbnailBitmapTypeRequestBuilder = Glide.with(context).load(filteredUsers[position].imageUrl).skipMemoryCache(false).thumbnail(placeholderRequestBuilder).diskCacheStrategy(DiskCacheStrategy.RESULT)
        thumbnailBitmapTypeRequestBuilder.transform(CircleTransform(context)).into(holder.itemView.findViewById<ImageView>(AppResourceIds.ViewIds.user_image_view))

    }

    override fun getItemCount(): Int {
        return filteredUsers.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this off the main thread, so it only reads users and returns a new list.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // An empty or null constraint shows every user without scanning the list.
                if (constraint.isNullOrEmpty()) {
                    results.values = users
                } else {
                    results.values = filterUsers(constraint.toString())
                }
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Runs on the main thread; replacing filteredUsers and notifying together keeps
                // getItemCount in step with the data.
                filteredUsers = results?.values as List<UserListItem>
                notifyDataSetChanged()
            }
        }
    }

    fun getSelectedIds(): MutableSet<Int> {
        return selectedIds
    }


    fun updateUsers(users: List<UserListItem>) {
        this.users = users
        this.filteredUsers = users
    }

    fun filterUsers(textToMatch: String): List<UserListItem> {
        val matchedUsers = ArrayList<UserListItem>()
        if (users.isNotEmpty()) {
            for (user in users) {
                // The names are joined without a space, so a query can match across the boundary
                // between them.
                val fullName = user.firstName + user.lastName
                val searchedText = fullName + user.email
                val normalizedText = searchedText.toLowerCase().trim()
                val normalizedQuery = textToMatch.toLowerCase().trim()
                if (normalizedText.contains(normalizedQuery)) {
                    matchedUsers.add(user)
                }
            }
        }

        return matchedUsers
    }
}
