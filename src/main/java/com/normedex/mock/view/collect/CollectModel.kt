package com.normedex.mock.view.collect

/**
 * A favourite as CollectHelper stores it with Gson: the map level and the point, all as text.
 */
class CollectModel {
    var name: String? = null
    var level: String? = null
    var lat: String? = null
    var lng: String? = null
}
