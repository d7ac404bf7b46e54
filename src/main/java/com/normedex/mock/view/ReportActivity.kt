/*
 * Shows the user's submitted feedback records and lets them send new ones. onCreate attaches the
 * StatusView and then loads the list through DBHelper.getReportList, whose success callback
 * rebuilds layout_report_list from scratch. The send button calls submitReport, which shows the
 * loading state and, once DBHelper.submitReport succeeds, clears the input and calls
 * loadReportList again so the new record appears. The phone row starts a call.
 */
package com.normedex.mock.view

import android.os.Bundle
import android.view.View
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.OnClick

import com.normedex.mock.R
import com.normedex.mock.app.BaseActivity
import com.normedex.mock.db.DBHelper
import com.normedex.mock.util.ActivityLaunchUtils
import com.normedex.mock.util.CollectionUtils
import com.normedex.mock.util.StringUtils
import com.normedex.mock.util.ToastUitls
import com.normedex.mock.widget.StatusView

import kotlinx.android.synthetic.main.report_item.view.*
import kotlinx.android.synthetic.main.report_layout.*

class ReportActivity : BaseActivity() {

    // Created on first access, which is the attach call in onCreate, so submitReport always gets
    // the attached instance.
    val statusView by lazy {
        StatusView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.report_layout)
        ButterKnife.bind(this)
        statusView.attach(this)
        loadReportList()
    }

    fun loadReportList() {
        DBHelper.getReportList({
            // The query can finish after the activity is destroyed; returning early avoids
            // touching its views then.
            if (isDestroyed) {
                return@getReportList
            }
            // Clears old rows first, so a reload after a submit does not show entries twice.
            layout_report_list.removeAllViews()
            if (CollectionUtils.isEmpty(it)) {
                val noReportTV = TextView(this)
                noReportTV.text = "你还没有提交任何记录"
                layout_report_list.addView(noReportTV)
            } else {
                it.forEachIndexed { i, report ->
                    val itemView =
                        layoutInflater.inflate(R.layout.report_item, layout_report_list, false)
                    // The shown index is 1-based: the report at i = 0 is labelled "1.", the next
                    // "2.".
                    itemView.tv_report_index.text = "${i + 1}."
                    itemView.tv_report_content.text = report.getString("reportContent")
                    val reply = report.getString("reply")
                    // A record with no reply gets a waiting placeholder; otherwise the reply text
                    // is shown after a prefix.
                    if (StringUtils.isEmpty(reply)) {
                        itemView.tv_reply.text = "请等待客服回复"
                    } else {
                        itemView.tv_reply.text = "回复:$reply"
                    }
                    layout_report_list.addView(itemView)
                }
            }

        }, {
            if (isDestroyed) {
                return@getReportList
            }
            ToastUitls.show("加载失败")
        })
    }

    @OnClick(R.id.btn_send, R.id.layout_phone)
    fun onClick(view: View) {
        when (view.id) {
            R.id.btn_send -> {
                // Input that StringUtils.isEmpty rejects only gets a toast and is never sent.
                if (StringUtils.isEmpty(edt_report.text.toString())) {
                    ToastUitls.show("请输入反馈的内容")
                    return
                }
                submitReport(edt_report.text.toString())
            }
            R.id.layout_phone -> {
                ActivityLaunchUtils.callPhone(this, "12300000000")
            }
        }
    }

    fun submitReport(msg: String) {
        statusView.showLoading()
        DBHelper.submitReport(msg, {
            // Both outcomes hide the loading state; only success clears the input and reloads the
            // list.
            statusView.hideAll()
            edt_report.setText("")
            ToastUitls.show("提交成功")
            loadReportList()
        }, {
            statusView.hideAll()
            ToastUitls.show("提交失败")
        })
    }

}
