/*
 * Opens system settings pages and web links from the application context, and other screens or the
 * dialer from a given activity.
 */
package com.normedex.mock.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.normedex.mock.app.MkApplication

object ActivityLaunchUtils {

    /**
     * With a null activity nothing starts and the result is null.
     */
    fun launch(activity: Activity?, clazz: Class<*>) = activity?.startActivity(Intent(activity, clazz))

    fun launchLocationSetting() = launchFromApp(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))

    fun launchSetting() = launchFromApp(Intent(Settings.ACTION_SETTINGS))

    fun launchDevelopmentActivity() = launchFromApp(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))

    fun callPhone(activity: Activity, number: String) {
        // ACTION_DIAL only fills in the number; the user still places the call.
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    fun launchWebUrl(url: String?) = launchFromApp(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    // The application context has no task: the screen gets a new one.
    private fun launchFromApp(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If the application instance is not set yet, nothing opens.
        MkApplication.instance?.startActivity(intent)
    }
}
