// Stand-in for AMap's place search (its service can't be reached here): finds the real places below
// (GCJ-02) by name or address, in one city, or in all with the cities of the matches.
package com.amap.api.services.poisearch

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.SuggestionCity

// name|address|city|city code|latitude|longitude
private val PLACES = """
    天安门|北京市东城区东长安街|北京市|010|39.908700|116.397500
    天坛公园|北京市东城区天坛路甲1号|北京市|010|39.882200|116.410700
    东方明珠|上海市浦东新区世纪大道1号|上海市|021|31.239700|121.499800
    人民公园|上海市黄浦区南京西路231号|上海市|021|31.232900|121.471500
    广州塔|广州市海珠区阅江西路222号|广州市|020|23.106400|113.324500
    西湖|杭州市西湖区龙井路1号|杭州市|0571|30.242600|120.148900
    人民公园|成都市青羊区少城路12号|成都市|028|30.659500|104.056200
""".trimIndent().lines().map { it.split("|") }

class PoiResult(val pois: ArrayList<PoiItem>, val searchSuggestionCitys: List<SuggestionCity>)

class PoiSearch(context: Context, private val query: Query) {

    // An empty cityCode searches every city; the type of place is not used.
    class Query(val keyword: String, type: String, val cityCode: String) {
        var pageSize = 20
        var pageNum = 1
    }

    interface OnPoiSearchListener {
        fun onPoiSearched(result: PoiResult?, rCode: Int)
        fun onPoiItemSearched(item: PoiItem?, rCode: Int)
    }

    private var listener: OnPoiSearchListener? = null

    fun setOnPoiSearchListener(listener: OnPoiSearchListener?) {
        this.listener = listener
    }

    // Answers on the main thread, with 1000 for success.
    fun searchPOIAsyn() {
        val matches = PLACES.filter { place ->
            (query.cityCode.isEmpty() || place[3] == query.cityCode) &&
                (place[0].contains(query.keyword, true) || place[1].contains(query.keyword, true))
        }
        val page = matches.drop((query.pageNum - 1) * query.pageSize).take(query.pageSize)
        val pois = page.map { PoiItem(it[0], it[1], LatLonPoint(it[4].toDouble(), it[5].toDouble())) }
        val cities = if (query.cityCode.isEmpty()) matches.distinctBy { it[3] }.map { SuggestionCity(it[2], it[3]) } else emptyList()
        val result = PoiResult(ArrayList(pois), cities)
        Handler(Looper.getMainLooper()).post { listener?.onPoiSearched(result, 1000) }
    }
}
