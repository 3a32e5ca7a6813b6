// Stand-in for the Estimote SDK's RegionUtils, which no registry serves: estimates a beacon's
// distance from its signal and maps it to a proximity.
package com.estimote.coresdk.observation.region

import com.estimote.coresdk.observation.utils.Proximity
import com.estimote.coresdk.recognition.packets.Beacon
import kotlin.math.pow

object RegionUtils {
    // Log-distance path loss in free space (exponent 2): the distance in metres at which the
    // beacon's one-metre power would fall to the received strength.
    fun computeProximity(beacon: Beacon): Proximity {
        if (beacon.rssi == 0) return Proximity.UNKNOWN
        val distance = 10.0.pow((beacon.measuredPower - beacon.rssi) / 20.0)
        return when {
            distance < 0.5 -> Proximity.IMMEDIATE
            distance < 3.0 -> Proximity.NEAR
            else -> Proximity.FAR
        }
    }
}
