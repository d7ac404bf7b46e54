package com.normedex.mock.view.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.normedex.mock.R
import com.normedex.mock.app.BaseActivity
import com.normedex.mock.util.StringUtils
import com.normedex.mock.view.main.MainActivity

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class SearchActivity : BaseActivity() {

    var adapter: SearchAdapter = SearchAdapter()
    lateinit var layoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_activity)

        findViewById<EditText>(R.id.edt_search).requestFocus()

        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.search_result_recycler).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.search_result_recycler).adapter = adapter

        // A tapped city suggestion re-runs the text now in the field, limited to that city's code.
        adapter.setCityClick { vm ->
            doSearch(findViewById<EditText>(R.id.edt_search).text.toString(), vm.city!!.cityCode)
        }

        adapter.setPoiClick { vm ->
            MainActivity.launch(
                    this,
                    vm.poi!!.latLonPoint.latitude,
                    vm.poi!!.latLonPoint.longitude,
                    15F)
        }

        // Search only after typing has paused for a second
        publishSubject = PublishSubject.create()
        // Timed debounce emits off the main thread. observeOn brings it back because doSearch
        // touches views.
        publishSubject?.debounce(1000, TimeUnit.MILLISECONDS)!!
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onNext(keyWord: String) {
                        doSearch(keyWord, "")
                    }
                })

        findViewById<EditText>(R.id.edt_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_SEND ||
                    actionId == EditorInfo.IME_ACTION_GO) {
                // Search-style IME actions search at once, skipping the one-second debounce. Empty
                // input clears the list instead.
                if (StringUtils.isNotEmpty(findViewById<EditText>(R.id.edt_search).text.toString())) {
                    doSearch(findViewById<EditText>(R.id.edt_search).text.toString(), "")
                } else {
                    this.adapter.setData(null, "")
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                }
            }
            // Returning true consumes every editor action, including ones not listed above.
            true
        }

        findViewById<EditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Clearing the field empties the list at once. A debounced keyword may still
                // arrive later, and doSearch ignores it.
                if (StringUtils.isEmpty(s)) {
                    adapter.setData(null, "")
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                } else {
                    publishSubject?.onNext(s.toString())
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    var publishSubject: PublishSubject<String>? = null
    var disposable: Disposable? = null

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    private fun doSearch(keyWord: String, cityCode: String) {
        // Reached when a debounced keyword fires after the field was cleared. Hide the spinner and
        // skip the query.
        if (StringUtils.isEmpty(findViewById<EditText>(R.id.edt_search).text.toString())) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            return
        }
        // cityCode is empty for typed searches and set only from a city suggestion.
        val query = PoiSearch.Query(keyWord, "", cityCode)
        // Only the first page of up to 50 results is requested.
        query.pageSize = 50
        query.pageNum = 1

        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
                // Callbacks may arrive after the activity is destroyed, when its views must not be
                // touched.
                if (isDestroyed) return
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }

            override fun onPoiSearched(result: PoiResult?, rcode: Int) {
                if (isDestroyed) return
                // Drop results for a keyword that no longer matches the input
                if (!StringUtils.equals(keyWord, findViewById<EditText>(R.id.edt_search).text.toString())) {
                    // The progress bar is left as is, since this result no longer matches the
                    // input.
                    return
                }
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                this@SearchActivity.adapter.setData(result, keyWord)
                // New results replace the old list, so jump back to the first row.
                layoutManager.scrollToPosition(0)
            }
        })
        poiSearch.searchPOIAsyn()
    }
}
