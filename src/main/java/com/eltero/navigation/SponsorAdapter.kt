/*
 * Shows a fixed list of sponsors as data-bound cards, each with a logo loaded by Glide and buttons
 * for the website and five social networks. All six buttons share one click handler in the holder.
 * It picks the sponsor field by the tapped view's id and hands the resulting string to the
 * SponsorClickListener. The list comes in through the constructor and nothing here changes it, so
 * the item count is its size.
 */
package com.eltero.navigation

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.eltero.AppResourceIds.ViewIds
import com.eltero.binding.SponsorBinding
import com.eltero.camper.R
import com.eltero.model.Sponsor

class SponsorAdapter(private val sponsors: List<Sponsor>, private val listener: SponsorClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_sponsor_item, parent, false)
        return SponsorViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The listener is set on every bind before the sponsor goes into the binding, so a holder
        // has one by the time its card is shown.
        val sponsor = sponsors[position]
        holder.let { viewHolder ->
            viewHolder as SponsorViewHolder
            viewHolder.setListener(listener)
            viewHolder.binding.setVariable(4, sponsor)
            viewHolder.binding.executePendingBindings()

            // Glide loads the logo into the card's image view, keeping it in the memory cache and
            // caching the transformed result on disk, so scrolling back does not fetch it again.
            Glide.with(viewHolder.itemView.context)
                    .load(sponsor.imageUrl.toString())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(viewHolder.itemView.findViewById<ImageView>(ViewIds.sponsor_image))
        }
    }

    override fun getItemCount(): Int {
        return sponsors.size
    }

    interface SponsorClickListener {
        fun onLinkClick(link : String)
    }

    private inner class SponsorViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val binding : SponsorBinding = DataBindingUtil.bind(view)!!
        private var listener : SponsorClickListener? = null

        /**
         * The social icons are set in code once per holder, and each button uses this holder as
         * its click listener, so every tap lands in onClick below.
         */
        init {
            val websiteView = view.findViewById<View>(R.id.sponsor_website)
            websiteView.setOnClickListener(this)

            view.findViewById<ImageButton>(R.id.sponsor_facebook).apply {
                setImageResource(R.drawable.icon_facebook_presenter)
                setOnClickListener(this@SponsorViewHolder)
            }

            view.findViewById<ImageButton>(R.id.sponsor_instagram).apply {
                setImageResource(R.drawable.icon_instagram_presenter)
                setOnClickListener(this@SponsorViewHolder)
            }

            view.findViewById<ImageButton>(R.id.sponsor_linkedin).apply {
                setImageResource(R.drawable.icon_linkedin_presenter)
                setOnClickListener(this@SponsorViewHolder)
            }

            view.findViewById<ImageButton>(R.id.sponsor_pinterest).apply {
                setImageResource(R.drawable.icon_pinterest_presenter)
                setOnClickListener(this@SponsorViewHolder)
            }

            view.findViewById<ImageButton>(R.id.sponsor_twitter).apply {
                setImageResource(R.drawable.icon_twitter_presenter)
                setOnClickListener(this@SponsorViewHolder)
            }
        }

        override fun onClick(v: View) {

            // The url stays empty when the tapped view matches none of the ids. Each field is read
            // through sponsor?., so toString gives the text "null" when the sponsor or that field
            // is null. For example, a sponsor whose twitter is null sends "null" to onLinkClick.
            var url : String = ""

            when (v.id) {
                R.id.sponsor_website -> {
                    url = this.binding.sponsor?.website.toString()
                }
                R.id.sponsor_facebook -> {
                    url = this.binding.sponsor?.facebook.toString()
                }
                R.id.sponsor_instagram -> {
                    url = this.binding.sponsor?.instagram.toString()
                }
                R.id.sponsor_linkedin -> {
                    url = this.binding.sponsor?.linkedIn.toString()
                }
                R.id.sponsor_pinterest -> {
                    url = this.binding.sponsor?.pinterest.toString()
                }
                R.id.sponsor_twitter -> {
                    url = this.binding.sponsor?.twitter.toString()
                }
            }
            // If no listener has been set, the tap is dropped without any effect.
            listener?.onLinkClick(url)
        }

        fun setListener(listener: SponsorClickListener) {
            this.listener = listener
        }

    }
}
