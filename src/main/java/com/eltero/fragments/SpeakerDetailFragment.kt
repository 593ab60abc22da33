/*
 * Speaker profile screen. The Speaker arrives as JSON in the arguments and is set on a data
 * binding, its avatar is loaded as a circular bitmap into the headshot view, and an Answers
 * content-view event is logged. The website, Facebook, GitHub, LinkedIn and Twitter buttons open
 * the matching URL with ACTION_VIEW. The website button has its own lambda, while the other four
 * go through onClick, keyed by view id. The search item is hidden from the options menu while this
 * fragment is shown.
 */
package com.eltero.fragments

import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.eltero.binding.SpeakerBinding
import com.eltero.camper.R
import com.eltero.model.Speaker
import com.eltero.util.CircleTransform

class SpeakerDetailFragment : Fragment(), View.OnClickListener{

    lateinit var binding: SpeakerBinding

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater!!, R.layout.fragment_speaker_detail, container,false)
        setHasOptionsMenu(true)

        if (arguments != null) {
            // Without arguments, binding.speaker stays unset, and the safe calls below pass null
            // to the image load and to the event.
            val speaker = Gson().fromJson<Speaker>(arguments!!.getString("speaker"), Speaker::class.java)
            binding.speaker = speaker
        }

        val requestManager = com.bumptech.glide.Glide.with(activity)
        // The RESULT disk cache keeps the transformed bitmap, so the circle crop is not redone
        // when the image is loaded again from disk.
        val requestBuilder = requestManager.load(binding.speaker?.avatarUrl).asBitmap()
                .transform(CircleTransform(activity)).skipMemoryCache(false).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
        requestBuilder.into(binding.headshot)
        val crash = com.crashlytics.android.answers.Answers.getInstance()
        crash.logContentView(com.crashlytics.android.answers.ContentViewEvent().putContentName("SpeakerDetailActivity").putContentId(binding.speaker?.fullName))

        binding.websiteButton.setOnClickListener {
            // A speaker without a website has nowhere to go.
            if (binding.speaker?.website == null) return@setOnClickListener
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(binding.speaker?.website.toString())
            startActivity(intent)
        }

        binding.facebookButton.setOnClickListener(this)
        binding.githubButton.setOnClickListener(this)
        binding.linkedInButton.setOnClickListener(this)
        binding.twitterButton.setOnClickListener(this)
        return binding.root
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        var searchMenuItem: MenuItem
        // Assigning the result to the non-null MenuItem throws when findItem finds no such item;
        // the empty catch lets the menu still be prepared.
        try {
            searchMenuItem = menu.findItem(R.id.menu_search_speakers)
            searchMenuItem.isVisible = false
        } catch (e: Exception) {
        }

        super.onPrepareOptionsMenu(menu)
    }

    override fun onClick(v: View) {
        var i: Intent? = null
        // Any id not listed leaves i null, so nothing is started.
        when (v.id) {
            R.id.speaker_facebook -> {
                val facebook = Uri.parse(binding.speaker?.facebook)
                i = Intent(Intent.ACTION_VIEW, facebook)
            }

            R.id.speaker_github -> {
                val github = Uri.parse(binding.speaker?.gitHub)
                i = Intent(Intent.ACTION_VIEW, github)
            }

            R.id.speaker_linkedin -> {
                val linkedIn = Uri.parse(binding.speaker?.linkedIn)
                i = Intent(Intent.ACTION_VIEW, linkedIn)
            }
            R.id.speaker_twitter -> {
                // Twitter holds a handle, which is appended to the profile URL; the other networks
                // are parsed as stored.
                val twitter = Uri.parse("https://www.twitter.com/" + binding.speaker?.twitter)
                i = Intent(Intent.ACTION_VIEW, twitter)
            }
        }
        if (i !== null) startActivity(i)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = SpeakerDetailFragment::class.java.name

        @JvmStatic
        fun newInstance(speaker: Speaker): SpeakerDetailFragment {
            val fragment = SpeakerDetailFragment()
            val args = Bundle()
            // Serialized with Gson so the speaker can be kept in the arguments bundle and rebuilt
            // in onCreateView.
            args.putString("speaker", Gson().toJson(speaker))
            fragment.arguments = args
            return fragment
        }
    }
}
