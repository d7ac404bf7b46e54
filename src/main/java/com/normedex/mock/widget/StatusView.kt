/*
 * The view is built hidden, with a centred spinner on a 20% black backdrop (alpha 0x33). attach
 * adds it over the activity's content at full size. showLoading and hideAll only switch its
 * visibility.
 */
package com.normedex.mock.widget

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

// A loading layer over a screen's content that takes its taps while it shows.
class StatusView(activity: Activity) : FrameLayout(activity) {

    init {
        addView(ProgressBar(activity), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setBackgroundColor(0x33000000)
        // Because it is clickable, it consumes touches, so the views beneath it get none while it
        // shows.
        isClickable = true
        visibility = View.GONE
    }

    fun attach(activity: Activity) {
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun showLoading() {
        visibility = View.VISIBLE
    }

    fun hideAll() {
        visibility = View.GONE
    }
}
