// Stand-in for AMap's MapView (its native renderer can't run here): a plain view that draws each
// marker's icon where it stands, moves the camera when dragged and reports taps on markers.
package com.amap.api.maps

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val map = AMap(this)
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    init {
        setWillNotDraw(false)
        setBackgroundColor(0xFFEDEAE2.toInt())
    }

    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        map.onViewSized()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        map.markers.forEach { it.draw(canvas) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                if (dragging || Math.hypot((event.x - lastX).toDouble(), (event.y - lastY).toDouble()) > slop) {
                    dragging = true
                    map.dragBy(lastX - event.x, lastY - event.y)
                    lastX = event.x
                    lastY = event.y
                }
            }
            MotionEvent.ACTION_UP -> if (dragging) map.dragEnded() else map.tap(event.x, event.y)
        }
        return true
    }
}
