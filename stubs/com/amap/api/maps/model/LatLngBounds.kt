// Stand-in for AMap's LatLngBounds: the smallest box holding the points included.
package com.amap.api.maps.model

class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng): Builder {
            points.add(point)
            return this
        }

        fun build() = LatLngBounds(
            LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
            LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
        )
    }
}
