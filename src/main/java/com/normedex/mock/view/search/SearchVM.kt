/*
 * Holds one search row: its kind, plus either the POI or the city and keyword.
 */
package com.normedex.mock.view.search

import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.SuggestionCity

class SearchVM() {
	var viewType: SearchTYPE = SearchTYPE.Null
	var poi: PoiItem? = null
	var city: SuggestionCity? = null
	var keyword: String? = null
}
