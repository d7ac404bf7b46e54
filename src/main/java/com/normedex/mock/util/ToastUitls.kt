/*
 * Shows a short toast of the given text, using the MkApplication instance as its context.
 */
package com.normedex.mock.util

import android.widget.Toast
import com.normedex.mock.app.MkApplication

object ToastUitls {

    fun show(msg: String) {

        Toast.makeText(MkApplication.instance,msg,Toast.LENGTH_SHORT).show()

    }
}
