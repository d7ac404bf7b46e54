package com.normedex.mock

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import com.normedex.mock.view.collect.CollectActivity
import com.normedex.mock.view.collect.CollectHelper
import com.normedex.mock.view.collect.CollectModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class CollectActivityTest : AppTest() {

    private fun favourite(name: String, lat: String, lng: String, level: String) = CollectModel().apply {
        this.name = name
        this.lat = lat
        this.lng = lng
        this.level = level
    }

    @Test
    fun listsOpensAndDeletesFavourites() {
        CollectHelper.collectList!!.clear()
        start(CollectActivity::class.java)
        assertEquals("没有收藏任何地址", ShadowToast.getTextOfLatestToast())

        CollectHelper.addCollect(favourite("家", "39.9", "116.4", "10.0"))
        CollectHelper.addCollect(favourite("公司", "31.23", "121.47", "12.5"))
        val collect = start(CollectActivity::class.java)
        val list = collect.findViewById<RecyclerView>(R.id.collect_recycler_view)
        assertEquals(listOf("公司", "31.23,121.47"), texts(list.getChildAt(0)))
        assertEquals(listOf("家", "39.9,116.4"), texts(list.getChildAt(1)))

        list.getChildAt(0).performClick()
        assertOpensMap(shadowOf(collect).nextStartedActivity, 31.23, 121.47, 12.5f)

        list.getChildAt(1).performLongClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("公司"), CollectHelper.collectList!!.map { it.name })
        assertEquals(1, list.adapter!!.itemCount)
        assertFalse(app.getSharedPreferences("collect_SP", Context.MODE_PRIVATE).getString("collect", "")!!.contains("家"))
    }
}
