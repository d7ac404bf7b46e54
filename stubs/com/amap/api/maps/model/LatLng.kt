// Stand-in for AMap's LatLng: a point in the map's (GCJ-02) coordinates.
package com.amap.api.maps.model

class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
