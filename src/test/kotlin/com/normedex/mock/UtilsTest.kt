package com.normedex.mock

import android.location.Location
import com.normedex.mock.util.LocationConvertUtils
import com.normedex.mock.util.StringUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UtilsTest : AppTest() {

    @Test
    fun gcjToGpsShiftsPointsInChinaOnly() {
        // Tiananmen on the map (GCJ-02): GPS puts it some 500-600 m to the south-west.
        val gps = LocationConvertUtils.getGPSFromGCJ(116.39747, 39.908823)
        assertEquals(39.90742, gps.lat, 0.0005)
        assertEquals(116.39123, gps.lng, 0.0005)
        val meters = FloatArray(1)
        Location.distanceBetween(39.908823, 116.39747, gps.lat, gps.lng, meters)
        assertTrue(meters[0] in 400f..700f)

        val paris = LocationConvertUtils.getGPSFromGCJ(2.2945, 48.8584)
        assertEquals(48.8584, paris.lat, 0.0)
        assertEquals(2.2945, paris.lng, 0.0)
    }

    @Test
    fun versionsCompareNumberByNumber() {
        assertTrue(StringUtils.compare("1.10.0", "1.9.2") > 0)
        assertTrue(StringUtils.compare("1.0.1", "1.0") > 0)
        assertEquals(0, StringUtils.compare("1.0", "1.0.0"))
        assertTrue(StringUtils.compare(null, "1.0.0") < 0)
        assertTrue(StringUtils.compare("2.0", null) > 0)
    }
}
