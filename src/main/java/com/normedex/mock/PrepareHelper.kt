/*
 * Checks the three conditions the app needs before it can fake locations: the fine-location
 * permission, USB debugging switched on, and this app allowed the mock-location app op. The system
 * location switch is checked separately and is not part of isPrepare.
 */
package com.normedex.mock

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Process
import android.provider.Settings

import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

import com.normedex.mock.app.MkApplication

object PrepareHelper {

    fun isLocationPms(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    // USB debugging, in the developer options.
    fun isOpenADB(): Boolean {
        // Reads through the application singleton, so MkApplication.onCreate must have run first;
        // an unset value defaults to 0, meaning off.
        return Settings.Global.getInt(MkApplication.instance!!.contentResolver, Settings.Global.ADB_ENABLED, 0) != 0
    }

    // This app as mock-location app.
    fun isCanMock(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), context.packageName) ==
                AppOpsManager.MODE_ALLOWED
    }

    /**
     * Checks in order and stops at the first false, so a missing permission skips the settings and
     * app-op lookups.
     */
    fun isPrepare(context: Context) = isLocationPms(context) && isOpenADB() && isCanMock(context)
}
