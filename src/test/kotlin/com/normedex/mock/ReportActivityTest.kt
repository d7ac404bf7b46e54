package com.normedex.mock

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.baidu.mobstat.StatService
import com.normedex.mock.view.ReportActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.leancloud.LeanCloudServer
import java.util.Date

class ReportActivityTest : AppTest() {

    private fun rows(report: ReportActivity) = texts(report.findViewById<LinearLayout>(R.id.layout_report_list))

    @Test
    fun listsSubmitsAndReloadsMyReports() {
        val userId = StatService.getTestDeviceId(app)
        LeanCloudServer.put("Report", mapOf("userId" to userId, "reportContent" to "定位不准", "reply" to "已修复"), Date(1000))
        LeanCloudServer.put("Report", mapOf("userId" to userId, "reportContent" to "无法启动"), Date(2000))
        LeanCloudServer.put("Report", mapOf("userId" to "someone else", "reportContent" to "别人的"), Date(3000))
        val report = start(ReportActivity::class.java)
        idleUntil("reports") { rows(report).isNotEmpty() }
        assertEquals(listOf("1.", "无法启动", "请等待客服回复", "2.", "定位不准", "回复:已修复"), rows(report))

        report.findViewById<View>(R.id.btn_send).performClick()
        assertEquals("请输入反馈的内容", ShadowToast.getTextOfLatestToast())
        idle()

        val field = report.findViewById<EditText>(R.id.edt_report)
        field.setText("地图打不开")
        report.findViewById<View>(R.id.btn_send).performClick()
        idleUntil("reloaded") { rows(report).size == 9 }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertEquals("", field.text.toString())
        assertEquals(listOf("1.", "地图打不开", "请等待客服回复"), rows(report).take(3))
        idle()

        report.findViewById<View>(R.id.layout_phone).performClick()
        val dial = shadowOf(report).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:12300000000", dial.dataString)
    }

    @Test
    fun withoutReportsSaysSoAndAFailedSubmitIsTold() {
        val report = start(ReportActivity::class.java)
        idleUntil("empty list") { rows(report) == listOf("你还没有提交任何记录") }
        LeanCloudServer.stop()
        try {
            report.findViewById<EditText>(R.id.edt_report).setText("地图打不开")
            report.findViewById<View>(R.id.btn_send).performClick()
            idleUntil("failure told") { ShadowToast.getTextOfLatestToast() == "提交失败" }
        } finally {
            LeanCloudServer.start(serverPort)
        }
    }
}
