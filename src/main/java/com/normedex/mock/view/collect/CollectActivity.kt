package com.normedex.mock.view.collect

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.normedex.mock.R
import com.normedex.mock.app.BaseActivity
import com.normedex.mock.util.ToastUitls
import com.normedex.mock.view.main.MainActivity

class CollectActivity : BaseActivity() {
    var adapter: CollectAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.collect_activity)
        val recyclerView = findViewById<RecyclerView>(R.id.collect_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CollectAdapter()
        adapter?.clickFun = { clickModel ->
            // 点击直接定位到这个点
            MainActivity.launch(this, clickModel.lat?.toDouble() ?: 0.0, clickModel.lng?.toDouble() ?: 0.0, clickModel.level!!.toFloat())
        }
        adapter?.longClickFun = { longClickModel ->
            AlertDialog.Builder(this)
                .setMessage("要删除这个收藏吗？ ")
                .setPositiveButton("删除", DialogInterface.OnClickListener { dialog, which ->
                    val index = CollectHelper.delete(longClickModel)
                    // The adapter holds CollectHelper's own list, so the item is already gone
                    // there; only the removal needs announcing, at the index delete returns.
                    adapter?.notifyItemRemoved(index)
                })
                .setNegativeButton("取消", null)
                .create()
                .show()
        }
        recyclerView.adapter = adapter
        // Passes the shared list itself, so later changes in CollectHelper reach the adapter
        // without another setData.
        adapter?.setData(CollectHelper.collectList!!)
        if (CollectHelper.collectList!!.size == 0) {
            ToastUitls.show("没有收藏任何地址")
        }
    }
}
