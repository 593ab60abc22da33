/*
 * Shows the sponsors of one level, named by the "level" argument that newInstance puts in the
 * bundle. onCreate reads that argument. Each onStart fetches the full sponsor map from the
 * repository and, while the view exists, fills the RecyclerView with the list stored under that
 * level. Tapping a sponsor link opens the URL in whatever app handles it.
 */
package com.eltero.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.eltero.callbacks.Callback
import com.eltero.camper.R
import com.eltero.data.SponsorsRepository
import com.eltero.model.Sponsor
import com.eltero.navigation.SponsorAdapter
import io.util.extensions.inflate
import io.util.extensions.toast

class SponsorLevelFragment : Fragment(), SponsorAdapter.SponsorClickListener {

    private var level:String?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(arguments != null) {
            level = arguments!!.getString("level")
            // A missing or empty level only triggers a toast; the fragment keeps running.
            if(level.isNullOrEmpty()) {
                activity?.toast("Error getting Sponsor Info")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.inflate(R.layout.fragment_sponsor_level)
    }

    override fun onStart() {
        super.onStart()
        val sponsorsRepo = SponsorsRepository.getOrCreate()
        // Runs on every onStart, so returning to the fragment refetches and rebuilds the adapter.
        sponsorsRepo.fetchSponsors(context!!, object: Callback<Map<String, List<Sponsor>>>{

            override fun onSuccess(data: Map<String, List<Sponsor>>) {
                view?.let {
                    val sponsorList = view!!.findViewById<RecyclerView>(R.id.sponsor_list)
                    // An empty level stops before the list is set up; level!! throws if no
                    // arguments set level at all.
                    if(level!!.isEmpty()) {return}
                    sponsorList.setHasFixedSize(true)
                    sponsorList.layoutManager = LinearLayoutManager(context)
                    Log.d(javaClass.name, "Sponsor Level: $level")
                    // Requires the map to contain this level; a missing key makes !! throw.
                    sponsorList.adapter = SponsorAdapter(data[level!!]!!, this@SponsorLevelFragment)
                }
            }

            override fun onError(error: String) {
                activity?.toast(R.string.generic_error)
            }
        })
    }



    companion object Factory {
        private val TAG = SponsorLevelFragment::class.java.simpleName

        fun newInstance(sponsorLevel: String) : SponsorLevelFragment {
            val frag = SponsorLevelFragment()
            val args = Bundle()
            args.putString("level", sponsorLevel)
            frag.arguments = args
            return frag
        }
    }

    override fun onLinkClick(url: String) {
        // ACTION_VIEW with the parsed URI lets the system choose the app that opens the link.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
