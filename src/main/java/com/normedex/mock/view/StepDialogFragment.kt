package com.normedex.mock.view

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.baidu.mobstat.StatService
import com.normedex.mock.PrepareHelper
import com.normedex.mock.R

/**
 * Dialog that shows three setup checks (location permission, mock-location allowed, system
 * location off) and links each unmet one to the screen that fixes it.
 */
class StepDialogFragment : DialogFragment() {

    public var funClickRequest: (() -> Unit)? = null

    /**
     * Lazy lookups need the view to exist, so they must be first touched only after onCreateView
     * has returned.
     */
    val tv_step_1 : TextView by lazy { view!!.findViewById<TextView>(R.id.tv_step_1) }
    val tv_step_2 : TextView by lazy { view!!.findViewById<TextView>(R.id.tv_step_2) }
    val tv_step_3 : TextView by lazy { view!!.findViewById<TextView>(R.id.tv_step_3) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.step_layout, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshSwitchUI()
    }

    override fun onResume() {
        super.onResume()
        StatService.onPageStart(context,"StepDialogFragment");
        // Runs again on resume because the user comes back from the settings screens with a
        // possibly changed state.
        refreshSwitchUI()
    }

    override fun onPause() {
        super.onPause()
        StatService.onPageEnd(context,"StepDialogFragment");
    }

    /**
     * Reads the live state on every call and rebinds click listeners, so a row that is already
     * satisfied never stays clickable.
     */
    fun refreshSwitchUI() {
        val isLocPms = PrepareHelper.isLocationPms(context!!)
        if (isLocPms) {
            tv_step_1.text =  "（已授予）"
            tv_step_1.setTextColor(Color.parseColor("#ff16b72c"))
            view!!.findViewById<LinearLayout>(R.id.layout_step_1).setOnClickListener(null)
        } else {
            tv_step_1.text = "（未授予）"
            tv_step_1.setTextColor(Color.parseColor("#ffff0000"))
            // The caller supplies the permission request through funClickRequest; if it is null,
            // the tap does nothing.
            view!!.findViewById<LinearLayout>(R.id.layout_step_1).setOnClickListener { funClickRequest?.invoke() }
        }

        val isCanMock = PrepareHelper.isCanMock(context!!)
        if (isCanMock) {
            tv_step_2.text = "（已允许）"
            tv_step_2.setTextColor(Color.parseColor("#ff16b72c"))
            view!!.findViewById<LinearLayout>(R.id.layout_step_2).setOnClickListener(null)
        } else {
            tv_step_2.text = "（未允许）"
            tv_step_2.setTextColor(Color.parseColor("#ffff0000"))
            view!!.findViewById<LinearLayout>(R.id.layout_step_2).setOnClickListener {
                try {
                    startDevelopmentActivity()
                } catch (e: java.lang.Exception) {
                }
            }
        }

        val isLocationEnabled = PrepareHelper.isLocationEnabled(context!!)
        // Location still enabled: this step is not yet done.
        if (isLocationEnabled) {
            tv_step_3.text = "（未关闭）"
            tv_step_3.setTextColor(Color.parseColor("#ffff0000"))
            // 手机系统定位服务
            view!!.findViewById<LinearLayout>(R.id.layout_step_3).setOnClickListener {
                try {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(context!!, "请手动关闭系统定位服务", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            tv_step_3.text = "（已关闭）"
            tv_step_3.setTextColor(Color.parseColor("#ff16b72c"))
            view!!.findViewById<LinearLayout>(R.id.layout_step_3).setOnClickListener(null)
        }

        // The prepare section is shown only when all three checks pass; note the third passes when
        // location is disabled, not enabled.
        val isPrepareOK = (isLocPms && isCanMock && !isLocationEnabled)
        if (isPrepareOK) {
            view!!.findViewById<LinearLayout>(R.id.layout_step_prepare).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.layout_step_prepare).visibility = View.GONE
        }
    }

    /**
     * Tries three ways to reach developer settings in order, falling back to the next when an
     * activity cannot be started, and shows a toast only when all three fail.
     */
    private fun startDevelopmentActivity() {
        try {
            var intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
            startActivity(intent)
        }catch (e : Exception){
            try {
                var cn =
                    ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings")
                val intent = Intent()
                intent.component = cn
                intent.action = "android.intent.action.View"
                startActivity(intent);
            }catch (e1 : Exception){
                try {
                    var intent = Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
                    startActivity(intent)
                }catch (e2: Exception){
                    Toast.makeText(context, "打开失败，请手动打开开发者模式，选择允许模拟位置的应用", Toast.LENGTH_SHORT).show()
                }

            }
        }

    }

}
