// Stand-in for AMap's MarkerOptions: what a new marker shows, and where.
package com.amap.api.maps.model

class MarkerOptions {

    internal var position: LatLng? = null
    internal var icon: BitmapDescriptor? = null
    internal var snippet: String? = null

    fun position(position: LatLng): MarkerOptions {
        this.position = position
        return this
    }

    fun icon(icon: BitmapDescriptor?): MarkerOptions {
        this.icon = icon
        return this
    }

    fun snippet(snippet: String?): MarkerOptions {
        this.snippet = snippet
        return this
    }
}
