/*
 * Drives MainActivity end to end under Robolectric. It covers track loading, the QR gate and its
 * saved tour time, the camera permission flow, search, the details panel and beacon ranging.
 * Helpers start the activity and advance the main looper by fake time. A helper reaches the
 * scanner's private callback by reflection and feeds it a code, and another hands beacons to the
 * activity's BeaconManager. Constants is shared between starts, but each start reloads
 * listOfTracks and recomputes ISQRUNLOCK from the saved tour time. Preferences written before a
 * start are what that start reads.
 */
package pl.renbelio.strzelce

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.estimote.coresdk.recognition.packets.Beacon
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.karumi.dexter.DexterActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.renbelio.strzelce.fragment.ListPageFragment
import pl.renbelio.strzelce.utils.TourTimePreferences

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * A getter, so each use reads the current application's default preferences, the same store
     * MainActivity reads.
     */
    private val prefs get() = TourTimePreferences.defaultPrefs(RuntimeEnvironment.getApplication())
    /**
     * Track names in tracks.json order; each name's index is its track's position.
     */
    private val names = listOf("Ratusz", "Kościół parafialny", "Baszta", "Park miejski")

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Runs the main-looper tasks due within the given fake time, so delayed posts and animations
     * finish without real waiting.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun visible(activity: MainActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * BarcodeView keeps its registered callback in a private field; the cast fails if none is
     * registered yet.
     */
    private fun callback(activity: MainActivity): BarcodeCallback {
        val field = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }
        return field.get(activity.findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).barcodeView) as BarcodeCallback
    }

    // The camera gives no frames here: the scanned code goes to the callback that the app registered.
    private fun scan(activity: MainActivity, code: String) =
            callback(activity).barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE), null))

    private fun pressQrButton(activity: MainActivity) {
        // Granting first lets the permission check pass, so the click goes straight to scanning
        // with no permission screen.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.findViewById<Button>(R.id.list_fragment_qr_button).performClick()
    }

    // Passes the gate as a visitor does: the button, then a scan of the tour's code.
    private fun startPastGate(): MainActivity {
        val activity = start()
        pressQrButton(activity)
        scan(activity, Constants.QRCODE)
        // Lets the tasks posted when the gate opens run before the caller reads views.
        idle(100)
        return activity
    }

    private fun rows(activity: MainActivity): List<TextView> {
        // Lets pending adapter updates lay out the rows; only rows that are laid out as children
        // are returned.
        idle(100)
        val recycler = activity.findViewById<RecyclerView>(R.id.fragment_list_recycler_view)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) as TextView }
    }

    /**
     * Ranges one beacon with measured power -59 dBm, then waits for the panel's slide. By
     * RegionUtils, rssi -60 gives 10^(1/20) ≈ 1.12 m, which is NEAR. Rssi -80 gives 10^(21/20) ≈
     * 11.2 m, which is FAR, and rssi 0 is UNKNOWN.
     */
    private fun range(activity: MainActivity, major: Int, rssi: Int = -60) {
        activity.beaconManager.onBeaconsRanged(listOf(Beacon(major, rssi, -59)))
        idle(600)
    }

    private fun detailsName(activity: MainActivity) = activity.findViewById<TextView>(R.id.activity_main_details_name).text.toString()

    @Test
    fun startLoadsTracksAndShowsTheGate() {
        val activity = start()
        assertEquals(names, Constants.listOfTracks.map { it.name })
        assertEquals(listOf(0, 1, 2, 3), Constants.listOfTracks.map { it.position })
        // No tour time is saved, so readTourTime gives 0; the elapsed time is then far above
        // QRLOCKTIME hours and the gate stays in force.
        assertEquals(1, Constants.ISQRUNLOCK)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.activity_main_container) is ListPageFragment)
        assertTrue(visible(activity, R.id.list_fragment_qr_wrap))
        assertTrue(!visible(activity, R.id.list_fragment_list))
    }

    @Test
    fun qrCodeScanOpensTheGateForQrLockTime() {
        val activity = start()
        pressQrButton(activity)
        // With the camera granted, the button swaps the gate's image for the progress bar and the
        // scanner.
        assertTrue(visible(activity, R.id.list_fragment_progress_bar))
        assertTrue(!visible(activity, R.id.list_fragment_img))
        assertTrue(visible(activity, R.id.list_fragment_qr_scanner_view))
        val instructions = activity.findViewById<TextView>(R.id.list_fragment_qr_scanner_text_instructions).text.toString()
        // The instructions must quote QRLOCKTIME in hours, not a fixed 24.
        assertTrue(instructions, instructions.contains("${Constants.QRLOCKTIME} hours") && !instructions.contains("24"))

        scan(activity, Constants.QRCODE)
        // A matching code opens the gate at once, with no looper idling needed.
        assertEquals(0, Constants.ISQRUNLOCK)
        assertTrue(visible(activity, R.id.list_fragment_list))
        assertTrue(!visible(activity, R.id.list_fragment_qr_wrap))
        val saved = TourTimePreferences.readTourTime(prefs, Constants.contentFolder)
        // The scan saves the current time as this folder's tour time.
        assertTrue(System.currentTimeMillis() - saved < 60_000)

        // A later start within QRLOCKTIME hours skips the gate.
        val again = start()
        assertTrue(visible(again, R.id.list_fragment_list))
    }

    @Test
    fun wrongCodeScansAgainAfterOneSecond() {
        val activity = start()
        pressQrButton(activity)
        // Kept to tell when the scanner registers a new callback.
        val first = callback(activity)
        scan(activity, "WRONG")
        assertEquals(1, Constants.ISQRUNLOCK)
        // 900 ms after a wrong code the same callback is still registered, and by 1000 ms a new
        // one has replaced it, so scanning restarts after one second.
        idle(900)
        assertSame(first, callback(activity))
        idle(100)
        assertNotSame(first, callback(activity))
        scan(activity, Constants.QRCODE)
        assertTrue(visible(activity, R.id.list_fragment_list))
    }

    @Test
    fun cameraRefusedForGoodShowsTheGateAgain() {
        val activity = start()
        activity.findViewById<Button>(R.id.list_fragment_qr_button).performClick()
        val application = shadowOf(activity.application)
        // Without a grant, the click starts the permission library's activity; building it from
        // that intent lets the test hand it the denial.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, application.nextStartedActivity).setup().get()
        application.clearNextStartedActivities()
        // "Don't ask again": the system refuses at once, with no rationale to show.
        dexter.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle(100)
        // A permanent denial starts no further activity.
        assertNull(application.nextStartedActivity)
        // The gate shows its image again instead of the progress bar.
        assertTrue(!visible(activity, R.id.list_fragment_progress_bar))
        assertTrue(visible(activity, R.id.list_fragment_img))
    }

    @Test
    fun scannerReleasesTheCameraWhileTheScreenIsPaused() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val barcodeView = controller.get().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).barcodeView
        pressQrButton(controller.get())
        // The camera is open while scanning, released on pause and reopened on resume.
        assertNotNull(barcodeView.cameraInstance)
        controller.pause()
        assertNull(barcodeView.cameraInstance)
        controller.resume()
        assertNotNull(barcodeView.cameraInstance)
        scan(controller.get(), Constants.QRCODE)
        controller.pause().resume()
        // Once a valid code has opened the gate, resuming opens no camera.
        assertNull(barcodeView.cameraInstance)
    }

    @Test
    fun expiredTourTimeShowsTheGateAgain() {
        // One hour past QRLOCKTIME, so the elapsed time is not below the limit and the gate stays
        // in force.
        val expired = System.currentTimeMillis() - (Constants.QRLOCKTIME + 1) * 3600_000L
        TourTimePreferences.writeTourTime(prefs, expired, Constants.contentFolder)
        val activity = start()
        assertEquals(1, Constants.ISQRUNLOCK)
        assertTrue(visible(activity, R.id.list_fragment_qr_wrap))
    }

    @Test
    fun listShowsEveryTrackNameWithTheTextSizeAndContrast() {
        // Written before start, so the Preferences that the list builds reads contrast on and size
        // 22.
        prefs.edit().putBoolean("contrast", true).putInt("text_size", 22).apply()
        val rows = rows(startPastGate())
        assertEquals(names, rows.map { it.text.toString() })
        val contrastColor = RuntimeEnvironment.getApplication().getColor(R.color.contrastColorPrimaryDark)
        rows.forEach {
            // textSize is in pixels; dividing by scaledDensity gives back the sp value, 22.
            assertEquals(22f, it.textSize / it.resources.displayMetrics.scaledDensity, 0.01f)
            assertEquals(contrastColor, it.currentTextColor)
        }
    }

    @Test
    fun searchKeepsMatchingTracksIgnoringCase() {
        val activity = startPastGate()
        val search = activity.findViewById<SearchView>(R.id.fragment_list_search_view)
        // Filtering follows the query text whether or not it is submitted, matches a part of the
        // name in any case, and an empty query shows every track.
        search.setQuery("bas", false)
        assertEquals(listOf("Baszta"), rows(activity).map { it.text.toString() })
        search.setQuery("BAS", true)
        assertEquals(listOf("Baszta"), rows(activity).map { it.text.toString() })
        search.setQuery("", false)
        assertEquals(names, rows(activity).map { it.text.toString() })
    }

    @Test
    fun clickInFilteredListOpensThatTrackAndCloseSlidesDown() {
        val activity = startPastGate()
        activity.findViewById<SearchView>(R.id.fragment_list_search_view).setQuery("park", false)
        // The only row is at row index 0 but holds track position 3, so the details show that
        // track only if the click passes the track's own position.
        rows(activity).single().performClick()
        assertEquals("Park miejski", detailsName(activity))
        assertTrue(visible(activity, R.id.activity_main_details_wrap))
        assertNotNull(activity.findViewById<View>(R.id.activity_main_details_body).animation)
        // Opening the details marks the track as played.
        assertTrue(Constants.listOfTracks[3].isPlays)
        // The search is cleared after the click.
        assertEquals(names, rows(activity).map { it.text.toString() })

        activity.findViewById<Button>(R.id.activity_main_details_close).performClick()
        // The close button starts the slide down; the wrap stays visible until the animation ends
        // within 500 ms.
        assertTrue(visible(activity, R.id.activity_main_details_wrap))
        idle(500)
        assertTrue(!visible(activity, R.id.activity_main_details_wrap))
    }

    @Test
    fun unlockPointsOfTheContentFolderUnlockTheirTracks() {
        // Unlock points are keyed by "unlock_point" plus a content folder, so a point stored under
        // another folder unlocks nothing here.
        prefs.edit().putStringSet("unlock_point" + "other", setOf("2")).apply()
        var activity = startPastGate()
        range(activity, 102)
        // The track for major 102 is still locked, so its beacon opens nothing.
        assertTrue(!visible(activity, R.id.activity_main_details_wrap))

        prefs.edit().putStringSet("unlock_point" + Constants.contentFolder, setOf("2")).apply()
        // A fresh start reloads the tracks and applies the points now stored; point "2" unlocks
        // the track at index 1.
        activity = start()
        assertEquals(0, Constants.listOfTracks[1].isLock)
        range(activity, 102)
        assertEquals("Kościół parafialny", detailsName(activity))

        // A point that is not a number leaves the list shown.
        prefs.edit().putStringSet("unlock_point" + Constants.contentFolder, setOf("x")).apply()
        activity = start()
        assertTrue(visible(activity, R.id.list_fragment_list))
        assertEquals(names, rows(activity).map { it.text.toString() })
    }

    @Test
    fun beaconInRangeOpensItsTrackOnce() {
        val activity = startPastGate()
        // Major 101 opens the first track.
        range(activity, 101)
        assertEquals("Ratusz", detailsName(activity))
        assertTrue(visible(activity, R.id.activity_main_details_wrap))

        // The same beacon again, while its track is the current one, opens nothing new.
        activity.onCloseDetails(true)
        // Lets the slide down finish, so the wrap is hidden before the next ranging.
        idle(500)
        range(activity, 101)
        assertTrue(!visible(activity, R.id.activity_main_details_wrap))

        // A far beacon counts as in range.
        range(activity, 103, rssi = -80)
        // Proximity FAR still opens its track.
        assertEquals("Baszta", detailsName(activity))
    }

    @Test
    fun beaconsAreRefusedForPlayedOnceTracksUnknownSignalAndBehindTheGate() {
        val gated = start()
        // Before the gate opens, the ranging listener drops every beacon.
        range(gated, 101)
        assertTrue(!visible(gated, R.id.activity_main_details_wrap))

        val activity = startPastGate()
        // Rssi 0 gives UNKNOWN proximity, which opens nothing.
        range(activity, 101, rssi = 0)
        assertTrue(!visible(activity, R.id.activity_main_details_wrap))

        // Baszta plays once: after it has played, its beacon is refused.
        Constants.listOfTracks[2].isPlays = true
        // No beacon has opened this track yet, so the refusal comes from playsOnce together with
        // isPlays, not from a repeated beacon.
        range(activity, 103)
        assertTrue(!visible(activity, R.id.activity_main_details_wrap))
    }
}
