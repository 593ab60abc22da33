/*
 * Shows profile items in a RecyclerView, one data-bound row per item, and reports row taps to the
 * ProfileClickListener given at construction. createProfileViewHolder makes the rows and
 * bindProfileViewHolder fills them: it pushes the item into the binding, then hides the text views
 * and the divider that have nothing to show. Each holder keeps its own listener reference, which
 * every bind refreshes, and reads its bound item only when tapped.
 */
package com.eltero.navigation

import android.databinding.DataBindingUtil
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eltero.AppResourceIds.ViewIds
import com.eltero.binding.ProfileItemBinding
import com.eltero.camper.R
import com.eltero.items.ProfileItem
import io.util.extensions.hide
import io.util.extensions.show

class ProfileItemListAdapter(
    private val clickListener : ProfileClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  companion object {
    private val TAG = ProfileItemListAdapter::class.java.name
  }

  enum class ContactType {
    PHONE, EMAIL, WEBSITE, COMPANY, TITLE, LOCATION, BIO, COMMENT
  }

  val items: MutableList<ProfileItem> = mutableListOf()

  /**
   * Replaces the contents in place, so the items list object stays the same one; no change
   * notification is sent from here.
   */
  fun setItems(items: List<ProfileItem>) {
    this.items.clear()
    this.items.addAll(items)
  }

  override fun onCreateViewHolder(
      parent: ViewGroup?,
      viewType: Int
  ): RecyclerView.ViewHolder {
    return createProfileViewHolder(parent, viewType)
  }

  /**
   * Every view type gets the same layout, inflated without attaching so RecyclerView can add the
   * row itself.
   */
  fun createProfileViewHolder(parent: ViewGroup?, viewType: Int): ProfileViewHolder {
    val view = LayoutInflater
        .from(parent?.context)
        .inflate(R.layout.item_profile, parent, false)
    return ProfileViewHolder(view)
  }

  override fun onBindViewHolder(
      holder: RecyclerView.ViewHolder,
      position: Int
  ) {

    bindProfileViewHolder(holder as ProfileViewHolder, position)
  }

  fun bindProfileViewHolder(holder: ProfileViewHolder, position: Int) {
    holder.setListener(clickListener)

    holder.binding.item = items[position]
    // Runs the binding at once rather than on the next frame, so a recycled row shows this item's
    // values before the visibility checks below.
    holder.binding.executePendingBindings()

    // Hide the parts of the item that have nothing to show, after showing those a recycled row hid
    for (id in intArrayOf(ViewIds.profile_item_header_text, ViewIds.profile_item_subhead_text, ViewIds.profile_item_body_text, ViewIds.profile_item_divider)) {
      holder.itemView.findViewById<View>(id).show()
    }
    if (holder.binding.item.header.isNullOrBlank()) {
      val view = holder.itemView.findViewById<TextView>(ViewIds.profile_item_header_text)
      view.hide()
    }
    if (holder.binding.item.subhead.isNullOrBlank()) {
      val view = holder.itemView.findViewById<TextView>(ViewIds.profile_item_subhead_text)
      view.hide()
    }
    if (holder.binding.item.body.isNullOrBlank()) {
      val view = holder.itemView.findViewById<TextView>(ViewIds.profile_item_body_text)
      view.hide()
    }
    // The divider depends on the icon, not on the text: an icon of 0 hides it. For example, header
    // "Phone", subhead null, body " " and icon 0 leave only the header visible.
    if (holder.binding.item.icon == 0) {
      val view = holder.itemView.findViewById<View>(ViewIds.profile_item_divider)
      view.hide()
    }
  }

  override fun getItemCount(): Int {
    return items.size
  }

  interface ProfileClickListener {
    fun onProfileClick(profileItem: ProfileItem)
  }

  inner class ProfileViewHolder(view: View) : RecyclerView.ViewHolder(view),
      View.OnClickListener {

    /**
     * The !! makes holder creation throw if bind returns null for the inflated view.
     */
    val binding: ProfileItemBinding = DataBindingUtil.bind(view)!!
    private var listener: ProfileClickListener? = null

    init {
      view.findViewById<ConstraintLayout>(ViewIds.constraint_layout).setOnClickListener(this)
    }

    /**
     * A tap that comes before a listener is set or an item is bound is ignored.
     */
    override fun onClick(v: View?) {
      val item = binding.item
      if ((listener != null) && (item != null)) {
        listener!!.onProfileClick(item)
      }
    }

    fun setListener(listener: ProfileClickListener) {
      this.listener = listener
    }
  }
}
