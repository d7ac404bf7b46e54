// Stand-in for AMap's search SDK (its service can't be reached here): a city where a keyword has matches.
package com.amap.api.services.core;

public class SuggestionCity {
    private final String cityName;
    private final String cityCode;

    public SuggestionCity(String cityName, String cityCode) {
        this.cityName = cityName;
        this.cityCode = cityCode;
    }

    public String getCityName() { return cityName; }
    public String getCityCode() { return cityCode; }
}
