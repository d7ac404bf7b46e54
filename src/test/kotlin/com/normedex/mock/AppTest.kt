/*
 * Gives every Robolectric test a running, emptied LeanCloudServer on the port taken from the app's
 * server URL. It also provides helpers to wait on the main looper, to set up the three conditions
 * PrepareHelper checks, and to read or click views. Subclasses call prepare before steps that need
 * mocking, and wrap offline steps in withServerStopped.
 */
package com.normedex.mock

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.leancloud.LeanCloudServer
import java.time.Duration

// The app with the cloud stand-in, emptied, on the port its setting names.
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app get() = RuntimeEnvironment.getApplication()
    /**
     * The port comes from the same string resource MkApplication passes to AVOSCloud, so the app's
     * requests reach this server.
     */
    val serverPort get() = Uri.parse(app.getString(R.string.leancloud_server_url)).port

    @Before
    fun startServer() {
        LeanCloudServer.start(serverPort)
        // Clearing after each start gives every test an empty server, even when the server was
        // already running.
        LeanCloudServer.clear()
    }

    // Also lets ButterKnife take the next click.
    @After
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each round advances the looper clock 20 ms and also sleeps 20 ms of real time, so work on
     * other threads can finish. The check fails after 10 seconds of wall time.
     */
    fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for: $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        idle()
    }

    fun <T : Activity> start(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    fun withServerStopped(block: () -> Unit) {
        LeanCloudServer.stop()
        // The finally block restarts and empties the server even when the block throws, so later
        // steps run online.
        try {
            block()
        } finally {
            startServer()
        }
    }

    // The guide's three steps.
    fun prepare(mockLocationApp: Boolean = true) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // MODE_ERRORED makes PrepareHelper.isCanMock return false while the permission and
        // debugging checks still pass.
        val mode = if (mockLocationApp) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.packageName, mode)
    }

    fun texts(view: View): List<String> = when {
        // Invisible and gone subtrees contribute nothing. Texts come back in depth-first child
        // order.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Consumes the intent, so each call returns the next started screen. It throws if none was
     * started.
     */
    fun nextScreen(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className
}
