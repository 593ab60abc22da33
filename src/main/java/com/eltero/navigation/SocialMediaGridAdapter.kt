/*
 * Shows navigation items as data-bound tiles and passes the tapped item to a
 * SocialMediaClickListener. It follows the same flow as ProfileItemListAdapter: setItems replaces
 * the list in place, and each bind pushes the item into the binding and refreshes the holder's
 * listener. The holder looks up its bound item only when tapped.
 */
package com.eltero.navigation

import android.databinding.DataBindingUtil
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.eltero.AppResourceIds.ViewIds
import com.eltero.binding.ItemImageTitleBinding
import com.eltero.camper.R
import com.eltero.items.NavigationItem

class SocialMediaGridAdapter(
    private val listener : SocialMediaClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  companion object {
    private val TAG = SocialMediaGridAdapter::class.java.name
  }
  val items: MutableList<NavigationItem> = mutableListOf()

  fun setItems(items: List<NavigationItem>) {
    this.items.clear()
    this.items.addAll(items)
  }

  override fun onCreateViewHolder(
      parent: ViewGroup?,
      viewType: Int
  ): RecyclerView.ViewHolder {
    return createSocialMediaViewHolder(parent, viewType)
  }

  /**
   * Every view type gets the same layout, inflated without attaching so RecyclerView can add it.
   */
  fun createSocialMediaViewHolder(parent: ViewGroup?, viewType: Int): SocialMediaViewHolder {
    val view = LayoutInflater
        .from(parent?.context)
        .inflate(R.layout.item_social_media, parent, false)
    return SocialMediaViewHolder(view)
  }

  override fun onBindViewHolder(
      holder: RecyclerView.ViewHolder,
      position: Int
  ) {

    bindSocialMediaViewHolder(holder as SocialMediaViewHolder, position)
  }

  fun bindSocialMediaViewHolder(holder: SocialMediaViewHolder, position: Int) {
    holder.setListener(listener)

    holder.binding.item = items[position]
    // The binding runs at once, so a recycled tile shows the new item straight away.
    holder.binding.executePendingBindings()
  }

  override fun getItemCount(): Int {
    return items.size
  }

  interface SocialMediaClickListener {
    fun onSocialMediaClick(item: NavigationItem)
  }

  inner class SocialMediaViewHolder(view: View) : RecyclerView.ViewHolder(view),
      View.OnClickListener {

    val binding: ItemImageTitleBinding = DataBindingUtil.bind(view)!!
    private var listener: SocialMediaClickListener? = null

    init {
      view.findViewById<ConstraintLayout>(ViewIds.constraint_layout)
          .setOnClickListener(this)
    }

    /**
     * The whole constraint layout is the tap target. A tap with no listener or no bound item does
     * nothing.
     */
    override fun onClick(v: View?) {
      val item = binding.item
      if ((listener != null) && (item != null)) {
        listener!!.onSocialMediaClick(item)
      }
    }

    fun setListener(listener: SocialMediaClickListener) {
      this.listener = listener
    }
  }
}
