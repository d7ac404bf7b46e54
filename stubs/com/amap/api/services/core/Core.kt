// Stand-in for AMap's search SDK: what a place search finds.
package com.amap.api.services.core

class LatLonPoint(val latitude: Double, val longitude: Double)

class PoiItem(val title: String, val snippet: String, val latLonPoint: LatLonPoint)

class SuggestionCity(val cityName: String, val cityCode: String)
