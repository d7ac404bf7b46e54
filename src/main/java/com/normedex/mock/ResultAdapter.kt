package com.normedex.mock

import android.widget.ArrayAdapter

import com.normedex.mock.app.MkApplication

// The status list under the map: one row a line, in the order they came.
class ResultAdapter : ArrayAdapter<String>(MkApplication.instance!!, android.R.layout.simple_list_item_1) {

    fun append(line: String) = add(line)
}
