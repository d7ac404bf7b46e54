// Stand-in for AMap's map SDK (its native renderer can't run here): a plain view that draws the
// markers, moves the camera when dragged and reports marker taps; the camera in Web Mercator.
package com.amap.api.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val map = AMap(this)
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    init {
        setWillNotDraw(false)
        setBackgroundColor(0xFFEDEAE2.toInt())
    }

    /**
     * The lifecycle calls do nothing in this stub, while the real MapView needs onCreate and the
     * other lifecycle calls passed on to set up and release its map.
     */
    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}

    fun onSaveInstanceState(outState: Bundle) {}

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        map.onViewSized()
    }

    override fun onDraw(canvas: Canvas) {
        map.markers.forEach { it.draw(canvas) }
    }

    /**
     * Only one-finger drags and taps are handled in this stub, while the real map also zooms by
     * pinch and, unless turned off, rotates and tilts by gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> dragging = false
            MotionEvent.ACTION_MOVE -> {
                dragging = true
                map.dragBy(lastX - event.x, lastY - event.y)
            }
            MotionEvent.ACTION_UP -> if (dragging) map.dragEnded() else map.tap(event.x, event.y)
        }
        lastX = event.x
        lastY = event.y
        return true
    }
}

class AMap(private val view: MapView) {

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition?)
        fun onCameraChangeFinish(position: CameraPosition?)
    }

    val uiSettings = UiSettings()
    val projection = Projection(view, this)
    var cameraPosition = CameraPosition(LatLng(39.908823, 116.39747), 10f)
        private set
    internal val markers = mutableListOf<Marker>()
    private var markerClickListener: OnMarkerClickListener? = null
    private var cameraChangeListener: OnCameraChangeListener? = null
    // A move that needs the view's size waits until the view has one.
    private var pendingUpdate: CameraUpdate? = null

    fun moveCamera(update: CameraUpdate) {
        if (update.needsSize && view.width == 0) {
            pendingUpdate = update
            return
        }
        moveTo(update.apply(cameraPosition, view.width, view.height))
        cameraChangeListener?.onCameraChangeFinish(cameraPosition)
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(this, options)
        markers.add(marker)
        view.invalidate()
        return marker
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraChangeListener = listener
    }

    internal fun removeMarker(marker: Marker) {
        markers.remove(marker)
        view.invalidate()
    }

    // The first size shows the map: the camera settles.
    internal fun onViewSized() {
        moveCamera(pendingUpdate ?: CameraUpdate(false) { position, _, _ -> position })
        pendingUpdate = null
    }

    internal fun dragBy(dx: Float, dy: Float) {
        val centre = Point(view.width / 2 + dx.toInt(), view.height / 2 + dy.toInt())
        moveTo(CameraPosition(projection.fromScreenLocation(centre), cameraPosition.zoom))
    }

    internal fun dragEnded() {
        cameraChangeListener?.onCameraChangeFinish(cameraPosition)
    }

    // The topmost marker gets the tap.
    internal fun tap(x: Float, y: Float) {
        markers.lastOrNull { it.bounds().contains(x, y) }?.let { markerClickListener?.onMarkerClick(it) }
    }

    private fun moveTo(position: CameraPosition) {
        cameraPosition = position
        cameraChangeListener?.onCameraChange(position)
        view.invalidate()
    }
}

// No rotation, tilt, scale bar or compass here.
class UiSettings {
    fun setRotateGesturesEnabled(enabled: Boolean) {}
    fun setTiltGesturesEnabled(enabled: Boolean) {}
    fun setScaleControlsEnabled(enabled: Boolean) {}
    fun setCompassEnabled(enabled: Boolean) {}
}

class CameraUpdate internal constructor(
    internal val needsSize: Boolean,
    internal val apply: (position: CameraPosition, width: Int, height: Int) -> CameraPosition
)

object CameraUpdateFactory {

    fun changeLatLng(latLng: LatLng) = CameraUpdate(false) { position, _, _ -> CameraPosition(latLng, position.zoom) }

    fun zoomTo(zoom: Float) = CameraUpdate(false) { position, _, _ -> CameraPosition(position.target, zoom) }

    // The largest zoom that fits the bounds inside the padding.
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(true) { _, width, height ->
        val west = Mercator.x(bounds.southwest, 1.0)
        val east = Mercator.x(bounds.northeast, 1.0)
        val north = Mercator.y(bounds.northeast, 1.0)
        val south = Mercator.y(bounds.southwest, 1.0)
        val scale = Math.min((width - 2.0 * padding) / (east - west), (height - 2.0 * padding) / (south - north))
        val zoom = Math.log(scale / 256) / Math.log(2.0)
        CameraPosition(Mercator.latLng((west + east) / 2, (north + south) / 2, 1.0), zoom.toFloat())
    }
}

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

// The world is scale pixels wide: 256 at zoom 0.
internal object Mercator {

    fun scale(zoom: Float) = 256.0 * Math.pow(2.0, zoom.toDouble())

    fun x(latLng: LatLng, scale: Double) = (latLng.longitude + 180.0) / 360.0 * scale

    fun y(latLng: LatLng, scale: Double): Double {
        val sin = Math.sin(Math.toRadians(latLng.latitude))
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale
    }

    fun latLng(x: Double, y: Double, scale: Double) =
        LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale)))), x / scale * 360.0 - 180.0)
}
