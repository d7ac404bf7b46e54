/*
 * Walks the app starting from its launch intent. It builds each started activity and lets it run
 * until it starts another or the wait times out. For each screen it prints the visible texts and
 * saves a PNG of the window. It then follows the next started activity until there is none.
 */
package com.normedex.mock

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The start command (README), not a test: follows each screen from the launcher on.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val screens = File("target/screens").apply { mkdirs() }
        var count = 0
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // runCatching swallows the timeout, so a screen that starts nothing is still printed
            // and drawn, and then ends the loop.
            runCatching { idleUntil("the next screen") { shadowOf(activity).peekNextStartedActivity() != null } }
            println("== screen ${++count}: ${type.simpleName}\n   " + texts(activity.window.decorView).joinToString("\n   "))
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Files are named in visit order from 1, as N-ClassName.png.
            File(screens, "$count-${type.simpleName}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}
