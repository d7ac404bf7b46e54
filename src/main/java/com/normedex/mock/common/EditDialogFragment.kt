/*
 * Shows a titled dialog with one text field and passes the typed text to a callback. onCreateView
 * copies title and des once, so set them and editResultFun before the dialog's view is created.
 * Cancel only dismisses the dialog.
 */
package com.normedex.mock.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.normedex.mock.R
import com.normedex.mock.util.StringUtils
import com.normedex.mock.util.ToastUitls

class EditDialogFragment : DialogFragment() {

    var title: String? = null
    var des: String? = null
    var editResultFun: ((String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.common_dialog_fragment, container, false)
        rootView.findViewById<TextView>(R.id.tv_title).text = title
        rootView.findViewById<TextView>(R.id.tv_des).text = des
        rootView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        rootView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val value = rootView.findViewById<EditText>(R.id.edt_input).text.toString()
            // Empty input keeps the dialog open and shows a toast. Only zero length counts as
            // empty, so a field of spaces is accepted.
            if (StringUtils.isEmpty(value)) {
                ToastUitls.show("请输入内容")
                return@setOnClickListener
            }
            editResultFun?.invoke(value)
            dismiss()
        }
        return rootView
    }
}
