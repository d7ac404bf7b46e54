package com.normedex.mock

import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amap.api.maps.model.LatLng
import com.baidu.mobstat.StatService
import com.normedex.mock.common.EditDialogFragment
import com.normedex.mock.common.TipDialogFragment
import com.normedex.mock.util.LocationConvertUtils
import com.normedex.mock.view.AboutActivity
import com.normedex.mock.view.PrepareGuideActivity
import com.normedex.mock.view.ReportActivity
import com.normedex.mock.view.WarnDialogFragment
import com.normedex.mock.view.buy.BuyActivity
import com.normedex.mock.view.collect.CollectActivity
import com.normedex.mock.view.collect.CollectHelper
import com.normedex.mock.view.main.MainActivity
import com.normedex.mock.view.main.MockLocationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.leancloud.LeanCloudServer
import java.util.Date
import java.util.concurrent.TimeUnit

class MainActivityTest : AppTest() {

    private fun main() = start(MainActivity::class.java)

    private fun centre(main: MainActivity): LatLng =
        main.mapView.map.projection.fromScreenLocation(Point(main.mapView.width / 2, main.mapView.height / 2))

    private fun popupText(main: MainActivity) = main.popView!!.findViewById<TextView>(R.id.btn_start_mock).text.toString()

    private fun touch(main: MainActivity, action: Int, x: Float, y: Float) {
        main.mapView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    // A tap just above the screen centre, on the centre marker's popup.
    private fun tapCentreMarker(main: MainActivity) {
        val x = main.mapView.width / 2f
        val y = main.mapView.height / 2f - 4
        touch(main, MotionEvent.ACTION_DOWN, x, y)
        touch(main, MotionEvent.ACTION_UP, x, y)
        idle()
    }

    @Test
    fun opensOnTheCountryThenAtTheLastMockedPoint() {
        val first = main()
        val map = first.mapView.map
        for (corner in listOf(LatLng(42.24, 124.07), LatLng(37.12, 102.89), LatLng(20.77, 113.55))) {
            val point = map.projection.toScreenLocation(corner)
            assertTrue(point.x in 0..first.mapView.width && point.y in 0..first.mapView.height)
        }
        // a drag moves the camera, and the centre marker is drawn again where the centre now is
        touch(first, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(first, MotionEvent.ACTION_MOVE, 150f, 180f)
        val dragged = centre(first)
        touch(first, MotionEvent.ACTION_UP, 150f, 180f)
        assertEquals(dragged.latitude, first.marker!!.position.latitude, 1e-9)
        assertEquals("模拟到这里", popupText(first))

        app.getSharedPreferences("lastPos", Context.MODE_PRIVATE).edit()
            .putFloat("lat", 31.2304f).putFloat("lng", 121.4737f).commit()
        val camera = main().mapView.map.cameraPosition
        assertEquals(31.2304, camera.target.latitude, 1e-4)
        assertEquals(121.4737, camera.target.longitude, 1e-4)
        assertEquals(8f, camera.zoom)
    }

    @Test
    fun launchMovesTheCameraThroughOnNewIntent() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        MainActivity.launch(main, 30.2741, 120.1551, 12f)
        controller.newIntent(shadowOf(main).nextStartedActivity)
        var camera = main.mapView.map.cameraPosition
        assertEquals(30.2741, camera.target.latitude, 1e-9)
        assertEquals(120.1551, camera.target.longitude, 1e-9)
        assertEquals(12f, camera.zoom)

        MainActivity.launch(main, 0.0, 0.0, 0f)
        controller.newIntent(shadowOf(main).nextStartedActivity)
        camera = main.mapView.map.cameraPosition
        assertEquals(30.2741, camera.target.latitude, 1e-9)
        assertEquals(8f, camera.zoom)
    }

    @Test
    fun tapStartsTheMockOnBothProvidersAndASecondTapStopsIt() {
        prepareAll()
        val main = main()
        val centre = centre(main)
        tapCentreMarker(main)
        idleUntil("mock started") { main.isMocking }
        assertEquals(1, LeanCloudServer.find("VipInfo").size)
        val started = shadowOf(app).nextStartedService
        val gps = LocationConvertUtils.getGPSFromGCJ(centre.longitude, centre.latitude)
        assertEquals("${gps.lng}&${gps.lat}", started.getStringExtra("key"))
        assertEquals("当前模拟位置", main.currentMarker!!.snippet)
        assertEquals("停止模拟", popupText(main))

        val service = Robolectric.buildService(MockLocationService::class.java, started).create().startCommand(0, 1)
        idle()
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            val location = locationManager.getLastKnownLocation(provider)!!
            assertEquals(gps.lat, location.latitude, 1e-9)
            assertEquals(gps.lng, location.longitude, 1e-9)
        }
        val statusList = main.findViewById<ListView>(R.id.status_list_view)
        assertEquals(View.VISIBLE, statusList.visibility)
        assertTrue((statusList.adapter.getItem(0) as String).endsWith("\n已刷新位置"))

        tapCentreMarker(main)
        assertFalse(main.isMocking)
        assertEquals(MockLocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertNull(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
        assertNull(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER))
        assertEquals(View.GONE, statusList.visibility)
        assertEquals("模拟到这里", popupText(main))
    }

    @Test
    fun unpreparedTapWarnsAndForcesTheMockAfterASecondConfirmation() {
        val main = main()
        tapCentreMarker(main)
        val warn = main.supportFragmentManager.findFragmentByTag("warn") as WarnDialogFragment
        warn.requireView().findViewById<View>(R.id.layout_force_mock).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("forced mock started") { main.isMocking }
        assertEquals(MockLocationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun withoutNetworkNothingStarts() {
        prepareAll()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val main = main()
        tapCentreMarker(main)
        assertEquals("请打开网络或数据连接", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isMocking)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun trialOverOffersBuyingAndOnlyABuyerOrAWorkingCheckPasses() {
        prepareAll()
        val longAgo = Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10))
        val userId = StatService.getTestDeviceId(app)
        LeanCloudServer.put("VipInfo", mapOf("userId" to userId, "vip" to false), longAgo)
        val main = main()
        tapCentreMarker(main)
        idleUntil("trial dialog") { main.supportFragmentManager.findFragmentByTag("tip") != null }
        idle()
        val tip = (main.supportFragmentManager.findFragmentByTag("tip") as TipDialogFragment).requireView()
        assertEquals("试用期已过，购买后可以继续使用", tip.findViewById<TextView>(R.id.tv_des).text.toString())
        tip.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(BuyActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(main.isMocking)

        LeanCloudServer.stop()
        try {
            tapCentreMarker(main)
            idleUntil("check failed") { main.statusView.visibility == View.GONE }
            assertFalse(main.isMocking)
        } finally {
            LeanCloudServer.start(serverPort)
        }

        LeanCloudServer.clear()
        LeanCloudServer.put("VipInfo", mapOf("userId" to userId, "vip" to true), longAgo)
        tapCentreMarker(main)
        idleUntil("buyer's mock started") { main.isMocking }
    }

    @Test
    fun enabledLowInfoClosesTheMapOnItsNegativeButton() {
        LeanCloudServer.put("LowInfo", mapOf("enable" to true, "lowTitle" to "版本过低", "lowInfo" to "请更新",
            "lowPositive" to "知道了", "lowNegative" to "退出", "cancelToast" to "已退出"), null)
        val main = main()
        idleUntil("low-version dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals("已退出", ShadowToast.getTextOfLatestToast())
        assertTrue(main.isFinishing)
    }

    @Test
    fun savesTheCentreAsANamedFavourite() {
        CollectHelper.collectList!!.clear()
        val main = main()
        main.findViewById<View>(R.id.img_collect).performClick()
        idle()
        val edit = main.supportFragmentManager.findFragmentByTag("editDialog") as EditDialogFragment
        edit.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertTrue(CollectHelper.collectList!!.isEmpty())

        edit.requireView().findViewById<EditText>(R.id.edt_input).setText("公司")
        edit.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        val saved = CollectHelper.collectList!!.single()
        assertEquals("公司", saved.name)
        assertEquals(centre(main).latitude.toString(), saved.lat)
        assertEquals(main.mapView.map.cameraPosition.zoom.toString(), saved.level)
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast())
        assertTrue(app.getSharedPreferences("collect_SP", Context.MODE_PRIVATE).getString("collect", "")!!.contains("公司"))
    }

    @Test
    fun menuOpensItsScreens() {
        val main = main()
        val screens = mapOf(101 to CollectActivity::class.java, 103 to PrepareGuideActivity::class.java,
            104 to ReportActivity::class.java, 106 to AboutActivity::class.java)
        for ((id, screen) in screens) {
            shadowOf(main).clickMenuItem(id)
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        assertTrue("版本号: 1.0.0" in texts(start(AboutActivity::class.java).window.decorView))
    }
}
