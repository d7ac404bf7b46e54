/*
 * Runs as a foreground service that registers GPS and network test providers. On the main looper
 * it then pushes one fixed point to both, once a second, until it is destroyed or a push throws.
 * Each start command can bring a new point and restarts the loop. After each successful push, the
 * handler in the shared companion field, if set, gets message 0.
 */
package com.normedex.mock.view.main

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

// Sets the point "lng&lat" (WGS-84) of extra "key" on the GPS and network test providers each second.
class MockLocationService : Service() {

    companion object {
        // MainActivity's, told of each refresh.
        var handler: Handler? = null
    }

    /**
     * Both providers receive the same point, so apps reading either one see it.
     */
    private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    private val loopHandler = Handler(Looper.getMainLooper())
    private lateinit var locationManager: LocationManager
    /**
     * Index 0 is longitude and index 1 latitude, parsed from a "116.39&39.90"-style extra. Without
     * any extra the loop pushes 0, 0.
     */
    private var lngLat = listOf(0.0, 0.0)

    private val refresh = object : Runnable {
        override fun run() {
            try {
                providers.forEach { provider ->
                    val location = Location(provider)
                    location.longitude = lngLat[0]
                    location.latitude = lngLat[1]
                    location.accuracy = 1f
                    location.time = System.currentTimeMillis()
                    // setTestProviderLocation rejects a location that lacks time and
                    // elapsed-realtime stamps, so both are set fresh on each pass.
                    location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    locationManager.setTestProviderLocation(provider, location)
                }
            } catch (e: Exception) {
                // The providers are gone.
                stopSelf()
                return
            }
            // Sent only after both providers have taken the point.
            handler?.sendEmptyMessage(0)
            loopHandler.postDelayed(this, 1000)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder("mock", NotificationManagerCompat.IMPORTANCE_LOW).setName("模拟位置").build()
        )
        // The channel has to exist before startForeground posts its notification on API 26 and up.
        startForeground(1, NotificationCompat.Builder(this, "mock")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation).setContentTitle("正在模拟位置").build())
        intent?.getStringExtra("key")?.let { key -> lngLat = key.split("&").map { it.toDouble() } }
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The test providers declare no network, satellite, cell or cost needs, and declare
        // support for altitude, speed and bearing.
        providers.forEach { provider ->
            locationManager.addTestProvider(provider, false, false, false, false, true, true, true,
                Criteria.POWER_LOW, Criteria.ACCURACY_FINE)
            locationManager.setTestProviderEnabled(provider, true)
        }
        // Removing the pending callback first stops a repeated start command from running two
        // loops at once.
        loopHandler.removeCallbacks(refresh)
        loopHandler.post(refresh)
        // The system will not restart the service after killing its process.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        loopHandler.removeCallbacks(refresh)
        super.onDestroy()
    }
}
