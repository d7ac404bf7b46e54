// Stand-in for AMap's map model classes.
package com.amap.api.maps.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.amap.api.maps.AMap

class LatLng(val latitude: Double, val longitude: Double)

class CameraPosition(val target: LatLng, val zoom: Float)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    companion object {
        fun builder() = Builder()
    }

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng) = apply { points.add(point) }

        fun build() = LatLngBounds(
            LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
            LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
        )
    }
}

class BitmapDescriptor(val bitmap: Bitmap)

object BitmapDescriptorFactory {

    fun fromView(view: View?): BitmapDescriptor? {
        view ?: return null
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(unspecified, unspecified)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(Math.max(1, view.measuredWidth), Math.max(1, view.measuredHeight), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return BitmapDescriptor(bitmap)
    }
}

class MarkerOptions {
    internal var position: LatLng? = null
    internal var icon: BitmapDescriptor? = null
    internal var snippet: String? = null

    fun position(position: LatLng) = apply { this.position = position }

    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }

    fun snippet(snippet: String?) = apply { this.snippet = snippet }
}

// The icon (or a red dot) stands on the point, the snippet above it once shown.
class Marker internal constructor(private val map: AMap, options: MarkerOptions) {

    val position = options.position!!
    val snippet = options.snippet
    private val icon = options.icon?.bitmap
    private var infoWindowShown = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun remove() = map.removeMarker(this)

    /**
     * This only sets a flag, so draw writes the snippet as plain text; the real SDK opens an info
     * window view over the marker.
     */
    fun showInfoWindow() {
        infoWindowShown = true
    }

    internal fun bounds(): RectF {
        val point = map.projection.toScreenLocation(position)
        val width = icon?.width ?: 24
        val height = icon?.height ?: 24
        return RectF(point.x - width / 2f, point.y - height.toFloat(), point.x + width / 2f, point.y.toFloat())
    }

    internal fun draw(canvas: Canvas) {
        val bounds = bounds()
        if (icon != null) {
            canvas.drawBitmap(icon, bounds.left, bounds.top, null)
        } else {
            paint.color = Color.RED
            canvas.drawOval(bounds, paint)
        }
        if (infoWindowShown && snippet != null) {
            canvas.drawText(snippet, bounds.left, bounds.top, paint)
        }
    }
}
