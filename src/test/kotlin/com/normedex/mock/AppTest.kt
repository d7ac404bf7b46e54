package com.normedex.mock

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import com.normedex.mock.view.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.leancloud.LeanCloudServer

/**
 * Base of the screen tests: the app as the manifest makes it, with the cloud stand-in running on
 * the port that the app's setting names, emptied before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: Application get() = RuntimeEnvironment.getApplication()
    val serverPort: Int get() = Uri.parse(app.getString(R.string.leancloud_server_url)).port

    @Before
    fun startServer() {
        LeanCloudServer.start(serverPort)
        LeanCloudServer.clear()
    }

    // Runs the main looper until the condition holds; cloud answers and Rx timers arrive from
    // other threads meanwhile.
    fun idleUntil(what: String, timeoutMillis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for: $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Also lets ButterKnife take the next click: it ignores clicks until the main looper has run.
    @After
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    // The guide's three steps done: permission, USB debugging, this app as mock-location app.
    fun prepareAll() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        setMockLocationApp(AppOpsManager.MODE_ALLOWED)
    }

    // MODE_ALLOWED once the user picks this app as mock-location app; a phone starts with MODE_ERRORED.
    fun setMockLocationApp(mode: Int) {
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.packageName, mode)
    }

    // The intent that MainActivity.launch makes to open the map at that point and zoom.
    fun assertOpensMap(intent: Intent, lat: Double, lng: Double, zoom: Float, tolerance: Double = 0.0) {
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(lat, intent.getDoubleExtra("lat", 0.0), tolerance)
        assertEquals(lng, intent.getDoubleExtra("lng", 0.0), tolerance)
        assertEquals(zoom, intent.getFloatExtra("zoom", 0f))
    }

    // The texts a user sees, top to bottom.
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
