package com.normedex.mock.view.collect

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.normedex.mock.app.MkApplication

object CollectHelper {

    val sp: SharedPreferences = MkApplication.instance!!.getSharedPreferences("collect_SP", Context.MODE_PRIVATE)

    var collectList: MutableList<CollectModel>? = null

    init {
        collectList = try {
            // Gson gives null for a missing or empty string, and a parse error is caught as null;
            // both end up as an empty list below.
            Gson().fromJson(sp.getString("collect", ""), object : TypeToken<MutableList<CollectModel?>>() {}.type)
        } catch (e: Exception) {
            null
        }
        if (collectList == null) {
            collectList = mutableListOf()
        }
    }

    /**
    添加到收藏
     **/
    fun addCollect(collectModel: CollectModel) {
        // 在头部插入
        collectList?.add(0, collectModel)
        save()
    }

    /**
     * Matches on name only: the first item with that name is removed, and its position is returned
     * for the adapter.
     */
    fun delete(collectModel: CollectModel): Int {
        var index = -1
        var targetModel: CollectModel? = null
        collectList?.let { list ->
            for (item in list) {
                index++
                if (item.name == collectModel.name) {
                    targetModel = item
                    break
                }
            }
        }
        collectList?.remove(targetModel)
        save()
        return index
    }

    private fun save() {
        // The whole list is rewritten each time; apply() saves in the background.
        sp.edit().putString("collect", Gson().toJson(collectList)).apply()
    }

}
