/*
 * Warning dialog offering three choices: dismiss, open the setup guide (launched with false), or
 * run anyway. Running anyway needs a second confirmation, after which it invokes forceRun,
 * supplied by the host.
 */
package com.normedex.mock.view

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.normedex.mock.R

import kotlinx.android.synthetic.main.warn_dialog_fragment.view.*

class WarnDialogFragment : DialogFragment() {

    // Set by the host before showing; if it is null, confirming only dismisses the dialog.
    var forceRun: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.warn_dialog_fragment, container, false)
        rootView.tv_cancel.setOnClickListener {
            dismiss()
        }
        rootView.tv_go.setOnClickListener {
            // activity!! throws if the fragment is not attached when the button is tapped.
            PrepareGuideActivity.launch(activity!!, false)
            dismiss()
        }
        rootView.layout_force_mock.setOnClickListener {
            AlertDialog.Builder(context)
                .setTitle("再次确认")
                .setMessage(
                    "若未按要求设置，直接模拟可能导致应用闪退。请确认是否需要直接模拟?"
                )
                .setPositiveButton("继续模拟") { _, _ ->
                    forceRun?.invoke()
                    dismiss()
                }
                .setNegativeButton("取消", null).create().show()
        }
        return rootView
    }

}
