/*
 * Holds one tour track as loaded from tracks.json; every field is nullable except isPlays, which
 * is set once its details are opened.
 */
package pl.renbelio.strzelce.models

data class Track(
        var name: String? = null,
        var position: Int? = null,
        var lp: Int? = null,
        // 0 when unlocked; read only with Constants.HAVE_QUEST.
        var isLock: Int? = null,
        var beaconId: Int? = null,
        var haveBeacon: Int? = null,
        var playsOnce: Int? = null,
        var isPlays: Boolean = false
)
