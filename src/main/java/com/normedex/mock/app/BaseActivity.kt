package com.normedex.mock.app

import android.app.Activity
import android.os.Build
import android.view.View

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    // Dark status-bar icons, for screens with a light background. Needs API 23.
    fun setLightSystemBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
