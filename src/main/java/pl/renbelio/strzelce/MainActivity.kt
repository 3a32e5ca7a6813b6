package pl.renbelio.strzelce

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.estimote.coresdk.service.BeaconManager
import org.json.JSONArray
import pl.renbelio.strzelce.fragment.ListPageFragment
import pl.renbelio.strzelce.models.Track
import pl.renbelio.strzelce.utils.BeaconParser
import pl.renbelio.strzelce.utils.Functions
import pl.renbelio.strzelce.utils.TourTimePreferences

class MainActivity : AppCompatActivity() {

    val beaconManager = BeaconManager()

    // Position of the track that the last beacon opened; -1 before any.
    private var currentPlayBeacon = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loadTracks()
        // The QR gate stays in force unless the tour time saved for this content folder is less
        // than QRLOCKTIME hours old.
        val tourTime = TourTimePreferences.readTourTime(TourTimePreferences.defaultPrefs(this), Constants.contentFolder)
        // QRLOCKTIME 12 gives 43,200,000 ms; a tour time of 0 (never saved) is far older, so the
        // gate stays.
        Constants.ISQRUNLOCK = if (System.currentTimeMillis() - tourTime < Constants.QRLOCKTIME * 3600000L) 0 else 1
        beaconManager.setRangingListener(BeaconManager.BeaconRangingListener { beacons ->
            // No beacon passes the QR gate.
            if (Constants.ISQRUNLOCK == 0) beacons.forEach { BeaconParser.parseBeacon(it, this) }
        })
        findViewById<Button>(R.id.activity_main_details_close).setOnClickListener { onCloseDetails(true) }
        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.activity_main_container, ListPageFragment()).commit()
        }
    }

    private fun loadTracks() {
        // The raw file is read whole; malformed JSON or a track without "name" throws and the
        // activity fails to start.
        val json = JSONArray(resources.openRawResource(R.raw.tracks).bufferedReader().use { it.readText() })
        // Cleared first because the list outlives the activity, and each create would otherwise
        // append the tracks again.
        Constants.listOfTracks.clear()
        for (i in 0 until json.length()) {
            val item = json.getJSONObject(i)
            // The position is the array index, so the file's order fixes it; missing number fields
            // become 0, but a missing beaconId stays null.
            Constants.listOfTracks.add(Track(item.getString("name"), i, item.optInt("lp"), item.optInt("isLock"),
                    if (item.has("beaconId")) item.getInt("beaconId") else null, item.optInt("haveBeacon"), item.optInt("playsOnce")))
        }
    }

    /**
     * position indexes listOfTracks, and one out of range throws; every open marks the track as
     * played.
     */
    fun onOpenDetails(position: Int) {
        val track = Constants.listOfTracks[position]
        findViewById<TextView>(R.id.activity_main_details_name).text = track.name
        track.isPlays = true
        details(Functions::slideUp)
    }

    // Every caller (BeaconParser, the close button) closes with the slide, so the flag is not read.
    fun onCloseDetails(animate: Boolean) {
        details(Functions::slideDown)
    }

    // The panel's body slides; its wrap and dimmed background show and hide with it.
    private fun details(slide: (View, View, View, View) -> Unit) {
        val body = findViewById<View>(R.id.activity_main_details_body)
        slide(body, findViewById(R.id.activity_main_details_wrap), body, findViewById(R.id.activity_main_details_background))
    }

    fun getCurrentPlayBeacon() = currentPlayBeacon

    fun setCurrentPlayBeacon(position: Int) {
        currentPlayBeacon = position
    }
}
