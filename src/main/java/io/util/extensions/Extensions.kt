/*
 * Wraps Toast and visibility calls as extension functions. The paired names visible/show and
 * gone/hide do the same thing. toast uses a short duration, while showError and showInfo use a
 * long one.
 */
package io.util.extensions

import android.content.Context
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

/**
 * Small view and context helpers shared by the screens and repositories.
 */
fun Context.toast(text: CharSequence) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun Context.toast(resId: Int) = Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()

/**
 * A fragment with no activity, e.g. after detaching, shows nothing, and the call returns null.
 */
fun Fragment.toast(text: CharSequence) = activity?.toast(text)

fun Context.showError(resId: Int) = Toast.makeText(this, resId, Toast.LENGTH_LONG).show()

fun Context.showInfo(text: CharSequence) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

fun View.show() {
    visibility = View.VISIBLE
}

fun View.visible() = show()

/**
 * GONE rather than INVISIBLE, so the view also gives up its space in the layout.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.gone() = hide()

/**
 * Inflates the layout with this group as parent, without attaching it.
 */
fun ViewGroup.inflate(layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, this, false)
