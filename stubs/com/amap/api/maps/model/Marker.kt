// Stand-in for AMap's Marker: an icon whose bottom centre stands on its point (a red dot when it
// has no icon), with its snippet written above it once its info window is shown.
package com.amap.api.maps.model

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.amap.api.maps.AMap

class Marker internal constructor(private val map: AMap, options: MarkerOptions) {

    val position: LatLng = options.position!!
    val snippet: String? = options.snippet
    private val icon = options.icon
    var isInfoWindowShown = false
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun remove() {
        map.removeMarker(this)
    }

    fun showInfoWindow() {
        isInfoWindowShown = true
    }

    internal fun bounds(): RectF {
        val point = map.projection.toScreenLocation(position)
        val width = icon?.bitmap?.width ?: 24
        val height = icon?.bitmap?.height ?: 24
        return RectF(point.x - width / 2f, point.y - height.toFloat(), point.x + width / 2f, point.y.toFloat())
    }

    internal fun contains(x: Float, y: Float) = bounds().contains(x, y)

    internal fun draw(canvas: Canvas) {
        val bounds = bounds()
        if (icon != null) {
            canvas.drawBitmap(icon.bitmap, bounds.left, bounds.top, null)
        } else {
            paint.color = Color.RED
            canvas.drawOval(bounds, paint)
        }
        if (isInfoWindowShown && snippet != null) {
            paint.color = Color.BLACK
            paint.textSize = 32f
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(snippet, bounds.centerX(), bounds.top - 8, paint)
        }
    }
}
