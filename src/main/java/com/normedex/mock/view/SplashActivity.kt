package com.normedex.mock.view

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

import cn.leancloud.AVObject
import cn.leancloud.AVQuery

import com.normedex.mock.PrepareHelper
import com.normedex.mock.R
import com.normedex.mock.app.BaseActivity
import com.normedex.mock.util.ActivityLaunchUtils
import com.normedex.mock.util.CollectionUtils
import com.normedex.mock.util.StringUtils
import com.normedex.mock.view.main.MainActivity
import com.normedex.mock.widget.StatusView

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.splash_layout.*

class SplashActivity : BaseActivity() {

    lateinit var statusView: StatusView

    // The version query, then openMainPage's timer: onDestroy disposes the one still pending.
    lateinit var disposable: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_layout)
        if (supportActionBar != null) {
            supportActionBar?.hide()
        }
        setLightSystemBar(this)
        //进入页面即全屏布局
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        statusView = StatusView(this)
        statusView.attach(this)
        tv_version.text = "版本号: ${getVersionName()}"

        val query = AVQuery<AVObject>("VersionInfo")

        query.findInBackground().subscribe(object : Observer<List<AVObject>> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(versionList: List<AVObject>) {
                statusView.hideAll()
                // No version records means there is nothing to offer, so start-up continues.
                if (CollectionUtils.isEmpty(versionList)) {
                    openMainPage()
                } else {
                    // Keeps records that are enabled and whose versionName StringUtils.compare
                    // ranks above the installed one.
                    val possibleNewVersionList = versionList.filter {
                        val isEnable = it.getBoolean("enable")
                        val versionName = it.getString("versionName")
                        val isNewVersion = StringUtils.compare(versionName, getVersionName()) > 0
                        isEnable && isNewVersion
                    }

                    // At most one update is offered: the first match in query result order.
                    possibleNewVersionList.take(1).let {
                        if (CollectionUtils.size(it) > 0) {
                            showUpdateDialog(it.first())
                        } else {
                            openMainPage()
                        }
                    }
                }
            }

            // A failed query never blocks start-up; the app proceeds as if no update exists.
            override fun onError(e: Throwable) {
                openMainPage()
            }
        })
    }

    private fun showUpdateDialog(avObject: AVObject) {
        val builder = AlertDialog.Builder(this)
        // Not cancelable, so the user must pick one of the buttons to leave.
        builder.setCancelable(false)
        builder.setTitle(avObject.getString("updateTitle"))
        builder.setMessage(avObject.getString("updateContent"))
        builder.setPositiveButton("去更新", null)
        builder.setNegativeButton("暂不更新",
            DialogInterface.OnClickListener { _, _ ->
                openMainPage(1000)
            })
        val alertDialog = builder.create()
        alertDialog.show()
        // getButton only returns the button after show(). This listener replaces the default one
        // that dismisses, so the dialog stays open after opening the update page.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            ActivityLaunchUtils.launchWebUrl(avObject.getString("updateWebPageUrl"))
        }

    }

    // Stays on the splash for duration milliseconds, 2000 by default, before routing.
    private fun openMainPage(duration: Long = 2000) {
        disposable = Observable.timer(duration, TimeUnit.MILLISECONDS)
            .subscribe {
                val isShowSplashSetting = getSharedPreferences("mock",
                    Context.MODE_PRIVATE).getBoolean("splash_setting", false)
                // The guide is shown at most once: after it launches, the flag sends later starts
                // straight to MainActivity.
                if (PrepareHelper.isPrepare(this)) {
                    ActivityLaunchUtils.launch(this, MainActivity::class.java)
                } else if (isShowSplashSetting) {
                    ActivityLaunchUtils.launch(this, MainActivity::class.java)
                } else {
                    PrepareGuideActivity.launch(this, true)
                    getSharedPreferences("mock",
                        Context.MODE_PRIVATE).edit().putBoolean("splash_setting", true).apply()
                }
                // Finished so Back cannot return to the splash.
                finish()
            }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending timer so nothing launches after the activity is gone.
        if (::disposable.isInitialized) {
            disposable.dispose()
        }
    }

    private fun getVersionName(): String? {
        val packageManager: PackageManager = this.getPackageManager()
        val packInfo: PackageInfo =
            packageManager.getPackageInfo(this.packageName, 0)
        return packInfo.versionName
    }

    // Back is ignored while the splash is shown.
    override fun onBackPressed() {
    }

}
