// Stand-in for AMap's CameraPosition: where the map's centre is and at which zoom.
package com.amap.api.maps.model

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
