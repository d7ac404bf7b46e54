package com.normedex.mock

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * The status list under the map: one row a line, in the order they were appended.
 */
class ResultAdapter : BaseAdapter() {

    private val lines = mutableListOf<String>()

    fun append(line: String) {
        lines.add(line)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return lines.size
    }

    override fun getItem(position: Int): Any {
        return lines[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val textView = convertView as? TextView ?: TextView(parent.context)
        textView.text = lines[position]
        return textView
    }
}
