package com.normedex.mock

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stub.leancloud.LeanCloudServer
import java.io.File
import java.time.Duration

/**
 * The start command (README), not a test: Robolectric makes the application from the manifest;
 * this launches the launcher activity from the launch intent, lets the app's timers run, follows
 * each screen that the app opens and prints its name and texts, with a picture in target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val screens = File("target/screens").apply { mkdirs() }
        var count = 0
        while (intent != null && count < 10) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // the app's own timers (the splash waits two seconds) run in real time
            val end = System.currentTimeMillis() + 4000
            var next: Intent? = null
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
                next = shadowOf(activity).peekNextStartedActivity()
            }
            count++
            println("== screen $count: ${type.simpleName}")
            texts(activity.window.decorView).filter { it.isNotBlank() }.forEach { println("   $it") }
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(screens, "$count-${type.simpleName}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}
