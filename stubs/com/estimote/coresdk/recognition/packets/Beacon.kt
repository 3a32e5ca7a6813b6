// Stand-in for the Estimote SDK's Beacon, which no registry serves: a ranged beacon's major and
// the signal figures that RegionUtils needs.
package com.estimote.coresdk.recognition.packets

// rssi is the received signal strength (0 when none was measured); measuredPower is the beacon's
// calibrated signal strength at one metre, both in dBm.
class Beacon(val major: Int, val rssi: Int, val measuredPower: Int)
