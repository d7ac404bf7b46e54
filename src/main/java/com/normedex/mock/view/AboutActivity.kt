/*
 * Shows the installed version name, read from the package manager, in the version field of the
 * splash layout, which this screen reuses.
 */
package com.normedex.mock.view

import android.os.Bundle
import android.widget.TextView

import com.normedex.mock.R
import com.normedex.mock.app.BaseActivity

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_layout)
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.tv_version).text = "版本号: $versionName"
    }
}
