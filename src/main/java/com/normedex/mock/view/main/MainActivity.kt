package com.normedex.mock.view.main

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import butterknife.ButterKnife
import butterknife.OnClick

import cn.leancloud.AVObject
import cn.leancloud.AVQuery

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.baidu.mobstat.StatService
import com.normedex.mock.MKLatLng
import com.normedex.mock.PrepareHelper
import com.normedex.mock.R
import com.normedex.mock.ResultAdapter
import com.normedex.mock.app.BaseActivity
import com.normedex.mock.app.MkApplication
import com.normedex.mock.common.EditDialogFragment
import com.normedex.mock.common.TipDialogFragment
import com.normedex.mock.db.DBHelper
import com.normedex.mock.util.ActivityLaunchUtils
import com.normedex.mock.util.CollectionUtils
import com.normedex.mock.util.DimenUtils
import com.normedex.mock.util.LocationConvertUtils
import com.normedex.mock.util.NetWorkUtils
import com.normedex.mock.util.StringUtils
import com.normedex.mock.util.ToastUitls
import com.normedex.mock.view.AboutActivity
import com.normedex.mock.view.PrepareGuideActivity
import com.normedex.mock.view.ReportActivity
import com.normedex.mock.view.RewardActivity
import com.normedex.mock.view.WarnDialogFragment
import com.normedex.mock.view.buy.BuyActivity
import com.normedex.mock.view.collect.CollectActivity
import com.normedex.mock.view.collect.CollectHelper
import com.normedex.mock.view.collect.CollectModel
import com.normedex.mock.view.search.SearchActivity
import com.normedex.mock.view.vip.VipErrorCode
import com.normedex.mock.view.wecome.WecomeActivity
import com.normedex.mock.widget.StatusView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat

/**
 * Map screen whose screen centre is the target for mocking and for saving a favourite. A single
 * marker is kept drawn at the centre and redrawn whenever the camera stops.
 */
class MainActivity : BaseActivity() {

    val mapView by lazy { findViewById<MapView>(R.id.base_map_view) }
    var popView: View? = null
    var marker: Marker? = null
    var isMocking = false
    var currentMockLatLngGps: MKLatLng? = null
    var locationManager: LocationManager? = null
    var currentMarker: Marker? = null
    val adapter = ResultAdapter()
    var markerList = mutableListOf<Marker?>()
    val statusView by lazy { StatusView(this) }

    companion object {
        fun launch(activity: Activity, lat: Double, lng: Double, zoom: Float) {
            val mainIntent = Intent(activity, MainActivity::class.java)
            mainIntent.putExtra("lat", lat)
            mainIntent.putExtra("lng", lng)
            mainIntent.putExtra("zoom", zoom)
            activity.startActivity(mainIntent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only intents carrying a "lat" extra move the camera. Other intents leave the current
        // view alone.
        intent?.let { intentNonNull ->
            val extras = intentNonNull.extras
            if (extras != null && extras.containsKey("lat")) {
                val lat = extras.getDouble("lat", 0.0)
                val lng = extras.getDouble("lng", 0.0)
                var zoom = extras.getFloat("zoom", 8f)
                // A missing or non-positive zoom falls back to 8, so zoomTo never gets 0 or a
                // negative level.
                if (zoom <= 0) {
                    zoom = 8f
                }
                // A value of 0.0 counts as absent. A point exactly on the equator or prime
                // meridian will not recentre the map, but the zoom below is still applied.
                if (lat != 0.0 && lng != 0.0) {
                    val latlng = LatLng(lat, lng)
                    val cameraUpdate = CameraUpdateFactory.changeLatLng(latlng)
                    mapView.map.moveCamera(cameraUpdate)
                }
                val zoomUpdate = CameraUpdateFactory.zoomTo(zoom)
                mapView.map.moveCamera(zoomUpdate)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        ButterKnife.bind(this)
        statusView.attach(this)
        queryLowInfo()
        mapView.map.uiSettings.setRotateGesturesEnabled(false)
        mapView.map.uiSettings.setTiltGesturesEnabled(false)
        mapView.map.uiSettings.setScaleControlsEnabled(true)
        mapView.map.uiSettings.setCompassEnabled(true)
        val view = findViewById<ListView>(R.id.status_list_view)
        view.adapter = adapter
        // MapView needs the saved state and every lifecycle callback forwarded; onResume, onPause
        // and onDestroy below do this.
        mapView.onCreate(savedInstanceState)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // startMockService writes this position as floats. A float keeps about 7 significant
        // digits, so 116.397128 comes back as roughly 116.39713.
        val sp = getSharedPreferences("lastPos", Context.MODE_PRIVATE)
        val lat = sp.getFloat("lat", 0f)
        val lng = sp.getFloat("lng", 0f)
        // If either coordinate is 0, nothing has been saved yet, so the camera fits the fixed
        // bounds below instead.
        if (lat != 0f && lng != 0f) {
            val latlng = LatLng(lat.toDouble(), lng.toDouble())
            val cameraUpdate = CameraUpdateFactory.changeLatLng(latlng)
            mapView.map.moveCamera(cameraUpdate)
            val zoom = CameraUpdateFactory.zoomTo(8f)
            mapView.map.moveCamera(zoom)
        } else {
            val latLngBounds = LatLngBounds.builder()
                .include(LatLng(42.24109842060997, 124.0669411057846))
                .include(LatLng(37.11531719597379, 102.88839745340167))
                .include(LatLng(20.76775079480973, 113.55480625678058))
                .build()
            // The 50dp padding keeps the three bounding points away from the screen edges.
            val padding = DimenUtils.dp2px(50)
            val allCountry: CameraUpdate =
                CameraUpdateFactory.newLatLngBounds(latLngBounds, padding)
            mapView.map.moveCamera(allCountry)
        }
        // Returning true consumes every marker click, so the map's default marker handling never
        // runs.
        mapView.map.setOnMarkerClickListener {
            // While mocking, tapping any marker stops the mock before the preparation check runs.
            if (isMocking) {
                stopMock()
                refreshMarker()
                return@setOnMarkerClickListener true
            }
            if (PrepareHelper.isPrepare(this))
                if (isMocking) {
                    stopMock()
                    refreshMarker()
                } else {
                    checkValid()
                }
            else {
                // When preparation is incomplete, the warning dialog's forceRun still lets the
                // user start the mock.
                val warnDialogFragment = WarnDialogFragment()
                warnDialogFragment.forceRun = {
                    checkValid()
                    refreshMarker()
                }
                warnDialogFragment.show(supportFragmentManager, "warn")
            }
            return@setOnMarkerClickListener true
        }
        // Markers are removed while the camera moves and redrawn once it stops. The centre marker
        // never lags behind the screen centre.
        mapView.map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(position: CameraPosition?) {
                refreshMarker()
            }

            override fun onCameraChange(position: CameraPosition?) {
                markerList.forEach {
                    it?.remove()
                }
            }
        })
    }

    fun checkValid() {
        // Validation goes through DBHelper.queryInfo, so a connection is required before the
        // loading state is shown.
        if (!NetWorkUtils.isNetworkConnected(MkApplication.instance!!)) {
            ToastUitls.show("请打开网络或数据连接")
            return
        }
        statusView.showLoading()
        DBHelper.queryInfo({
            // Callbacks may arrive after the activity is destroyed. Touching views or the fragment
            // manager then would fail.
            if (isDestroyed) {
                return@queryInfo
            }
            statusView.hideAll()
            startMockService()
            refreshMarker()
        },
            { errorCode: VipErrorCode ->
                if (isDestroyed) {
                    return@queryInfo
                }
                statusView.hideAll()
                // Only code_1 shows the purchase prompt. Any other error just hides the loading
                // view.
                if (errorCode == VipErrorCode.code_1) {
                    val tipDialogFragment = TipDialogFragment()
                    tipDialogFragment.title = "提示"
                    tipDialogFragment.des = "试用期已过，购买后可以继续使用"
                    tipDialogFragment.confirmText = "去购买"
                    tipDialogFragment.confirmClickFun = {
                        ActivityLaunchUtils.launch(this, BuyActivity::class.java)
                    }
                    tipDialogFragment.show(supportFragmentManager, "tip")
                }
            })
    }

    /**
     * Removes earlier markers first, so at most one centre marker is visible at a time.
     */
    fun refreshMarker() {
        markerList.forEach {
            it?.remove()
        }
        val point = Point()
        // Pixel centre of the map view. Its width and height are 0 until layout has run.
        point.x = mapView.width / 2
        point.y = mapView.height / 2
        val map = mapView.map
        val screenCenter = map.projection.fromScreenLocation(point)
        val option = MarkerOptions()
        option.position(screenCenter)
        popView = layoutInflater.inflate(R.layout.marker_popup_view, null)
        if (isMocking) {
            popView?.findViewById<TextView>(R.id.btn_start_mock)?.text = "停止模拟"
        } else {
            if (!PrepareHelper.isPrepare(this)) {
                popView?.findViewById<TextView>(R.id.btn_start_mock)?.text = "模拟到这里"
            } else {
                if (isMocking) {
                    popView?.findViewById<TextView>(R.id.btn_start_mock)?.text = "停止模拟"
                } else {
                    popView?.findViewById<TextView>(R.id.btn_start_mock)?.text = "模拟到这里"
                }
            }
        }
        // fromView takes a bitmap snapshot. A later change to popView's text shows only after
        // another refreshMarker call.
        option.icon(BitmapDescriptorFactory.fromView(popView))
        marker = mapView.map.addMarker(option)
        markerList.add(marker)
    }

    fun stopMock() {
        // The flag is cleared before refreshMarker so the popup label switches back to "模拟到这里".
        isMocking = false
        currentMarker?.remove()
        findViewById<ListView>(R.id.status_list_view).visibility = View.GONE
        refreshMarker()
        val mockLocServiceIntent = Intent(this, MockLocationService::class.java)
        stopService(mockLocServiceIntent)
        rmGPSTestProvider()
        rmNetworkTestProvider()
    }

    private fun rmNetworkTestProvider() {
        // Up to three removal attempts. The first exception, including a null locationManager,
        // ends the loop.
        for (i in 0..2) {
            try {
                val providerStr = LocationManager.NETWORK_PROVIDER
                val locationManager = locationManager!!
                if (locationManager.isProviderEnabled(providerStr)) {
                    locationManager.removeTestProvider(providerStr)
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                break
            }
        }
    }

    private fun rmGPSTestProvider() {
        for (i in 0..2) {
            try {
                val providerStr = LocationManager.GPS_PROVIDER
                val locationManager = locationManager!!
                if (locationManager.isProviderEnabled(providerStr)) {
                    locationManager.removeTestProvider(providerStr)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                break
            }
        }
    }

    private fun startMockService() {
        val point = Point()
        point.x = mapView.width / 2
        point.y = mapView.height / 2
        val map = mapView.map
        // Same centre point the marker shows, so the mocked spot matches what the user sees.
        val latLng = map.projection.fromScreenLocation(point)
        val sp = getSharedPreferences("lastPos", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putFloat("lat", latLng.latitude.toFloat())
        editor.putFloat("lng", latLng.longitude.toFloat())
        editor.apply()
        // AMap works in GCJ-02 coordinates. The service gets the point converted by getGPSFromGCJ,
        // which takes longitude first.
        currentMockLatLngGps =
            LocationConvertUtils.getGPSFromGCJ(
                latLng.longitude,
                latLng.latitude
            )
        val mockLocServiceIntent = Intent(this, MockLocationService::class.java)
        MockLocationService.handler = handler
        findViewById<ListView>(R.id.status_list_view).visibility = View.VISIBLE
        // Format is "lng&lat", longitude first, for example "116.39&39.9".
        mockLocServiceIntent.putExtra("key", "${currentMockLatLngGps!!.lng}&${currentMockLatLngGps!!.lat}")
        // From Android O a background-started service must be started as a foreground service and
        // must call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mockLocServiceIntent)
            Log.d("DEBUG", "startForegroundService: MOCK_GPS")
        } else {
            startService(mockLocServiceIntent)
            Log.d("DEBUG", "startService: MOCK_GPS")
        }
        // This marker is separate from the centre marker. It stays at the mocked spot while the
        // camera moves, and stopMock removes it.
        val options = MarkerOptions().position(latLng)
        options.snippet("当前模拟位置")
        currentMarker = mapView.map.addMarker(options)
        currentMarker?.showInfoWindow()
        // Set only after the service has been started.
        isMocking = true
    }

    /**
     * Item ids must match the cases in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(100, 101, 1, "我的收藏")
        menu?.add(100, 103, 2, "设置引导")
        menu?.add(100, 104, 3, "反馈")
        menu?.add(100, 106, 4, "关于")
        val meId = "YOUR_TEST_DEVICE_ID"
        // The "管理" item appears only when the Baidu stat test device id matches meId.
        if (StringUtils.equals(meId, StatService.getTestDeviceId(this))) {
            menu?.add(100, 200, 5, "管理")
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            103 -> PrepareGuideActivity.launch(this, false)
            101 -> ActivityLaunchUtils.launch(this, CollectActivity::class.java)
            104 -> ActivityLaunchUtils.launch(this, ReportActivity::class.java)
            105 -> ActivityLaunchUtils.launch(this, RewardActivity::class.java)
            106 -> ActivityLaunchUtils.launch(this, AboutActivity::class.java)
            200 -> ActivityLaunchUtils.launch(this, WecomeActivity::class.java)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Left empty, so the back button does not close this activity.
     */
    override fun onBackPressed() {
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        lowDisposable?.dispose()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    @OnClick(R.id.img_collect, R.id.img_search)
    fun onClick(view: View) {
        when (view.id) {
            R.id.img_collect -> {
                val editFragment = EditDialogFragment()
                editFragment.title = "请输入收藏名称"
                editFragment.des = "提示：收藏位置为屏幕中心、红色光标处的位置"
                // The favourite stores the screen centre and the current zoom, all as strings.
                editFragment.editResultFun = { value: String ->
                    val point = Point()
                    point.x = mapView.width / 2
                    point.y = mapView.height / 2
                    val map = mapView.map
                    val latLng = map.projection.fromScreenLocation(point)
                    val collectModel = CollectModel()
                    collectModel.name = value
                    collectModel.level = mapView.map.cameraPosition.zoom.toString()
                    collectModel.lat = latLng.latitude.toString()
                    collectModel.lng = latLng.longitude.toString()
                    CollectHelper.addCollect(collectModel)
                    ToastUitls.show("收藏成功")
                }
                editFragment.show(supportFragmentManager, "editDialog")
            }
            R.id.img_search -> {
                ActivityLaunchUtils.launch(this, SearchActivity::class.java)
            }
        }
    }

    private var lowDisposable: Disposable? = null

    /**
     * Runs in the background. Errors are ignored, so the notice dialog simply does not appear when
     * the query fails.
     */
    private fun queryLowInfo() {
        val query = AVQuery<AVObject>("LowInfo")
        query.findInBackground().subscribe(object : Observer<List<AVObject?>> {
            override fun onSubscribe(disposable: Disposable) {
                lowDisposable = disposable
            }
            override fun onNext(lowList: List<AVObject?>) {
                val enableList = lowList.filter { lowItem ->
                    lowItem?.getBoolean("enable") == true
                }.take(1)
                if (CollectionUtils.isNotEmpty(enableList)) {
                    val enableLowAVObject = enableList[0] as AVObject
                    showLowDialog(enableLowAVObject)
                }
            }

            override fun onError(throwable: Throwable) {}
            override fun onComplete() {}
        })
    }

    private fun showLowDialog(avObject: AVObject) {
        val builder = AlertDialog.Builder(this)
        // The dialog cannot be dismissed with back or an outside tap; the user must press one of
        // its two buttons.
        builder.setCancelable(false)
        builder.setTitle(avObject.getString("lowTitle"))
        builder.setMessage(avObject.getString("lowInfo"))
        builder.setPositiveButton(avObject.getString("lowPositive"), null)
        builder.setNegativeButton(avObject.getString("lowNegative"), null)
        val alertDialog = builder.create()
        alertDialog.show()
        // Listeners are set after show(), because getButton returns null before the dialog is
        // shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    alertDialog.dismiss()
                    val string = avObject.getString("cancelToast")
                    ToastUitls.show(string)
                    // Choosing the negative button shows "cancelToast" and closes this activity.
                    finish()
                }
            })
    }

    /**
     * Each message appends a timestamped line to the status list; the message content itself is
     * not read.
     */
    var handler: Handler = object : Handler() {
        // Gives times such as "14:03:27-045", milliseconds after the dash.
        var format = SimpleDateFormat("HH:mm:ss-SSS")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            adapter.append("${format.format(System.currentTimeMillis())}\n已刷新位置")
        }
    }
}
