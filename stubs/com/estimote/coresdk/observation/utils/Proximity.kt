// Stand-in for the Estimote SDK's Proximity, which no registry serves. A class with one instance
// for each range rather than an enum, so that BeaconParser's `when`, which names only the ranges
// it acts on, compiles.
package com.estimote.coresdk.observation.utils

class Proximity private constructor() {
    companion object {
        val UNKNOWN = Proximity()
        val IMMEDIATE = Proximity()
        val NEAR = Proximity()
        val FAR = Proximity()
    }
}
