package com.normedex.mock.db

import cn.leancloud.AVObject
import cn.leancloud.AVOSCloud
import cn.leancloud.AVQuery

import com.baidu.mobstat.StatService
import com.normedex.mock.app.MkApplication
import com.normedex.mock.view.vip.VipErrorCode

import java.util.concurrent.TimeUnit

// The app's cloud data; callbacks arrive on the main thread.
object DBHelper {

    private val TRIAL_MILLIS = TimeUnit.DAYS.toMillis(3)

    // The id BuyActivity shows, which the user quotes when buying.
    private fun userId() = StatService.getTestDeviceId(MkApplication.instance)

    // This user's reports, newest first.
    fun getReportList(ok: (List<AVObject>) -> Unit, fail: (Throwable) -> Unit) {
        val query = AVQuery<AVObject>("Report")
        query.whereEqualTo("userId", userId())
        query.orderByDescending("createdAt")
        query.findInBackground().subscribe({ ok(it) }, { fail(it) })
    }

    fun submitReport(msg: String, ok: () -> Unit, fail: (Throwable) -> Unit) {
        val report = AVObject("Report")
        report.put("userId", userId())
        report.put("reportContent", msg)
        report.saveInBackground().subscribe({ ok() }, { fail(it) })
    }

    // The trial check: a new user's record starts the trial; a buyer passes, others only within
    // the trial from the record's creation, by the server's clock.
    fun queryInfo(ok: () -> Unit, fail: (VipErrorCode) -> Unit) {
        val query = AVQuery<AVObject>("VipInfo")
        query.whereEqualTo("userId", userId())
        query.findInBackground().subscribe({ list ->
            val info = list.firstOrNull()
            if (info == null) {
                val newInfo = AVObject("VipInfo")
                newInfo.put("userId", userId())
                newInfo.put("vip", false)
                newInfo.saveInBackground().subscribe({ ok() }, { fail(VipErrorCode.code_2) })
            } else if (info.getBoolean("vip")) {
                ok()
            } else {
                AVOSCloud.getServerDateInBackground().subscribe({ serverDate ->
                    if (serverDate.date.time - info.createdAt.time < TRIAL_MILLIS) {
                        ok()
                    } else {
                        fail(VipErrorCode.code_1)
                    }
                }, { fail(VipErrorCode.code_2) })
            }
        }, { fail(VipErrorCode.code_2) })
    }
}
