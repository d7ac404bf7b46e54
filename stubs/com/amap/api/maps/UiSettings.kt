// Stand-in for AMap's UiSettings: the stand-in map has no rotation, tilt, scale bar or compass,
// so these settings change nothing.
package com.amap.api.maps

class UiSettings {

    fun setRotateGesturesEnabled(enabled: Boolean) {}

    fun setTiltGesturesEnabled(enabled: Boolean) {}

    fun setScaleControlsEnabled(enabled: Boolean) {}

    fun setCompassEnabled(enabled: Boolean) {}
}
