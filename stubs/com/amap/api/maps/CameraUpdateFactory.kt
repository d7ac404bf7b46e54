// Stand-in for AMap's CameraUpdateFactory: the camera moves the app asks for.
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds

object CameraUpdateFactory {

    @JvmStatic
    fun changeLatLng(latLng: LatLng) = CameraUpdate(false) { position, _, _ -> CameraPosition(latLng, position.zoom) }

    @JvmStatic
    fun zoomTo(zoom: Float) = CameraUpdate(false) { position, _, _ -> CameraPosition(position.target, zoom) }

    // The largest zoom at which the bounds fit inside the view less the padding on each side.
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(true) { _, width, height ->
        val scale0 = Mercator.scale(0f)
        val x1 = Mercator.x(bounds.southwest, scale0)
        val x2 = Mercator.x(bounds.northeast, scale0)
        val y1 = Mercator.y(bounds.northeast, scale0)
        val y2 = Mercator.y(bounds.southwest, scale0)
        val zoomX = Math.log((width - 2.0 * padding) / (x2 - x1)) / Math.log(2.0)
        val zoomY = Math.log((height - 2.0 * padding) / (y2 - y1)) / Math.log(2.0)
        CameraPosition(Mercator.latLng((x1 + x2) / 2, (y1 + y2) / 2, scale0), Math.min(zoomX, zoomY).toFloat())
    }
}
