package com.normedex.mock

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.normedex.mock.view.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// tall enough to show every row
@Config(qualifiers = "h2000dp")
class SearchActivityTest : AppTest() {

    @Test
    fun typingListsPlacesThenCitiesAndOpensThem() {
        val search = start(SearchActivity::class.java)
        val field = search.findViewById<EditText>(R.id.edt_search)
        val list = search.findViewById<RecyclerView>(R.id.search_result_recycler)
        fun rows() = (0 until list.childCount).map { texts(list.getChildAt(it)) }

        field.setText("公园")
        idleUntil("results after the pause") { list.childCount > 0 }
        val rows = rows()
        val cityRows = rows.filter { it[1].startsWith("在") }
        assertTrue(rows.size > cityRows.size && cityRows.size > 1)
        assertEquals(cityRows, rows.takeLast(cityRows.size))
        assertEquals("在上海市内搜索“公园”", cityRows.first { it[0] == "上海市" }[1])

        list.getChildAt(rows.indexOf(cityRows.first { it[0] == "上海市" })).performClick()
        idleUntil("results in 上海市") { rows().isNotEmpty() && rows().all { it[1].startsWith("上海市") } }

        list.getChildAt(0).performClick()
        assertOpensMap(shadowOf(search).nextStartedActivity, 31.2, 121.5, 15f, 0.2)

        field.setText("")
        idleUntil("an empty list") { list.childCount == 0 }
        assertEquals(0, list.adapter!!.itemCount)
    }
}
