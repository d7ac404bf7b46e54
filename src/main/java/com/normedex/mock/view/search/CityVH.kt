/*
 * Shows one suggested-city row, with the city name and a description built from the city name and
 * the keyword. Taps are forwarded to a callback that the adapter installs when it creates the
 * holder.
 */
package com.normedex.mock.view.search

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normedex.mock.R

class CityVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var vm: SearchVM? = null
    private var cityClick: ((SearchVM) -> Unit)? = null

    fun getCityClick(): ((SearchVM) -> Unit)? {
        return cityClick
    }

    fun setCityClick(cityClick: ((SearchVM) -> Unit)?) {
        this.cityClick = cityClick
    }

    fun setData(vm: SearchVM?) {
        this.vm = vm
        itemView.findViewById<TextView>(R.id.tv_city_name).text = vm?.city?.cityName
        itemView.findViewById<TextView>(R.id.tv_city_desc).text = "在${vm?.city?.cityName}内搜索“${vm?.keyword}”"

        // The listener reads cityClick only when tapped, so a callback set after binding is still
        // the one used.
        itemView.setOnClickListener { cityClick?.invoke(vm!!) }
    }
}
