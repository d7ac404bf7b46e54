package com.normedex.mock

import android.app.AlertDialog
import android.content.Context
import android.graphics.Point
import android.location.LocationManager.*
import android.net.ConnectivityManager
import android.view.MotionEvent.*
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.amap.api.maps.model.LatLng
import com.baidu.mobstat.StatService
import com.normedex.mock.util.LocationConvertUtils.getGPSFromGCJ
import com.normedex.mock.view.*
import com.normedex.mock.view.buy.BuyActivity
import com.normedex.mock.view.collect.*
import com.normedex.mock.view.main.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import stub.leancloud.LeanCloudServer
import java.util.Date

class MainActivityTest : AppTest() {

    private fun MainActivity.centre() = mapView.map.projection.fromScreenLocation(Point(mapView.width / 2, mapView.height / 2))

    private fun MainActivity.popupText() = texts(popView!!).single()

    private fun MainActivity.touch(action: Int, y: Float) = mapView.dispatchTouchEvent(obtain(0, 0, action, mapView.width / 2f, y, 0))

    // On the centre marker's popup, just above the centre.
    private fun MainActivity.tapCentreMarker() {
        touch(ACTION_DOWN, mapView.height / 2f - 4)
        touch(ACTION_UP, mapView.height / 2f - 4)
        idle()
    }

    private fun MainActivity.dialog(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    private fun MainActivity.camera() = mapView.map.cameraPosition.run { listOf(target.latitude, target.longitude, zoom.toDouble()) }

    @Test
    fun cameraFitsTheCountryFollowsDragsAndOpensLaunchedPoints() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        for (corner in listOf(LatLng(42.24, 124.07), LatLng(37.12, 102.89), LatLng(20.77, 113.55))) {
            val point = main.mapView.map.projection.toScreenLocation(corner)
            assertTrue(point.x in 0..main.mapView.width && point.y in 0..main.mapView.height)
        }
        main.touch(ACTION_DOWN, 100f)
        main.touch(ACTION_MOVE, 180f)
        main.touch(ACTION_UP, 180f)
        assertEquals(main.centre().latitude, main.marker!!.position.latitude, 1e-9)
        assertEquals("模拟到这里", main.popupText())

        MainActivity.launch(main, 30.27, 120.15, 12f)
        controller.newIntent(shadowOf(main).nextStartedActivity)
        assertEquals(listOf(30.27, 120.15, 12.0), main.camera())
        MainActivity.launch(main, 0.0, 0.0, 0f)
        controller.newIntent(shadowOf(main).nextStartedActivity)
        assertEquals(listOf(30.27, 120.15, 8.0), main.camera())

        app.getSharedPreferences("lastPos", Context.MODE_PRIVATE).edit().putFloat("lat", 31.25f).putFloat("lng", 121.5f).commit()
        assertEquals(listOf(31.25, 121.5, 8.0), start(MainActivity::class.java).camera())
    }

    @Test
    fun tapStartsTheMockOnBothProvidersAndASecondTapStopsIt() {
        prepare()
        val main = start(MainActivity::class.java)
        val gps = getGPSFromGCJ(main.centre().longitude, main.centre().latitude)
        main.tapCentreMarker()
        idleUntil("mock started") { main.isMocking }
        val started = shadowOf(app).nextStartedService
        assertEquals(listOf("${gps.lng}&${gps.lat}", "停止模拟", "当前模拟位置", 1),
            listOf(started.getStringExtra("key"), main.popupText(), main.currentMarker!!.snippet, LeanCloudServer.find("VipInfo").size))

        val service = Robolectric.buildService(MockLocationService::class.java, started).create().startCommand(0, 1)
        idle()
        for (location in listOf(GPS_PROVIDER, NETWORK_PROVIDER).map { main.locationManager!!.getLastKnownLocation(it)!! }) {
            assertEquals(listOf(gps.lat, gps.lng), listOf(location.latitude, location.longitude))
        }
        assertTrue(texts(main.findViewById(R.id.status_list_view)).single().endsWith("\n已刷新位置"))

        main.tapCentreMarker()
        service.destroy()
        assertNull(main.locationManager!!.getLastKnownLocation(GPS_PROVIDER) ?: main.locationManager!!.getLastKnownLocation(NETWORK_PROVIDER))
        assertEquals(listOf(false, View.GONE, "模拟到这里"), listOf(main.isMocking, main.findViewById<View>(R.id.status_list_view).visibility, main.popupText()))
        assertEquals(MockLocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun gcjToGpsShiftsPointsInChinaOnly() {
        // Tiananmen on the map: GPS puts it some 550 m to the south-west.
        val gps = getGPSFromGCJ(116.39747, 39.908823)
        assertEquals(listOf(39.9074, 116.3912), listOf(gps.lat, gps.lng).map { Math.round(it * 1e4) / 1e4 })
        val paris = getGPSFromGCJ(2.2945, 48.8584)
        assertEquals(listOf(48.8584, 2.2945), listOf(paris.lat, paris.lng))
    }

    @Test
    fun mockWaitsForSetupTrialAndNetwork() {
        val main = start(MainActivity::class.java)
        main.tapCentreMarker()
        main.dialog("warn").findViewById<View>(R.id.layout_force_mock).performClick()
        (getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("forced mock started") { main.isMocking }
        main.tapCentreMarker()

        prepare()
        LeanCloudServer.clear()
        LeanCloudServer.put("VipInfo", mapOf("userId" to StatService.getTestDeviceId(app), "vip" to false), Date(0))
        main.tapCentreMarker()
        idleUntil("trial dialog") { main.supportFragmentManager.findFragmentByTag("tip") != null }
        assertEquals("试用期已过，购买后可以继续使用", texts(main.dialog("tip"))[1])
        main.dialog("tip").findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(BuyActivity::class.java.name, nextScreen(main))

        withServerStopped {
            main.tapCentreMarker()
            idleUntil("check failed") { main.statusView.visibility == View.GONE }
        }
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        main.tapCentreMarker()
        assertEquals("请打开网络或数据连接", getTextOfLatestToast())
        assertFalse(main.isMocking)
    }

    @Test
    fun lowInfoClosesTheMapAndTheMenuOpensItsScreens() {
        val main = start(MainActivity::class.java)
        for ((id, screen) in mapOf(101 to CollectActivity::class.java, 103 to PrepareGuideActivity::class.java,
                104 to ReportActivity::class.java, 106 to AboutActivity::class.java)) {
            shadowOf(main).clickMenuItem(id)
            assertEquals(screen.name, nextScreen(main))
        }
        assertEquals("版本号: 1.0.0", text(start(AboutActivity::class.java), R.id.tv_version))

        LeanCloudServer.put("LowInfo", mapOf("enable" to true, "lowNegative" to "退出", "cancelToast" to "已退出"), null)
        val closing = start(MainActivity::class.java)
        idleUntil("low-version dialog") { getLatestDialog() != null }
        assertFalse(shadowOf(getLatestDialog()).isCancelable)
        (getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(listOf("已退出", true), listOf(getTextOfLatestToast(), closing.isFinishing))
    }

    @Test
    fun savesTheCentreAsANamedFavourite() {
        CollectHelper.collectList!!.clear()
        val main = start(MainActivity::class.java)
        click(main, R.id.img_collect)
        idle()
        val edit = main.dialog("editDialog")
        edit.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请输入内容", getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.edt_input).setText("公司")
        edit.findViewById<View>(R.id.tv_confirm).performClick()
        val saved = CollectHelper.collectList!!.single()
        assertEquals(listOf("公司", main.centre().latitude.toString(), main.mapView.map.cameraPosition.zoom.toString(), "收藏成功"),
            listOf(saved.name, saved.lat, saved.level, getTextOfLatestToast()))
    }
}
