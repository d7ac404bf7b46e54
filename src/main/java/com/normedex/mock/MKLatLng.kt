/*
 * Holds one latitude and longitude pair; both can be changed after construction.
 */
package com.normedex.mock

class MKLatLng(var lat: Double, var lng: Double)
