// Stand-in for AMap's BitmapDescriptor: the picture a marker shows.
package com.amap.api.maps.model

import android.graphics.Bitmap

class BitmapDescriptor(val bitmap: Bitmap)
