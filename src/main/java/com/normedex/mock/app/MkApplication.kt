/*
 * Keeps the running Application in a static field that other code reads with !!, and connects the
 * LeanCloud SDK using the app id, key and server URL from string resources.
 */
package com.normedex.mock.app

import android.app.Application

import cn.leancloud.AVOSCloud

import com.normedex.mock.R

class MkApplication : Application() {

    companion object {
        var instance: MkApplication? = null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AVOSCloud.initialize(
            this,
            getString(R.string.leancloud_app_id),
            getString(R.string.leancloud_app_key),
            getString(R.string.leancloud_server_url)
        )
    }
}
