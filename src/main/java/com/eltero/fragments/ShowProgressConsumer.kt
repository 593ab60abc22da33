/*
 * Shows the view's progress bar when a subscription starts, serving as a doOnSubscribe hook; a
 * null view or missing bar leaves the screen unchanged.
 */
package com.eltero.fragments

import android.view.View
import android.widget.ProgressBar
import com.eltero.AppResourceIds
import io.util.extensions.visible
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

class ShowProgressConsumer<T>(private val view: View?) : Consumer<Subscription>{

    override fun accept(t: Subscription?) {
        val progressBar = view?.findViewById<ProgressBar>(AppResourceIds.ViewIds.progress_bar)
        progressBar?.visible()
    }
}
