package com.normedex.mock

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.normedex.mock.view.PrepareGuideActivity
import com.normedex.mock.view.SplashActivity
import com.normedex.mock.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.leancloud.LeanCloudServer

class SplashActivityTest : AppTest() {

    private fun nextScreenAfterSplash(): String {
        val splash = start(SplashActivity::class.java)
        assertEquals("版本号: 1.0.0", splash.findViewById<TextView>(R.id.tv_version).text.toString())
        idleUntil("splash finishes") { splash.isFinishing }
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun withoutUpdateGoesToTheGuideOnceThenToTheMap() {
        LeanCloudServer.put("VersionInfo", mapOf("enable" to true, "versionName" to "1.0.0"), null)
        LeanCloudServer.put("VersionInfo", mapOf("enable" to false, "versionName" to "9.0.0"), null)
        assertEquals(PrepareGuideActivity::class.java.name, nextScreenAfterSplash())
        assertEquals(MainActivity::class.java.name, nextScreenAfterSplash())
    }

    @Test
    fun setupDoneGoesToTheMap() {
        prepareAll()
        assertEquals(MainActivity::class.java.name, nextScreenAfterSplash())
    }

    @Test
    fun failedQueryStillGoesOn() {
        LeanCloudServer.stop()
        try {
            assertEquals(PrepareGuideActivity::class.java.name, nextScreenAfterSplash())
        } finally {
            LeanCloudServer.start(serverPort)
        }
    }

    @Test
    fun newerEnabledVersionOffersTheUpdate() {
        LeanCloudServer.put("VersionInfo", mapOf("enable" to true, "versionName" to "1.10.0", "updateTitle" to "发现新版本",
            "updateContent" to "修复问题", "updateWebPageUrl" to "https://example.com/app"), null)
        val splash = start(SplashActivity::class.java)
        idleUntil("update dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("修复问题", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val web = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://example.com/app", web.dataString)
        assertTrue(dialog.isShowing)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil("splash finishes") { splash.isFinishing }
        assertEquals(PrepareGuideActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
