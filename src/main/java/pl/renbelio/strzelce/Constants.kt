package pl.renbelio.strzelce

import pl.renbelio.strzelce.models.Track

/**
 * Process-wide state that outlives activities; MainActivity rewrites listOfTracks and ISQRUNLOCK
 * on every create.
 */
object Constants {
    // Filled by MainActivity from res/raw/tracks.json; a track's position is its index here.
    val listOfTracks = ArrayList<Track>()

    // 1 while the QR gate is in force; MainActivity and the scanner open it (0).
    var ISQRUNLOCK = 1

    // Hours for which a scanned QR code keeps the gate open.
    const val QRLOCKTIME = 12
    /**
     * The text a scanned QR code must carry to open the gate.
     */
    const val QRCODE = "STRZELCE-TOUR"

    // With a quest, tracks stay locked until their unlock point is reached.
    const val HAVE_QUEST = true

    // The tour's content; tour time and unlock points are kept apart for each folder.
    const val contentFolder = "strzelce"
}
