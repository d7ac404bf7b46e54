// Stand-in for AMap's CameraUpdate: how a camera move turns the current position, for a view of
// the given size, into the new one.
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition

class CameraUpdate internal constructor(
    internal val needsSize: Boolean,
    internal val apply: (position: CameraPosition, width: Int, height: Int) -> CameraPosition
)
