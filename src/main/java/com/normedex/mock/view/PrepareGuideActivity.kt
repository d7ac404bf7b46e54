package com.normedex.mock.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.normedex.mock.PrepareHelper
import com.normedex.mock.R
import com.normedex.mock.app.BaseActivity
import com.normedex.mock.util.ActivityLaunchUtils
import com.normedex.mock.util.DimenUtils
import com.normedex.mock.view.main.MainActivity
import kotlinx.android.synthetic.main.guide_activity.*

class PrepareGuideActivity : BaseActivity() {
    // Keeps the completion dialog off the first resume. It can only appear after returning here,
    // for example from a settings screen, once every step is prepared.
    var isFirstResume = true
    companion object {

        fun launch(activity: Activity, fromSplash: Boolean = false) {

            val intent = Intent(activity, PrepareGuideActivity::class.java)
            // Read back from the intent extras under the key "fromSplash". It defaults to false.
            intent.putExtra("fromSplash", fromSplash)
            activity.startActivity(intent)

        }

    }

    private lateinit var adapter: GuideAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_activity)
        supportActionBar?.hide()
        setLightSystemBar(this)
        // Lets the window extend under the system bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        adapter = GuideAdapter(this)
        view_pager.adapter = adapter

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                refreshIndicatorUI(position)
            }
        })

        tv_jump.setOnClickListener {
            ActivityLaunchUtils.launch(this, MainActivity::class.java)
        }

        // onPageSelected fires only when the page changes, so the indicator for the starting page
        // is drawn here.
        refreshIndicatorUI(0)
    }

    // Rebuilds the indicator row from scratch on each call. Position 1 shows "2/3" and highlights
    // the second dot. Each dot is 10dp square with 2dp margins on every side.
    fun refreshIndicatorUI(position:Int) {
        tv_page_index.text = "${position + 1}/3"
        layout_indicator.removeAllViews()
        for (index in 0..2) {
            val itemView = View(this)
            if (index == position) {
                itemView.setBackgroundResource(R.drawable.dot_selected)
            } else {
                itemView.setBackgroundResource(R.drawable.dot_unselected)
            }
            val sp = DimenUtils.dp2px(2)
            val wh = DimenUtils.dp2px(10)
            val lp = LinearLayout.LayoutParams(wh, wh)
            lp.setMargins(sp, sp, sp, sp)
            layout_indicator.addView(itemView, lp)

        }
    }

    override fun onResume() {
        super.onResume()
        refreshUI()
        // refreshUI runs first so the pages match the state checked here.
        if(!isFirstResume&&PrepareHelper.isPrepare(this)){
            CompleteDialogFragment().run {

                this.show(supportFragmentManager,"complete")
            }
        }
        isFirstResume = false
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked. Any result rebuilds the pages, so the permission step
        // shows its new state.
        refreshUI()
    }

    fun refreshUI() {
        val pos = view_pager.currentItem
        // A fresh adapter makes every page re-read its state. Setting an adapter moves the pager
        // back to page 0, so the saved position is restored without animation.
        adapter = GuideAdapter(this)
        view_pager.adapter = adapter
        view_pager.setCurrentItem(pos, false)
    }
}
