// Stand-in for the Estimote SDK's BeaconManager, which no registry serves. This machine has no
// Bluetooth radio, so it ranges nothing itself: it keeps the ranging listener and passes it the
// beacons that its caller hands in.
package com.estimote.coresdk.service

import com.estimote.coresdk.recognition.packets.Beacon

class BeaconManager {
    fun interface BeaconRangingListener {
        fun onBeaconsDiscovered(beacons: List<Beacon>)
    }

    private var rangingListener: BeaconRangingListener? = null

    fun setRangingListener(listener: BeaconRangingListener) {
        rangingListener = listener
    }

    fun onBeaconsRanged(beacons: List<Beacon>) {
        rangingListener?.onBeaconsDiscovered(beacons)
    }
}
