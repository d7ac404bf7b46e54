package com.normedex.mock

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baidu.mobstat.StatService
import com.normedex.mock.view.*
import com.normedex.mock.view.buy.BuyActivity
import com.normedex.mock.view.collect.*
import com.normedex.mock.view.main.MainActivity
import com.normedex.mock.view.search.SearchActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import stub.leancloud.LeanCloudServer
import java.util.Date

// Tall enough to show every row of a list.
@Config(qualifiers = "h2000dp")
class ScreensTest : AppTest() {

    private val map = MainActivity::class.java.name
    private val guide = PrepareGuideActivity::class.java.name

    private fun splashThenNextScreen(): String {
        val splash = start(SplashActivity::class.java)
        assertEquals("版本号: 1.0.0", text(splash, R.id.tv_version))
        idleUntil("splash finishes") { splash.isFinishing }
        return nextScreen(splash)
    }

    private fun assertOpensMap(intent: Intent, lat: Double, lng: Double, zoom: Float) {
        val extras = intent.run { listOf(component!!.className, getDoubleExtra("lat", 0.0), getDoubleExtra("lng", 0.0), getFloatExtra("zoom", 0f)) }
        assertEquals(listOf(map, lat, lng, zoom), extras)
    }

    @Test
    fun splashOffersAnUpdateThenGoesToTheGuideOnceThenToTheMap() {
        LeanCloudServer.put("VersionInfo", mapOf("enable" to true, "versionName" to "1.10.0", "updateWebPageUrl" to "https://example.com/app"), null)
        LeanCloudServer.put("VersionInfo", mapOf("enable" to false, "versionName" to "9.0.0"), null)
        val splash = start(SplashActivity::class.java)
        idleUntil("update dialog") { getLatestDialog() != null }
        val dialog = getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("https://example.com/app", shadowOf(app).nextStartedActivity.dataString)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idleUntil("splash finishes") { splash.isFinishing }
        assertEquals(guide, nextScreen(splash))

        LeanCloudServer.clear()
        assertEquals(map, splashThenNextScreen())
        app.getSharedPreferences("mock", Context.MODE_PRIVATE).edit().clear().commit()
        withServerStopped { assertEquals(guide, splashThenNextScreen()) }
    }

    @Test
    fun guidePagesStepsAndSkip() {
        val controller = Robolectric.buildActivity(PrepareGuideActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        assertEquals("2/3", text(activity, R.id.tv_page_index))
        assertEquals(3, activity.findViewById<ViewGroup>(R.id.layout_indicator).childCount)

        prepare(mockLocationApp = false)
        controller.pause().resume()
        idleUntil("pages rebuilt") { activity.findViewById<ViewGroup>(R.id.view_pager).childCount == 3 }
        assertEquals(listOf("已授予", "已打开", "去选择"), listOf(R.id.btn_step_1, R.id.btn_step_3, R.id.btn_step_4).map { text(activity, it) })
        assertNull(activity.supportFragmentManager.findFragmentByTag("complete"))
        prepare()
        controller.pause().resume()
        idleUntil("all done") { activity.supportFragmentManager.findFragmentByTag("complete") != null }
        click(activity, R.id.tv_jump)
        assertEquals(map, nextScreen(activity))
    }

    @Test
    fun reportsAreListedSubmittedAndReloaded() {
        val report = start(ReportActivity::class.java)
        val list = report.findViewById<ViewGroup>(R.id.layout_report_list)
        idleUntil("empty list") { texts(list) == listOf("你还没有提交任何记录") }
        val userId = StatService.getTestDeviceId(app)
        LeanCloudServer.put("Report", mapOf("userId" to userId, "reportContent" to "定位不准", "reply" to "已修复"), Date(1000))
        LeanCloudServer.put("Report", mapOf("userId" to "someone else", "reportContent" to "别人的"), Date(2000))

        click(report, R.id.btn_send)
        assertEquals("请输入反馈的内容", getTextOfLatestToast())
        idle()
        report.findViewById<EditText>(R.id.edt_report).setText("无法启动")
        click(report, R.id.btn_send)
        idleUntil("reloaded") { texts(list).size == 6 }
        assertEquals(listOf("1.", "无法启动", "请等待客服回复", "2.", "定位不准", "回复:已修复"), texts(list))
        assertEquals(listOf("提交成功", ""), listOf(getTextOfLatestToast(), text(report, R.id.edt_report)))
        idle()
        withServerStopped {
            report.findViewById<EditText>(R.id.edt_report).setText("无法启动")
            click(report, R.id.btn_send)
            idleUntil("failure told") { getTextOfLatestToast() == "提交失败" }
        }
    }

    @Test
    fun favouritesAreListedOpenedAndDeleted() {
        CollectHelper.collectList!!.clear()
        start(CollectActivity::class.java)
        assertEquals("没有收藏任何地址", getTextOfLatestToast())
        for ((name, lat) in listOf("家" to "39.9", "公司" to "31.23")) {
            CollectHelper.addCollect(CollectModel().apply { this.name = name; this.lat = lat; lng = "121.47"; level = "12.5" })
        }
        val collect = start(CollectActivity::class.java)
        val list = collect.findViewById<RecyclerView>(R.id.collect_recycler_view)
        assertEquals(listOf("公司", "31.23,121.47", "家", "39.9,121.47"), texts(list))
        list.getChildAt(0).performClick()
        assertOpensMap(shadowOf(collect).nextStartedActivity, 31.23, 121.47, 12.5f)

        list.getChildAt(1).performLongClick()
        (getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("公司", "31.23,121.47"), texts(list))
        assertFalse(app.getSharedPreferences("collect_SP", Context.MODE_PRIVATE).getString("collect", "")!!.contains("家"))
    }

    @Test
    fun searchListsPlacesThenCitiesAndOpensThem() {
        val search = start(SearchActivity::class.java)
        val field = search.findViewById<EditText>(R.id.edt_search)
        val list = search.findViewById<RecyclerView>(R.id.search_result_recycler)
        field.setText("公园")
        idleUntil("results after the pause") { list.childCount > 0 }
        assertEquals(listOf("天坛公园", "北京市东城区天坛路甲1号", "人民公园", "上海市黄浦区南京西路231号", "人民公园", "成都市青羊区少城路12号",
            "北京市", "在北京市内搜索“公园”", "上海市", "在上海市内搜索“公园”", "成都市", "在成都市内搜索“公园”"), texts(list))

        list.getChildAt(4).performClick()
        idleUntil("results in 上海市") { texts(list).size == 2 }
        list.getChildAt(0).performClick()
        assertOpensMap(shadowOf(search).nextStartedActivity, 31.2329, 121.4715, 15f)
        field.setText("")
        idleUntil("an empty list") { list.childCount == 0 }
    }

    @Test
    fun buyShowsTheUserIdAndCopiesIdAndWechat() {
        val buy = start(BuyActivity::class.java)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(StatService.getTestDeviceId(app), text(buy, R.id.tv_user_id))
        click(buy, R.id.btn_copy_id)
        assertEquals(listOf(StatService.getTestDeviceId(app), "你的用户id 复制成功"), listOf(clipboard.primaryClip!!.getItemAt(0).text, getTextOfLatestToast()))
        idle()
        click(buy, R.id.btn_copy_wx)
        assertEquals(listOf(app.getString(R.string.service_wechat), "客服微信号 复制成功"), listOf(clipboard.primaryClip!!.getItemAt(0).text, getTextOfLatestToast()))
    }
}
