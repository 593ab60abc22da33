/*
 * Bottom sheet that shows a user's social media links in a three-column grid and opens the tapped
 * one with an ACTION_VIEW intent. newInstance stores the profile as JSON in the arguments. The
 * lazy userProfile decodes it the first time onCreateView builds the link list. setupRecyclerView
 * also sets isEmpty, which onStart checks: if no link has a non-blank URL, it shows a toast and
 * dismisses the sheet. buildSocialMediaLinks adds one item for each filled-in profile field, in a
 * fixed order.
 */
package com.eltero.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.eltero.camper.R
import com.eltero.items.NavigationItem
import com.eltero.model.UserProfile
import com.eltero.navigation.SocialMediaGridAdapter
import io.util.extensions.toast
import java.util.ArrayList

/**
 * Extension property that looks the grid up by id each time it is read.
 */
private val View.social_media_grid_recycler_view: RecyclerView get() = findViewById(R.id.social_media_grid_recycler_view)

class SocialMediaBottomSheet : BottomSheetDialogFragment(), SocialMediaGridAdapter.SocialMediaClickListener {

    // Decoded only once, on first use; the arguments must hold the JSON written by newInstance.
    private val userProfile: UserProfile by lazy { Gson().fromJson(arguments!!.getString("user_profile"), UserProfile::class.java) }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SocialMediaGridAdapter
    // Starts true, and setupRecyclerView clears it as soon as any link has a non-blank URL.
    private var isEmpty = true;

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_social_media_bottom_sheet, container, false)

        setupRecyclerView(view!!)
        return view
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after onCreateView, so by now isEmpty reflects the links that were built.
        if (isEmpty) {
            activity?.let { it.toast("User has not added any social media links.") }
            dismiss()
        }
    }

    private fun setupRecyclerView(view: View) {
        adapter = SocialMediaGridAdapter(this)

        val socialMediaLinks = buildSocialMediaLinks(userProfile)
        adapter.setItems(socialMediaLinks)
        // The labelled run lets the return leave forEach at the first non-blank URL, instead of
        // only ending one pass of the lambda.
        run finishEmpty@{
            socialMediaLinks.forEach {
                if (!it.url.isBlank()) {
                    isEmpty = false
                    return@finishEmpty
                }
            }
        }

        recyclerView = view.social_media_grid_recycler_view
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.adapter = adapter
    }

    private fun buildSocialMediaLinks(userProfile: UserProfile): List<NavigationItem> {
        val links = ArrayList<NavigationItem>()
        // Twitter is stored as a handle and turned into a profile URL; Facebook, GitHub, LinkedIn,
        // Pinterest and Instagram are used as stored.
        if (!userProfile.twitter.isNullOrEmpty()) {
            links.add(NavigationItem(R.drawable.icon_social_twitter, "Twitter", "https://www.twitter.com/${userProfile.twitter}"))
        }
        if (!userProfile.facebook.isNullOrEmpty()) {
            links.add(NavigationItem(R.drawable.icon_social_facebook, "Facebook", userProfile.facebook!!))
        }
        if (!userProfile.gitHub.isNullOrEmpty()) {
            links.add(NavigationItem(R.drawable.icon_social_github, "GitHub", userProfile.gitHub!!))
        }
        if (!userProfile.linkedIn.isNullOrEmpty()) {
            links.add(NavigationItem(R.drawable.icon_social_linkedin, "LinkedIn", userProfile.linkedIn!!))
        }
        if (!userProfile.pinterest.isNullOrEmpty()) {
            links.add(NavigationItem(R.drawable.icon_social_pinterest, "Pinterest", userProfile.pinterest!!))
        }
        if (!userProfile.instagram.isNullOrEmpty()) {
            links.add(NavigationItem(R.drawable.icon_social_instagram, "Instagram", userProfile.instagram!!))
        }

        // The Slack handle becomes the auxiliaryId of a slack: deep link rather than a web
        // address.
        if (!userProfile.publicSlackHandle.isNullOrEmpty()) {
            links.add(NavigationItem(R.drawable.icon_social_slack, "Slack", "slack://user?team=exampleteam&auxiliaryId=${userProfile.publicSlackHandle}"))
        }
        return links
    }

    private fun openUrl(url: String?) {
        // Null, empty or whitespace-only URLs are ignored, and no intent is started for them.
        if (!url.isNullOrBlank()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
    }

    override fun onSocialMediaClick(navItem: NavigationItem) {
        openUrl(navItem.url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        val TAG: String = SocialMediaBottomSheet::class.java.name

        /**
         * The profile travels as JSON in the arguments, so the framework can recreate the sheet.
         */
        @JvmStatic
        fun newInstance(userProfile: UserProfile) = SocialMediaBottomSheet().apply {
            arguments = Bundle().apply { putString("user_profile", Gson().toJson(userProfile)) }
        }
    }
}
