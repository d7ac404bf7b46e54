/*
 * Drives each user-facing job through real activities under Robolectric. LeanCloudServer records
 * supply the cloud data, and shadows control permissions, network state, dialogs and started
 * intents. The MainActivity extensions find the map centre, tap just above it, and read the popup,
 * the dialogs and the camera. Most tests then assert on the intents, toasts and visible texts that
 * follow. CollectHelper.collectList is shared between tests, so the tests that use it clear it
 * first.
 */
package com.normedex.mock

import android.app.AlertDialog
import android.content.*
import android.graphics.Point
import android.net.ConnectivityManager
import android.view.*
import android.view.MotionEvent.*
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.amap.api.maps.model.LatLng
import com.baidu.mobstat.StatService
import com.normedex.mock.util.LocationConvertUtils.getGPSFromGCJ
import com.normedex.mock.view.*
import com.normedex.mock.view.buy.BuyActivity
import com.normedex.mock.view.collect.*
import com.normedex.mock.view.main.*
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

// One test a job, through the screens as the app joins them; tall enough to show every row of a list.
@Config(qualifiers = "h2000dp")
class JobsTest : AppTest() {

    /**
     * Converts the pixel at the centre of the map view to a LatLng through the map's projection.
     */
    private fun MainActivity.centre() = mapView.map.projection.fromScreenLocation(Point(mapView.width / 2, mapView.height / 2))

    /**
     * single() fails unless the popup shows exactly one visible text.
     */
    private fun MainActivity.popupText() = texts(popView!!).single()

    /**
     * Down time and event time are both 0 and x is the horizontal centre; only the action and y
     * change between calls.
     */
    private fun MainActivity.touch(action: Int, y: Float) = mapView.dispatchTouchEvent(obtain(0, 0, action, mapView.width / 2f, y, 0))

    private fun MainActivity.tapCentreMarker() {
        // A down-up pair 4 px above the vertical centre; the idle that follows runs whatever the
        // tap posted.
        touch(ACTION_DOWN, mapView.height / 2f - 4)
        touch(ACTION_UP, mapView.height / 2f - 4)
        idle()
    }

    /**
     * The cast fails when no fragment has that tag, and requireView throws before the fragment's
     * view exists.
     */
    private fun MainActivity.dialog(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    /**
     * Returns latitude, longitude and zoom as doubles, so one list equality compares all three.
     */
    private fun MainActivity.camera() = mapView.map.cameraPosition.run { listOf(target.latitude, target.longitude, zoom.toDouble()) }

    @Test
    fun cameraFitsTheCountryAndOpensLaunchedPoints() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Three points spread across China must all project inside the view once setup finishes.
        for (corner in listOf(LatLng(42.24, 124.07), LatLng(37.12, 102.89), LatLng(20.77, 113.55))) {
            val point = main.mapView.map.projection.toScreenLocation(corner)
            assertTrue(point.x in 0..main.mapView.width && point.y in 0..main.mapView.height)
        }
        // Before any mocking, the popup shows its starting label.
        assertEquals("模拟到这里", main.popupText())

        MainActivity.launch(main, 30.27, 120.15, 12f)
        // newIntent delivers the launch intent to this same activity, the way onNewIntent would
        // receive it.
        controller.newIntent(shadowOf(main).nextStartedActivity)
        assertEquals(listOf(30.27, 120.15, 12.0), main.camera())
        // A 0, 0 point at zoom 0 must leave the target unchanged and set the zoom to 8, as the
        // assert below expects.
        MainActivity.launch(main, 0.0, 0.0, 0f)
        controller.newIntent(shadowOf(main).nextStartedActivity)
        assertEquals(listOf(30.27, 120.15, 8.0), main.camera())

        // 31.25f and 121.5f are exact binary fractions, so they widen to exactly 31.25 and 121.5
        // and equal the camera's doubles.
        app.getSharedPreferences("lastPos", Context.MODE_PRIVATE).edit().putFloat("lat", 31.25f).putFloat("lng", 121.5f).commit()
        assertEquals(listOf(31.25, 121.5, 8.0), start(MainActivity::class.java).camera())
    }

    @Test
    fun tapStartsTheMockAndASecondTapStopsIt() {
        prepare()
        val main = start(MainActivity::class.java)
        // The expected extra is the GCJ centre converted to GPS, written longitude first and
        // joined by &.
        val gps = getGPSFromGCJ(main.centre().longitude, main.centre().latitude)
        main.tapCentreMarker()
        idleUntil("mock started") { main.isMocking }
        val started = shadowOf(app).nextStartedService
        assertEquals(listOf("${gps.lng}&${gps.lat}", "停止模拟", "当前模拟位置"),
            listOf(started.getStringExtra("key"), main.popupText(), main.currentMarker!!.snippet))

        // Starting the service by hand posts its first refresh, which idle runs, so the status
        // list gets exactly one row.
        val service = Robolectric.buildService(MockLocationService::class.java, started).create().startCommand(0, 1)
        idle()
        assertTrue(texts(main.findViewById(R.id.status_list_view)).single().endsWith("\n已刷新位置"))

        main.tapCentreMarker()
        // Destroying the service removes its pending refresh, so no further rows are posted.
        service.destroy()
        assertEquals(listOf(false, View.GONE, "模拟到这里"), listOf(main.isMocking, main.findViewById<View>(R.id.status_list_view).visibility, main.popupText()))
        // The second tap must have asked to stop the same service class it started.
        assertEquals(MockLocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun gcjToGpsShiftsPointsInChinaOnly() {
        // Tiananmen: GPS has it 550 m south-west.
        val gps = getGPSFromGCJ(116.39747, 39.908823)
        // Rounds to four decimals, because the converted doubles carry more digits than the
        // expected values state.
        assertEquals(listOf(39.9074, 116.3912), listOf(gps.lat, gps.lng).map { Math.round(it * 1e4) / 1e4 })
        val paris = getGPSFromGCJ(2.2945, 48.8584)
        // Outside the box the inputs come back untouched, so exact equality holds.
        assertEquals(listOf(48.8584, 2.2945), listOf(paris.lat, paris.lng))
    }

    @Test
    fun mockWaitsForSetupTrialAndNetwork() {
        val main = start(MainActivity::class.java)
        // Without prepare, a tap opens the warn dialog; forcing the mock through its confirm
        // dialog still starts mocking.
        main.tapCentreMarker()
        main.dialog("warn").findViewById<View>(R.id.layout_force_mock).performClick()
        (getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("forced mock started") { main.isMocking }
        main.tapCentreMarker()

        prepare()
        LeanCloudServer.clear()
        // This record has the userId DBHelper queries by and is not a buyer. Because it was
        // created at the epoch, the server date minus createdAt exceeds three days, so queryInfo
        // fails with code_1.
        LeanCloudServer.put("VipInfo", mapOf("userId" to StatService.getTestDeviceId(app), "vip" to false), Date(0))
        main.tapCentreMarker()
        idleUntil("trial dialog") { main.supportFragmentManager.findFragmentByTag("tip") != null }
        assertEquals("试用期已过，购买后可以继续使用", texts(main.dialog("tip"))[1])
        main.dialog("tip").findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming the tip dialog must open BuyActivity.
        assertEquals(BuyActivity::class.java.name, nextScreen(main))

        withServerStopped {
            // With the server down, queryInfo fails with code_2, and the test only waits for the
            // loading layer to hide.
            main.tapCentreMarker()
            idleUntil("check failed") { main.statusView.visibility == View.GONE }
        }
        // With no active network, NetWorkUtils returns false. The toast needs no server wait, and
        // mocking stays off.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        main.tapCentreMarker()
        assertEquals("请打开网络或数据连接", getTextOfLatestToast())
        assertFalse(main.isMocking)
    }

    @Test
    fun lowInfoClosesTheMapAndTheMenuOpensItsScreens() {
        val main = start(MainActivity::class.java)
        // Menu item ids paired with the screen each one must open.
        for ((id, screen) in mapOf(101 to CollectActivity::class.java, 103 to PrepareGuideActivity::class.java,
                104 to ReportActivity::class.java, 106 to AboutActivity::class.java)) {
            shadowOf(main).clickMenuItem(id)
            assertEquals(screen.name, nextScreen(main))
        }
        // The version shown by AboutActivity is the one the splash test also expects.
        assertEquals("版本号: 1.0.0", text(start(AboutActivity::class.java), R.id.tv_version))

        // An enabled LowInfo record makes the next MainActivity show a dialog. Its negative button
        // must show cancelToast as a toast and finish the activity.
        LeanCloudServer.put("LowInfo", mapOf("enable" to true, "lowNegative" to "退出", "cancelToast" to "已退出"), null)
        val closing = start(MainActivity::class.java)
        idleUntil("low-version dialog") { getLatestDialog() != null }
        (getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(listOf("已退出", true), listOf(getTextOfLatestToast(), closing.isFinishing))

        val shown = getLatestDialog()
        // An activity destroyed 500 ms after create must not show a dialog afterwards; the latest
        // dialog must still be the earlier one.
        Robolectric.buildActivity(MainActivity::class.java).create().also { Thread.sleep(500) }.destroy()
        idle()
        assertSame(shown, getLatestDialog())
    }

    @Test
    fun savesTheCentreAsANamedFavourite() {
        // collectList is shared static state, so it is emptied before the test starts.
        CollectHelper.collectList!!.clear()
        val main = start(MainActivity::class.java)
        click(main, R.id.img_collect)
        idle()
        val edit = main.dialog("editDialog")
        // Confirming with an empty field only shows a toast and leaves the dialog up for the
        // second try.
        edit.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请输入内容", getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.edt_input).setText("公司")
        edit.findViewById<View>(R.id.tv_confirm).performClick()
        val saved = CollectHelper.collectList!!.single()
        // Latitude and zoom are stored through toString, so these strings must match Double and
        // Float formatting exactly.
        assertEquals(listOf("公司", main.centre().latitude.toString(), main.mapView.map.cameraPosition.zoom.toString(), "收藏成功"),
            listOf(saved.name, saved.lat, saved.level, getTextOfLatestToast()))
    }

    private val map = MainActivity::class.java.name
    private val guide = PrepareGuideActivity::class.java.name

    /**
     * Runs one splash start to its end and returns the screen it opens next.
     */
    private fun splashThenNextScreen(): String {
        val splash = start(SplashActivity::class.java)
        assertEquals("版本号: 1.0.0", text(splash, R.id.tv_version))
        idleUntil("splash finishes") { splash.isFinishing }
        return nextScreen(splash)
    }

    /**
     * Missing extras fall back to 0.0 and 0f, which then fail the comparison.
     */
    private fun assertOpensMap(intent: Intent, lat: Double, lng: Double, zoom: Float) = assertEquals(listOf(map, lat, lng, zoom),
        intent.run { listOf(component!!.className, getDoubleExtra("lat", 0.0), getDoubleExtra("lng", 0.0), getFloatExtra("zoom", 0f)) })

    @Test
    fun splashOffersAnUpdateThenGoesToTheGuideOnceThenToTheMap() {
        // The enabled record names 1.10.0, which splits to [1, 10, 0] and ranks above the
        // installed 1.0.0. The 9.0.0 record is disabled.
        LeanCloudServer.put("VersionInfo", mapOf("enable" to true, "versionName" to "1.10.0", "updateWebPageUrl" to "https://example.com/app"), null)
        LeanCloudServer.put("VersionInfo", mapOf("enable" to false, "versionName" to "9.0.0"), null)
        val splash = start(SplashActivity::class.java)
        idleUntil("update dialog") { getLatestDialog() != null }
        val dialog = getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button must open the record's update page.
        assertEquals("https://example.com/app", shadowOf(app).nextStartedActivity.dataString)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idleUntil("splash finishes") { splash.isFinishing }
        // A first run goes on to the guide.
        assertEquals(guide, nextScreen(splash))

        LeanCloudServer.clear()
        // The guide appears only once: with the server emptied, the next splash goes straight to
        // the map.
        assertEquals(map, splashThenNextScreen())
        app.getSharedPreferences("mock", Context.MODE_PRIVATE).edit().clear().commit()
        // Clearing the mock preferences brings the guide back, and the splash still moves on while
        // the server is down.
        withServerStopped { assertEquals(guide, splashThenNextScreen()) }
    }

    @Test
    fun guidePagesStepsAndSkip() {
        val controller = Robolectric.buildActivity(PrepareGuideActivity::class.java).setup()
        val activity = controller.get()
        // The page index is one-based, so item 1 shows 2/3.
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        assertEquals("2/3", text(activity, R.id.tv_page_index))
        assertEquals(3, activity.findViewById<ViewGroup>(R.id.layout_indicator).childCount)

        prepare(mockLocationApp = false)
        // Pausing and resuming re-reads the setup state and rebuilds the three pages.
        controller.pause().resume()
        idleUntil("pages rebuilt") { activity.findViewById<ViewGroup>(R.id.view_pager).childCount == 3 }
        // Only the app op is off here, so step 4's label differs from those of steps 1 and 3.
        assertEquals(listOf("已授予", "已打开", "去选择"), listOf(R.id.btn_step_1, R.id.btn_step_3, R.id.btn_step_4).map { text(activity, it) })
        prepare()
        controller.pause().resume()
        // Once all three conditions hold, resuming shows the complete fragment.
        idleUntil("all done") { activity.supportFragmentManager.findFragmentByTag("complete") != null }
        // Skip then opens the map.
        click(activity, R.id.tv_jump)
        assertEquals(map, nextScreen(activity))
    }

    @Test
    fun reportsAreListedSubmittedAndReloaded() {
        val report = start(ReportActivity::class.java)
        val list = report.findViewById<ViewGroup>(R.id.layout_report_list)
        // With no reports for this user, the list shows a single empty-list line.
        idleUntil("empty list") { texts(list) == listOf("你还没有提交任何记录") }
        val userId = StatService.getTestDeviceId(app)
        // Dated one second after the epoch, so the report sent next is newer and is listed first.
        LeanCloudServer.put("Report", mapOf("userId" to userId, "reportContent" to "定位不准", "reply" to "已修复"), Date(1000))

        click(report, R.id.btn_send)
        // An empty field only shows a toast and sends nothing.
        assertEquals("请输入反馈的内容", getTextOfLatestToast())
        idle()
        report.findViewById<EditText>(R.id.edt_report).setText("无法启动")
        click(report, R.id.btn_send)
        idleUntil("reloaded") { texts(list).size == 6 }
        // Each report has three texts, newest first: the unanswered report shows a waiting line,
        // and the older one shows its reply.
        assertEquals(listOf("1.", "无法启动", "请等待客服回复", "2.", "定位不准", "回复:已修复"), texts(list))
        // Success shows a toast and clears the input field.
        assertEquals(listOf("提交成功", ""), listOf(getTextOfLatestToast(), text(report, R.id.edt_report)))
    }

    @Test
    fun favouritesAreListedOpenedAndDeleted() {
        CollectHelper.collectList!!.clear()
        start(CollectActivity::class.java)
        // Opening the screen with an empty list shows a toast.
        assertEquals("没有收藏任何地址", getTextOfLatestToast())
        for ((name, lat) in listOf("家" to "39.9", "公司" to "31.23")) {
            CollectHelper.addCollect(CollectModel().apply { this.name = name; this.lat = lat; lng = "121.47"; level = "12.5" })
        }
        val collect = start(CollectActivity::class.java)
        val list = collect.findViewById<RecyclerView>(R.id.collect_recycler_view)
        // The place added last is listed first.
        assertEquals(listOf("公司", "31.23,121.47", "家", "39.9,121.47"), texts(list))
        // Long-clicking a row and then confirming deletes it.
        list.getChildAt(0).performLongClick()
        (getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("家", "39.9,121.47"), texts(list))
        list.getChildAt(0).performClick()
        // Opening a favourite parses its strings back into numbers; 12.5 is exact as a float.
        assertOpensMap(shadowOf(collect).nextStartedActivity, 39.9, 121.47, 12.5f)
    }

    @Test
    fun searchListsPlacesThenCitiesAndOpensThem() {
        val search = start(SearchActivity::class.java)
        val field = search.findViewById<EditText>(R.id.edt_search)
        val list = search.findViewById<RecyclerView>(R.id.search_result_recycler)
        field.setText("公园")
        // Results appear only after a pause following the text change, hence the wait.
        idleUntil("results after the pause") { list.childCount > 0 }
        assertEquals(listOf("天坛公园", "北京市东城区天坛路甲1号", "人民公园", "上海市黄浦区南京西路231号", "人民公园", "成都市青羊区少城路12号",
            "北京市", "在北京市内搜索“公园”", "上海市", "在上海市内搜索“公园”", "成都市", "在成都市内搜索“公园”"), texts(list))

        // Each row has two texts, so child 4 is the second city row, whose texts are items 8 and
        // 9.
        list.getChildAt(4).performClick()
        idleUntil("results in 上海市") { texts(list).size == 2 }
        list.getChildAt(0).performClick()
        // The only place found in that city opens the map at zoom 15.
        assertOpensMap(shadowOf(search).nextStartedActivity, 31.2329, 121.4715, 15f)
        field.setText("")
        // Clearing the field empties the list.
        idleUntil("an empty list") { list.childCount == 0 }
    }

    @Test
    fun buyShowsAndCopiesTheUserId() {
        val buy = start(BuyActivity::class.java)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The id shown is the same StatService test device id that DBHelper queries by.
        assertEquals(StatService.getTestDeviceId(app), text(buy, R.id.tv_user_id))
        click(buy, R.id.btn_copy_id)
        // Copy puts the id in the clipboard as its first item and shows a toast.
        assertEquals(listOf(StatService.getTestDeviceId(app), "你的用户id 复制成功"), listOf(clipboard.primaryClip!!.getItemAt(0).text, getTextOfLatestToast()))
    }
}
