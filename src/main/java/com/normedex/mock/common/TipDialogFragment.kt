/*
 * Shows the shared dialog layout as a plain message with a confirm button. The title, message and
 * button text are copied from fields that must be set before onCreateView runs. Confirm runs
 * confirmClickFun, if one is set, and then dismisses; cancel only dismisses.
 */
package com.normedex.mock.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.normedex.mock.R

class TipDialogFragment : DialogFragment() {

    var title: String? = null
    var des: String? = null
    var confirmText: String? = null
    var confirmClickFun: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The common dialog without its input.
        val rootView = inflater.inflate(R.layout.common_dialog_fragment, container, false)
        // GONE rather than INVISIBLE, so the hidden field takes no space either.
        rootView.findViewById<View>(R.id.edt_input).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.tv_title).text = title
        rootView.findViewById<TextView>(R.id.tv_des).text = des
        rootView.findViewById<TextView>(R.id.tv_confirm).text = confirmText
        rootView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        rootView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // With no callback set, confirm simply dismisses.
            confirmClickFun?.invoke()
            dismiss()
        }
        return rootView
    }
}
