/*
 * Shows one point-of-interest row with its title and snippet. When the row is tapped, the bound
 * SearchVM is passed to a callback.
 */
package com.normedex.mock.view.search

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normedex.mock.R

class PoiVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var vm: SearchVM? = null
    private var poiClick: ((SearchVM) -> Unit)? = null


    fun getPoiClick(): ((SearchVM) -> Unit)? {
        return poiClick
    }

    fun setPoiClick(poiClick: ((SearchVM) -> Unit)?) {
        this.poiClick = poiClick
    }

    fun setData(vm: SearchVM?) {
        // Kept so the holder's current item can be read after binding; each rebind replaces it.
        this.vm = vm
        itemView.findViewById<TextView>(R.id.tv_poi_name).text = vm?.poi?.title
        itemView.findViewById<TextView>(R.id.tv_poi_address).text = vm?.poi?.snippet

        itemView.setOnClickListener { poiClick?.invoke(vm!!) }
    }
}
