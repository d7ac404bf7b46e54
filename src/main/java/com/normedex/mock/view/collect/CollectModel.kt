/*
 * A saved place; its name, zoom level and coordinates are all kept as strings.
 */
package com.normedex.mock.view.collect

class CollectModel {
    var name: String? = null
    var level: String? = null
    var lat: String? = null
    var lng: String? = null
}
