package com.normedex.mock

import android.location.Location
import android.location.LocationManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocationManager

// Stand-in for the phone's mock-location test providers, which Robolectric lacks: a test
// provider's location becomes the provider's location until the test provider is removed.
@Implements(LocationManager::class)
class ShadowTestProviders : ShadowLocationManager() {

    private val testProviders = mutableSetOf<String>()

    @Implementation
    fun addTestProvider(provider: String, requiresNetwork: Boolean, requiresSatellite: Boolean, requiresCell: Boolean,
                        hasMonetaryCost: Boolean, supportsAltitude: Boolean, supportsSpeed: Boolean,
                        supportsBearing: Boolean, powerRequirement: Int, accuracy: Int) {
        testProviders.add(provider)
    }

    @Implementation
    fun setTestProviderEnabled(provider: String, enabled: Boolean) {
        require(provider in testProviders)
        setProviderEnabled(provider, enabled)
    }

    @Implementation
    fun setTestProviderLocation(provider: String, location: Location) {
        require(provider in testProviders)
        simulateLocation(location)
    }

    @Implementation
    fun removeTestProvider(provider: String) {
        require(testProviders.remove(provider))
        setLastKnownLocation(provider, null)
    }
}
