package com.normedex.mock.view.main

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock

/**
 * Feeds one point to the GPS and network test providers, once a second, until it is stopped.
 * The point comes in the extra "key" as "lng&lat" (WGS-84). Each refresh is reported to handler.
 */
class MockLocationService : Service() {

    companion object {
        // MainActivity's handler, which adds a line to the status list for each message.
        var handler: Handler? = null
        private const val CHANNEL_ID = "mock_location"
    }

    private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    private val loopHandler = Handler(Looper.getMainLooper())
    private lateinit var locationManager: LocationManager
    private var lat = 0.0
    private var lng = 0.0

    private val refresh = object : Runnable {
        override fun run() {
            try {
                providers.forEach { provider ->
                    val location = Location(provider)
                    location.latitude = lat
                    location.longitude = lng
                    location.accuracy = 1f
                    location.time = System.currentTimeMillis()
                    location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    locationManager.setTestProviderLocation(provider, location)
                }
            } catch (e: Exception) {
                // The app removed the providers or lost the mock-location right: nothing left to feed.
                stopSelf()
                return
            }
            handler?.sendEmptyMessage(0)
            loopHandler.postDelayed(this, 1000)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(1, createNotification())
        val lngLat = intent?.getStringExtra("key")?.split("&")
        if (lngLat != null && lngLat.size == 2) {
            lng = lngLat[0].toDouble()
            lat = lngLat[1].toDouble()
        }
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        providers.forEach { provider ->
            locationManager.addTestProvider(provider, false, false, false, false, true, true, true,
                Criteria.POWER_LOW, Criteria.ACCURACY_FINE)
            locationManager.setTestProviderEnabled(provider, true)
        }
        loopHandler.removeCallbacks(refresh)
        loopHandler.post(refresh)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        loopHandler.removeCallbacks(refresh)
        stopForeground(true)
        super.onDestroy()
    }

    private fun createNotification(): Notification {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "模拟位置", NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(this, CHANNEL_ID)
        } else {
            Notification.Builder(this)
        }
        return builder.setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("正在模拟位置")
            .build()
    }
}
