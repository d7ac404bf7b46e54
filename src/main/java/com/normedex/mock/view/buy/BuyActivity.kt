package com.normedex.mock.view.buy

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.OnClick

import com.baidu.mobstat.StatService
import com.normedex.mock.R
import com.normedex.mock.app.BaseActivity
import com.normedex.mock.util.ToastUitls

class BuyActivity : BaseActivity() {
    var cm: ClipboardManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.buy_activity)
        ButterKnife.bind(this)
        cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 获取测试用的用户ID
        val tvUserId = findViewById<TextView>(R.id.tv_user_id)
        // Shows the Baidu Mobstat test device ID so the user can copy and quote it.
        tvUserId.text = StatService.getTestDeviceId(this).toString()
    }

    /**
     * Both copy buttons share this handler and branch on the view id.
     */
    @OnClick(R.id.btn_copy_id, R.id.btn_copy_wx)
    fun onClick(v: View) {
        when (v.id) {
            R.id.btn_copy_id -> {
                // Copies whatever tv_user_id currently shows, so it relies on onCreate having
                // filled it.
                val clipData = ClipData.newPlainText("userId", findViewById<TextView>(R.id.tv_user_id).text)
                cm?.setPrimaryClip(clipData)
                ToastUitls.show("你的用户id 复制成功")
            }
            R.id.btn_copy_wx -> {
                val clipData = ClipData.newPlainText("wx", findViewById<TextView>(R.id.tv_wx).text)
                cm?.setPrimaryClip(clipData)
                ToastUitls.show("客服微信号 复制成功")
            }
        }
    }
}
