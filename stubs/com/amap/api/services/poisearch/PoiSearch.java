// Stand-in for AMap's search SDK (its service can't be reached here): searches the places in places.tsv.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class PoiSearch {
    /** Lines of places.tsv split into: name, address, cityName, cityCode, lat, lng. */
    private static List<String[]> places;

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Searches, then hands the result to the listener on the main thread with code 1000 (success). */
    public void searchPOIAsyn() {
        OnPoiSearchListener l = listener;
        if (l == null) return;
        PoiResult r = search(query);
        new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(r, 1000));
    }

    static PoiResult search(Query q) {
        String kw = q.keyword.toLowerCase(Locale.ROOT);
        boolean anyCity = q.cityCode == null || q.cityCode.isEmpty();
        ArrayList<PoiItem> page = new ArrayList<>();
        Map<String, SuggestionCity> cities = new LinkedHashMap<>();
        int n = 0, from = (Math.max(q.pageNum, 1) - 1) * q.pageSize;
        for (String[] p : places()) {
            if (!anyCity && !p[3].equals(q.cityCode) || !has(p[0], kw) && !has(p[1], kw)) continue;
            int i = n++;
            if (i >= from && i < from + q.pageSize) {
                page.add(new PoiItem(p[0], p[1], new LatLonPoint(Double.parseDouble(p[4]), Double.parseDouble(p[5]))));
            }
            if (anyCity) cities.putIfAbsent(p[3], new SuggestionCity(p[2], p[3]));
        }
        return new PoiResult(page, new ArrayList<>(cities.values()));
    }

    private static boolean has(String text, String kw) {
        return text.toLowerCase(Locale.ROOT).contains(kw);
    }

    private static synchronized List<String[]> places() {
        if (places == null) {
            List<String[]> list = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    PoiSearch.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    if (!line.isEmpty()) list.add(line.split("\t"));
                }
            } catch (IOException e) { throw new UncheckedIOException(e); }
            places = list;
        }
        return places;
    }

    public static class Query {
        private final String keyword;
        private final String cityCode;
        private int pageSize = 20;
        private int pageNum = 1;

        /** type (a POI category) is ignored; an empty cityCode means every city. */
        public Query(String keyword, String type, String cityCode) {
            this.keyword = keyword;
            this.cityCode = cityCode;
        }

        public int getPageSize() { return pageSize; }
        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        public int getPageNum() { return pageNum; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
