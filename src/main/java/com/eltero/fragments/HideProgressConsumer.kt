/*
 * Hides the view's progress bar whenever a value arrives, serving as a doOnNext hook; the value
 * itself is not used, and a null view or missing bar does nothing.
 */
package com.eltero.fragments

import android.view.View
import android.widget.ProgressBar
import com.eltero.AppResourceIds
import com.eltero.model.Speaker
import io.util.extensions.gone
import io.reactivex.functions.Consumer

class HideProgressConsumer<T>(private val view: View?): Consumer<Any>  {

    
    override fun accept(t: Any?) {
        hideProgress(t as List<Speaker>?)
        
    }
    
    private fun hideProgress(t: List<Speaker>?) {
        val progressBar = view?.findViewById<ProgressBar>(AppResourceIds.ViewIds.progress_bar)
        progressBar?.gone()
    }
}
