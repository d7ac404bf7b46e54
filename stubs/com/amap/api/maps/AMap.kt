// Stand-in for AMap's map object (its native renderer can't run here): keeps the camera, the
// markers and the listeners that the app sets, and tells the listeners when the camera moves.
package com.amap.api.maps

import android.graphics.Point
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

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
    // An update that needs the view's size waits until the view has one.
    private var pendingUpdate: CameraUpdate? = null

    fun moveCamera(update: CameraUpdate) {
        if (update.needsSize && (view.width == 0 || view.height == 0)) {
            pendingUpdate = update
            return
        }
        cameraPosition = update.apply(cameraPosition, view.width, view.height)
        cameraChangeListener?.onCameraChange(cameraPosition)
        cameraChangeListener?.onCameraChangeFinish(cameraPosition)
        view.invalidate()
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

    // The first size the view gets shows the map: the camera settles where it was sent.
    internal fun onViewSized() {
        moveCamera(pendingUpdate ?: CameraUpdate(false) { position, _, _ -> position })
        pendingUpdate = null
    }

    internal fun dragBy(dx: Float, dy: Float) {
        val center = Point(view.width / 2 + dx.toInt(), view.height / 2 + dy.toInt())
        cameraPosition = CameraPosition(projection.fromScreenLocation(center), cameraPosition.zoom)
        cameraChangeListener?.onCameraChange(cameraPosition)
        view.invalidate()
    }

    internal fun dragEnded() {
        cameraChangeListener?.onCameraChangeFinish(cameraPosition)
    }

    // The marker drawn last is on top, so it gets the tap.
    internal fun tap(x: Float, y: Float) {
        markers.lastOrNull { it.contains(x, y) }?.let { markerClickListener?.onMarkerClick(it) }
    }
}
