/*
 * Turns a PoiResult into a flat list of rows, with POIs first and suggested cities after, and
 * shows each row with its own view holder. Click callbacks set on the adapter are copied into
 * holders only when the holders are created, so they must be set before the list is first filled.
 */
package com.normedex.mock.view.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.services.poisearch.PoiResult
import com.normedex.mock.R
import com.normedex.mock.common.NullVH

class SearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rebuilt in full by setData; adapter positions index straight into it.
     */
    val dataList = mutableListOf<SearchVM>()
    var keyword : String? = null

    private var cityClick: ((SearchVM) -> Unit)? = null

    fun getCityClick(): ((SearchVM) -> Unit)? {
        return cityClick
    }

    fun setCityClick(cityClick: ((SearchVM) -> Unit)?) {
        this.cityClick = cityClick
    }

    private var poiClick: ((SearchVM) -> Unit)? = null

    fun getPoiClick(): ((SearchVM) -> Unit)? {
        return poiClick
    }

    fun setPoiClick(poiClick: ((SearchVM) -> Unit)?) {
        this.poiClick = poiClick
    }

    fun setData(result: PoiResult?, keyword: String?) {
        // A null result leaves the list empty, which is how callers clear it.
        dataList.clear()
        this.keyword = keyword
        result?.apply {
            pois?.forEach { poi ->
                val vm = SearchVM()
                vm.viewType = SearchTYPE.Poi
                vm.poi = poi
                dataList.add(vm)
            }
            searchSuggestionCitys?.forEach { city ->
                val vm = SearchVM()
                vm.viewType = SearchTYPE.City
                vm.city = city
                // Only city rows store the keyword, which CityVH shows in its description.
                vm.keyword = keyword
                dataList.add(vm)
            }
        }

        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The enum ordinal doubles as the view type, so onCreateViewHolder compares against
        // ordinals.
        return dataList[position].viewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == SearchTYPE.Poi.ordinal) {
            PoiVH(LayoutInflater.from(parent.context).inflate(R.layout.search_item_poi, parent, false)).apply {
                setPoiClick(poiClick)
            }
        } else if (viewType == SearchTYPE.City.ordinal) {
            CityVH(LayoutInflater.from(parent.context).inflate(R.layout.search_item_city, parent, false)).apply {
                setCityClick(cityClick)
            }
        } else {
            // Unknown types, such as Null, get an empty placeholder view.
            NullVH(View(parent.context))
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is PoiVH) {
            holder.setData(dataList[position])
        } else if (holder is CityVH) {
            holder.setData(dataList[position])
        }
    }
}
