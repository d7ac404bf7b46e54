package com.normedex.mock

import android.Manifest
import android.app.AppOpsManager
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.normedex.mock.view.CompleteDialogFragment
import com.normedex.mock.view.PrepareGuideActivity
import com.normedex.mock.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PrepareGuideActivityTest : AppTest() {

    @Test
    fun pagesShowTheStepsAndSkipOpensTheMap() {
        val guide = start(PrepareGuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.view_pager)
        assertEquals("1/3", guide.findViewById<TextView>(R.id.tv_page_index).text.toString())
        assertEquals(3, guide.findViewById<LinearLayout>(R.id.layout_indicator).childCount)
        assertEquals("去授予", guide.findViewById<TextView>(R.id.btn_step_1).text.toString())

        pager.currentItem = 1
        assertEquals("2/3", guide.findViewById<TextView>(R.id.tv_page_index).text.toString())
        assertEquals(3, guide.findViewById<LinearLayout>(R.id.layout_indicator).childCount)

        guide.findViewById<TextView>(R.id.tv_jump).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
    }

    @Test
    fun stepsShowTheirSettingsAndAllDoneOffersTheMap() {
        setMockLocationApp(AppOpsManager.MODE_ERRORED)
        val controller = Robolectric.buildActivity(PrepareGuideActivity::class.java).setup()
        val guide = controller.get()
        guide.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        controller.pause().resume()
        idleUntil("pages rebuilt") { guide.findViewById<TextView>(R.id.btn_step_4) != null }
        assertEquals("已授予", guide.findViewById<TextView>(R.id.btn_step_1).text.toString())
        assertEquals("已打开", guide.findViewById<TextView>(R.id.btn_step_3).text.toString())
        assertEquals("去选择", guide.findViewById<TextView>(R.id.btn_step_4).text.toString())
        assertNull(guide.supportFragmentManager.findFragmentByTag("complete"))

        prepareAll()
        controller.pause().resume()
        idleUntil("pages rebuilt") { guide.findViewById<TextView>(R.id.btn_step_4)?.text == "已打开" }
        assertEquals("已打开", guide.findViewById<TextView>(R.id.btn_step_4).text.toString())
        assertNotNull(guide.supportFragmentManager.findFragmentByTag("complete") as CompleteDialogFragment)
    }
}
