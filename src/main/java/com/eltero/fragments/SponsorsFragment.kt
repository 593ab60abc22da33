/*
 * Hosts a pager of sponsor categories. On creation it logs a content-view event named "Sponsors"
 * with Answers. Once the activity is created, it fetches the sponsor map and hands it to
 * CategoryPagerAdapter along with the child fragment manager. The progress bar is hidden after
 * success or error. Each callback checks the view or context first, so a result arriving after the
 * view is gone changes nothing.
 */
package com.eltero.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.Answers
import com.eltero.AppResourceIds
import com.eltero.callbacks.Callback
import com.eltero.camper.R
import com.eltero.data.SponsorsRepository
import com.eltero.model.Sponsor
import com.eltero.navigation.CategoryPagerAdapter
import io.util.extensions.gone
import io.util.extensions.inflate
import io.util.extensions.toast

class SponsorsFragment : Fragment() {


    companion object Factory {
        private val TAG = SponsorsFragment::class.java.name

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Answers.getInstance().logContentView(ContentViewEvent()
                .putContentName("Sponsors"));
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.inflate(R.layout.fragment_sponsors)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val sponsorRepo = SponsorsRepository.getOrCreate()

        // Runs in onActivityCreated, so the fetch happens once each time the fragment's view and
        // activity are set up.
        sponsorRepo.fetchSponsors(context!!, object: Callback<Map<String, List<Sponsor>>> {
            override fun onSuccess(data : Map<String, List<Sponsor>>) {
                Log.d(javaClass.name, "Retrieved Sponsors: ${data}")
                view?.let {
                    val pager = view!!.findViewById<ViewPager>(AppResourceIds.ViewIds.sponsors)
                    // The progress bar is hidden only when the pager exists and an activity is
                    // attached; otherwise it stays visible.
                    if(pager != null) {
                        activity?.let {
                            // Passes childFragmentManager so fragments added through the adapter
                            // belong to this fragment rather than to the activity.
                            pager.adapter = CategoryPagerAdapter(childFragmentManager, data)
                            val progressBar = view?.findViewById<ProgressBar>(AppResourceIds.ViewIds.progress_bar)
                            progressBar?.gone()
                        }
                    }
                }
            }

            override fun onError(error: String) {
                // The toast and progress-bar hiding happen only while a context is attached; when
                // detached, the error is dropped silently.
                context?.let {
                        context?.toast(R.string.generic_error)
                    val progressBar = view?.findViewById<ProgressBar>(AppResourceIds.ViewIds.progress_bar)
                    progressBar?.gone()

                }
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
