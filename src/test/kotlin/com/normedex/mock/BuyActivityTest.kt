package com.normedex.mock

import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import com.baidu.mobstat.StatService
import com.normedex.mock.view.buy.BuyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class BuyActivityTest : AppTest() {

    @Test
    fun showsUserIdAndCopiesIdAndWechat() {
        val buy = start(BuyActivity::class.java)
        val userId = StatService.getTestDeviceId(app)
        assertEquals(userId, buy.findViewById<TextView>(R.id.tv_user_id).text.toString())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        buy.findViewById<TextView>(R.id.btn_copy_id).performClick()
        assertEquals(userId, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("你的用户id 复制成功", ShadowToast.getTextOfLatestToast())

        idle()
        buy.findViewById<TextView>(R.id.btn_copy_wx).performClick()
        assertEquals(app.getString(R.string.service_wechat), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("客服微信号 复制成功", ShadowToast.getTextOfLatestToast())
    }
}
