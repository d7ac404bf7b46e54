/*
 * Supplies the pages of a ViewPager setup guide, each built from PrepareHelper's checks
 * (isLocationPms, isOpenADB, isCanMock) at the moment the page is inflated. When a check already
 * passes, the page's button is relabelled, greyed out and made inert. Otherwise, clicking it asks
 * for the permission through the owning PrepareGuideActivity or opens a settings screen via
 * ActivityLaunchUtils. Pages keep no state of their own, so the activity refreshes them by
 * installing a new adapter after a resume or a permission result.
 */
package com.normedex.mock.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.normedex.mock.PrepareHelper
import com.normedex.mock.R
import com.normedex.mock.util.ActivityLaunchUtils
import com.normedex.mock.util.ToastUitls

class GuideAdapter(var activity: PrepareGuideActivity) : PagerAdapter() {

    /**
     * Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and re-create all
     * pages, so button states are re-evaluated rather than reused.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {


        // Layouts by position are 0 to guide_1, 1 to guide_3 and 2 to guide_4; a position that
        // matches no case gets a blank View, so the pager still has something to add.
        val itemView = when (position) {
            0 -> {
                val context = container.context


                val itemView =
                    LayoutInflater.from(container.context).inflate(R.layout.guide_1, container, false)

                // The granted state is read once, when the page is inflated; the label changes
                // only when the page is rebuilt.
                val isAuthorized = PrepareHelper.isLocationPms(context)
                if (isAuthorized) {
                    itemView.findViewById<TextView>(R.id.btn_step_1).text = "已授予"
                    itemView.findViewById<TextView>(R.id.btn_step_1)
                        .setBackgroundResource(R.drawable.rect_r100_f0f0f0)
                    itemView.findViewById<TextView>(R.id.btn_step_1).setOnClickListener(null)
                } else {
                    itemView.findViewById<TextView>(R.id.btn_step_1).setOnClickListener {
                        // The permission is checked again at click time because the page may
                        // predate a grant. Below API 23, permissions are granted at install, so
                        // there is nothing to request.
                        if (Build.VERSION.SDK_INT >= 23) {
                            val per = ContextCompat.checkSelfPermission(
                                container.context,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            )
                            if (per == PackageManager.PERMISSION_GRANTED) {
                                ToastUitls.show("已经授予过定位权限")
                            } else {
                                // PrepareGuideActivity.onRequestPermissionsResult rebuilds the
                                // pages for every request code and outcome, so a grant turns this
                                // button into its greyed, inert state.
                                activity.requestPermissions(
                                    arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
                                    1000
                                )

                            }
                        } else {
                            ToastUitls.show("已经授予过定位权限")
                        }

                    }
                }

                itemView
            }
            10000000 ->{
                //开启定位图钉设置
                val itemView =
                    LayoutInflater.from(container.context).inflate(R.layout.guide_2, container, false)

                val isEnable = PrepareHelper.isLocationEnabled(container.context)
                if (isEnable) {
                    itemView.findViewById<TextView>(R.id.btn_step_2).setOnClickListener {

                        ActivityLaunchUtils.launchLocationSetting()
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.btn_step_2).text = "已关闭"
                    itemView.findViewById<TextView>(R.id.btn_step_2)
                        .setBackgroundResource(R.drawable.rect_r100_f0f0f0)
                    itemView.findViewById<TextView>(R.id.btn_step_2).setOnClickListener(null)
                }
                itemView

            }
            1 -> {
                val itemView =
                    LayoutInflater.from(container.context).inflate(R.layout.guide_3, container, false)

                val isOpen = PrepareHelper.isOpenADB()
                // This follows the same pattern as page 0: a passing check shows a greyed,
                // unclickable button, and a failing one opens a settings screen.
                if (isOpen) {
                    itemView.findViewById<TextView>(R.id.btn_step_3).text = "已打开"
                    itemView.findViewById<TextView>(R.id.btn_step_3)
                        .setBackgroundResource(R.drawable.rect_r100_f0f0f0)
                    itemView.findViewById<TextView>(R.id.btn_step_3).setOnClickListener(null)
                } else {
                    itemView.findViewById<TextView>(R.id.btn_step_3).setOnClickListener {

                        ActivityLaunchUtils.launchSetting()

                    }
                }
                itemView
            }
            2 -> {
                val itemView =
                    LayoutInflater.from(container.context).inflate(R.layout.guide_4, container, false)

                val isOpen = PrepareHelper.isCanMock(container.context)
                if (isOpen) {
                    itemView.findViewById<TextView>(R.id.btn_step_4).text = "已打开"
                    itemView.findViewById<TextView>(R.id.btn_step_4)
                        .setBackgroundResource(R.drawable.rect_r100_f0f0f0)
                    itemView.findViewById<TextView>(R.id.btn_step_4).setOnClickListener(null)
                } else {
                    itemView.findViewById<TextView>(R.id.btn_step_4).setOnClickListener {

                        // Coming back from developer settings triggers onResume, which rebuilds
                        // the pages and runs isCanMock again.
                        ActivityLaunchUtils.launchDevelopmentActivity()

                    }
                }
                itemView
            }
            else -> View(container.context)
        }
        // The adapter has to add the view itself; the returned view is the key that
        // isViewFromObject and destroyItem later receive.
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * The page views themselves serve as the keys, so comparing the view with the key is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * There are three pages, matching the "x/3" counter and the three dots drawn by
     * PrepareGuideActivity.refreshIndicatorUI.
     */
    override fun getCount(): Int {
        return 3
    }


}
