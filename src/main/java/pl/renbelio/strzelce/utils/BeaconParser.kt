/*
 * Reacts to a detected beacon by matching its major number against the beaconId of each track in
 * Constants.listOfTracks. When a matching track passes parseTrack and is not the one MainActivity
 * is already playing, its position becomes the current play beacon. The open details are then
 * closed, and details for that track reopen 500 ms later. Any exception or error raised on the way
 * is caught and ignored.
 */
package pl.renbelio.strzelce.utils

import android.os.Handler
import android.util.Log
import com.estimote.coresdk.observation.region.RegionUtils
import com.estimote.coresdk.observation.utils.Proximity
import com.estimote.coresdk.recognition.packets.Beacon
import java.io.IOException
import pl.renbelio.strzelce.Constants
import pl.renbelio.strzelce.MainActivity
import pl.renbelio.strzelce.models.Track

object BeaconParser {
    fun parseBeacon(beacon: Beacon, mainActivity: MainActivity) {
        try {
            // A null proximity ends the call with nothing done. Only IMMEDIATE, NEAR and FAR reach
            // the track loop; any other value is ignored.
            val beaconProximity = RegionUtils.computeProximity(beacon) ?: return
            when (beaconProximity) {
                Proximity.IMMEDIATE,
                Proximity.NEAR,
                Proximity.FAR -> {
                    for (track in Constants.listOfTracks) {
                        track.beaconId?.let {
                            if(track.beaconId == beacon.major) {
                                Log.e("beaconMajor: " +beacon.major, "beaconId: ${track.beaconId}")

                                if(parseTrack(track)) {
                                    // Comparing with the current play beacon keeps repeated
                                    // sightings of the same beacon from closing and reopening its
                                    // details again.
                                    if (mainActivity.getCurrentPlayBeacon() != track.position!!) {
                                        mainActivity.setCurrentPlayBeacon(track.position!!)
                                        mainActivity.onCloseDetails(true)
                                        Handler().postDelayed({
                                            mainActivity.onOpenDetails(track.position!!)
                                        }, 500)
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (e: IOException) {

        } catch (e: Error) {

        } catch (e: Exception) {

        }

    }

    /**
     * Returns true when haveBeacon is 1 and the track is not a play-once track that has already
     * played. In quest mode isLock must also be 0. A null isLock or haveBeacon gives false. For
     * example, playsOnce 1 with isPlays true gives false, while playsOnce 0 passes whatever
     * isPlays is.
     */
    private fun parseTrack(track: Track): Boolean
    {
        if(Constants.HAVE_QUEST){
            track.isLock?.let {lock ->
                if(lock == 0) {
                    track.haveBeacon?.let { haveBeacon ->
                        if(haveBeacon == 1){
                            if(!(track.playsOnce == 1 && track.isPlays)){
                                return true
                            }
                        }
                    }
                }
            }
        }else{
            track.haveBeacon?.let { haveBeacon ->
                if(haveBeacon == 1) {
                    if(!(track.playsOnce == 1 && track.isPlays)){
                        return true
                    }
                }
            }
        }

        return false
    }
}
