/*
 * Fills a row with the entry's name and with its latitude and longitude joined by a comma, looking
 * up the views on each bind.
 */
package com.normedex.mock.view.collect

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normedex.mock.R

class CollectVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun setData(model: CollectModel) {
        itemView.findViewById<TextView>(R.id.tv_collect_name).text = model.name
        itemView.findViewById<TextView>(R.id.tv_collect_latlng).text = model.lat + "," + model.lng
    }
}
