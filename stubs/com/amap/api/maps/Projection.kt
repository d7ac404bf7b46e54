// Stand-in for AMap's Projection: screen pixels <-> latitude/longitude in Web Mercator, from the
// camera and the map view's size (256 pixels for the world at zoom 0).
package com.amap.api.maps

import android.graphics.Point
import com.amap.api.maps.model.LatLng

class Projection(private val view: MapView, private val map: AMap) {

    fun fromScreenLocation(point: Point): LatLng {
        val camera = map.cameraPosition
        val scale = Mercator.scale(camera.zoom)
        val x = Mercator.x(camera.target, scale) + point.x - view.width / 2.0
        val y = Mercator.y(camera.target, scale) + point.y - view.height / 2.0
        return Mercator.latLng(x, y, scale)
    }

    fun toScreenLocation(latLng: LatLng): Point {
        val camera = map.cameraPosition
        val scale = Mercator.scale(camera.zoom)
        val x = Mercator.x(latLng, scale) - Mercator.x(camera.target, scale) + view.width / 2.0
        val y = Mercator.y(latLng, scale) - Mercator.y(camera.target, scale) + view.height / 2.0
        return Point(Math.round(x).toInt(), Math.round(y).toInt())
    }
}

internal object Mercator {

    fun scale(zoom: Float): Double = 256.0 * Math.pow(2.0, zoom.toDouble())

    fun x(latLng: LatLng, scale: Double): Double = (latLng.longitude + 180.0) / 360.0 * scale

    fun y(latLng: LatLng, scale: Double): Double {
        val sin = Math.sin(Math.toRadians(latLng.latitude))
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale
    }

    fun latLng(x: Double, y: Double, scale: Double): LatLng {
        val lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale))))
        return LatLng(lat, x / scale * 360.0 - 180.0)
    }
}
