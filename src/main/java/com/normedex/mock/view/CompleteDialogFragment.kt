/*
 * A dialog with two buttons: cancel only dismisses it, while go opens MainActivity from the
 * hosting activity and then dismisses the dialog.
 */
package com.normedex.mock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.normedex.mock.R
import com.normedex.mock.util.ActivityLaunchUtils
import com.normedex.mock.view.main.MainActivity

class CompleteDialogFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView  = inflater.inflate(R.layout.complete_dialog_fragment, container, false)

        rootView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        rootView.findViewById<TextView>(R.id.tv_go).setOnClickListener {
            // The activity is read when the button is clicked, so it is whichever activity the
            // fragment is attached to at that moment.
            ActivityLaunchUtils.launch(activity,MainActivity::class.java)
            dismiss()
        }

        return  rootView
    }
}
