// Stand-in for AMap's search SDK (its service can't be reached here): one page of a place search.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import java.util.ArrayList;
import java.util.List;

public class PoiResult {
    private final ArrayList<PoiItem> pois;
    private final List<SuggestionCity> searchSuggestionCitys;

    PoiResult(ArrayList<PoiItem> pois, List<SuggestionCity> searchSuggestionCitys) {
        this.pois = pois;
        this.searchSuggestionCitys = searchSuggestionCitys;
    }

    public ArrayList<PoiItem> getPois() { return pois; }

    /** Cities with matches; empty when the search was limited to a city. */
    public List<SuggestionCity> getSearchSuggestionCitys() { return searchSuggestionCitys; }
}
