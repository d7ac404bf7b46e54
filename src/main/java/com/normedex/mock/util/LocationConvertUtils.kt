/*
 * Converts a point by subtracting an offset computed at that same point, in a single step, after a
 * box test that leaves points outside China's rough bounds unchanged. The method takes longitude
 * first but builds its result latitude first.
 */
package com.normedex.mock.util

import com.normedex.mock.MKLatLng

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

// GCJ-02 (the map's coordinates) to WGS-84 (GPS); outside China both agree.
object LocationConvertUtils {

    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    fun getGPSFromGCJ(lng: Double, lat: Double): MKLatLng {
        // The bounds are in degrees. Paris, at longitude 2.29, fails the first test and comes back
        // unchanged.
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return MKLatLng(lat, lng)
        }
        // The offsets are polynomials plus sine terms of the distance from 105E, 35N, and come out
        // in metres.
        val x = lng - 105.0
        val y = lat - 35.0
        val wave = (20 * sin(6 * x * PI) + 20 * sin(2 * x * PI)) * 2 / 3
        val dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x)) + wave +
            (20 * sin(y * PI) + 40 * sin(y / 3 * PI)) * 2 / 3 + (160 * sin(y / 12 * PI) + 320 * sin(y * PI / 30)) * 2 / 3
        val dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x)) + wave +
            (20 * sin(x * PI) + 40 * sin(x / 3 * PI)) * 2 / 3 + (150 * sin(x / 12 * PI) + 300 * sin(x / 30 * PI)) * 2 / 3
        // Dividing by the meridian and prime-vertical radii of curvature turns the metre offsets
        // into degrees. Tiananmen, for example, comes out at 39.9074, 116.3912.
        val radLat = lat / 180 * PI
        val magic = 1 - EE * sin(radLat) * sin(radLat)
        return MKLatLng(
            lat - dLat * 180 / (A * (1 - EE) / (magic * sqrt(magic)) * PI),
            lng - dLng * 180 / (A / sqrt(magic) * cos(radLat) * PI)
        )
    }
}
