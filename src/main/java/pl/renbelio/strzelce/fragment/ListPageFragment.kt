/*
 * Shows the track list with a live search box or, while Constants.ISQRUNLOCK is 1, a gate screen
 * that must be passed by scanning a QR code before the list appears. onCreate builds the adapter,
 * onViewCreated attaches it to the RecyclerView, and onShown picks gate or list and refills the
 * adapter. The gate's button leads to openCamera, which asks for the CAMERA permission through
 * Dexter and, once granted, starts initBarCodeScan. A matching code stores the tour start time,
 * sets the flag to 0 and calls onShown again to switch to the list. State is shared through
 * Constants: the track list, the lock flag, the expected code, the lock time and the content
 * folder.
 */
package pl.renbelio.strzelce.fragment

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.camera.CameraSettings
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import java.io.IOException
import pl.renbelio.strzelce.Adapters.RecyclerTrackAdapter
import pl.renbelio.strzelce.BaseView.BaseFragment
import pl.renbelio.strzelce.Constants
import pl.renbelio.strzelce.MainActivity
import pl.renbelio.strzelce.R
import pl.renbelio.strzelce.models.Track
import pl.renbelio.strzelce.utils.TourTimePreferences

class ListPageFragment : BaseFragment(){

    override val layout = R.layout.fragment_list

    /**
     * Created in onCreate, which runs before onViewCreated, so it exists by the time the
     * RecyclerView and initAdapter use it.
     */
    private lateinit var adapter: RecyclerTrackAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a tap, MainActivity opens the details and the search box is emptied; the empty text
        // reaches onQueryTextChange, and because every name contains an empty string, the full
        // list comes back. preferences.contrast and context must be non-null here, or onCreate
        // throws.
        adapter = RecyclerTrackAdapter(object: RecyclerTrackAdapter.TrackListener {
            override fun onTrackSelected(position: Int) {
                getMainActivity()?.onOpenDetails(position)
                hideKeyboard(this@ListPageFragment)
                requireView().findViewById<SearchView>(R.id.fragment_list_search_view).setQuery("", false)
                requireView().findViewById<SearchView>(R.id.fragment_list_search_view).clearFocus()
            }
        },preferences.contrast!!,preferences.textSize,context!!)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager takes the application context, so it does not hold on to the
        // activity.
        requireView().findViewById<RecyclerView>(R.id.fragment_list_recycler_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.fragment_list_recycler_view).layoutManager = LinearLayoutManager(context!!.applicationContext)
        requireView().findViewById<RecyclerView>(R.id.fragment_list_recycler_view).adapter = adapter

        // Must run before initSearchView: it decides between gate and list and fills the adapter
        // with every track.
        onShown(0)
        initSearchView()

    }

    // The scanner holds the camera only while the screen is in front and the gate is shown.
    override fun onResume() {
        super.onResume()
        val scannerView = requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view)
        if (Constants.ISQRUNLOCK == 1 && scannerView.visibility == View.VISIBLE) scannerView.resume()
    }

    override fun onPause() {
        super.onPause()
        // Pauses whether or not a scan was started, so the camera is released each time the screen
        // leaves the front.
        requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).pause()
    }

    /**
     * Filtering is a case-insensitive substring match on each track's name, so every track must
     * have a non-null name. The try covers only the wiring; the listeners run later, outside it.
     */
    private fun initSearchView() {
        try {
            requireView().findViewById<SearchView>(R.id.fragment_list_search_view).setOnClickListener {
                requireView().findViewById<SearchView>(R.id.fragment_list_search_view).isIconified = false
            }
            requireView().findViewById<SearchView>(R.id.fragment_list_search_view).queryHint = getString(R.string.search_bar_text)
            requireView().findViewById<SearchView>(R.id.fragment_list_search_view)
                .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {

                        // For example, the query "par" keeps both "Park" and "SPARROW". The result
                        // is built from Constants.listOfTracks every time, so each query filters
                        // the whole list and not the previous result.
                        initAdapter(Constants.listOfTracks.filter { it.name!!.contains(query,true) })
                        hideKeyboard(this@ListPageFragment)
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                         // Runs on every keystroke, so the list narrows as the user types.
                         initAdapter(Constants.listOfTracks.filter { it.name!!.contains(newText,true) })
                        return false
                    }
                })
        } catch (e: IllegalStateException) {
            // If the search box cannot be set up, for any reason, the full unfiltered list is
            // shown.
            initAdapter(Constants.listOfTracks)
        } catch (e: IOException) {
            initAdapter(Constants.listOfTracks)
        } catch (e: IllegalArgumentException) {
            initAdapter(Constants.listOfTracks)
        } catch (e: SecurityException) {
            initAdapter(Constants.listOfTracks)
        } catch (e: Exception) {
            initAdapter(Constants.listOfTracks)
        } catch (e: Error) {
            initAdapter(Constants.listOfTracks)
        }
    }


    /**
     * The position argument is not used; both the first display and the post-unlock refresh pass
     * 0.
     */
    override fun onShown(position: Int) {
        try {
            if (Constants.ISQRUNLOCK == 1) {
                // Only the gate is visible while locked; the list container stays hidden until a
                // correct scan clears the flag.
                requireView().findViewById<LinearLayout>(R.id.list_fragment_qr_wrap).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.list_fragment_list).visibility = View.GONE
                val qrButton = requireView().findViewById<Button>(R.id.list_fragment_qr_button)
                if (preferences.contrast!!) {
                    qrButton.setBackgroundDrawable(qrButton.context.resources.getDrawable(R.drawable.button_contrast_primary_dark))
                }
                // The progress bar replaces the image while permission and the camera start up;
                // permanent denial or a failed scan setup brings the image back.
                qrButton.setOnClickListener {
                    requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.GONE
                    openCamera()
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.list_fragment_qr_wrap).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.list_fragment_list).visibility = View.VISIBLE
                if (Constants.HAVE_QUEST) {
                    // Unlock points are stored per content folder under "unlock_point" plus the
                    // folder name. A track is unlocked when its lp equals one of them: with stored
                    // ["3","7"], the tracks with lp 3 and 7 get isLock 0.
                    val unlockPoints: ArrayList<String> = preferences.getUnlockPoints("unlock_point" + Constants.contentFolder)
                    if (preferences.has("unlock_point" + Constants.contentFolder)) {
                        Constants.listOfTracks.forEach { track ->
                            unlockPoints.forEach { unlockPoint ->
                                if (track.lp == unlockPoint.toInt()) {
                                    track.isLock = 0
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: IllegalStateException) {
            // Each failure refills the list, and the unconditional refill after the try runs as
            // well.
            initAdapter(Constants.listOfTracks)
        } catch (e: IOException) {
            initAdapter(Constants.listOfTracks)
        } catch (e: IllegalArgumentException) {
            initAdapter(Constants.listOfTracks)
        } catch (e: SecurityException) {
            initAdapter(Constants.listOfTracks)
        } catch (e: Exception) {
            initAdapter(Constants.listOfTracks)
        } catch (e: Error) {
            initAdapter(Constants.listOfTracks)
        }
        // Runs on every path, so the adapter always ends with the full list, which drops any
        // search filter that was active.
        initAdapter(Constants.listOfTracks)
    }


    private fun openCamera() {

        // Dexter reports the result through the listener below; check() starts the request.
        Dexter.withContext(context).withPermission(Manifest.permission.CAMERA).withListener(object : PermissionListener {

            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                Log.e("Permission", "Granted")
                initBarCodeScan()
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse) {
                Log.e("Permission", "Denied")
                // Asking again after "don't ask again" is refused at once, so the QR screen
                // returns to its state before the button was pressed instead.
                if (response.isPermanentlyDenied) {
                    requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
                } else {
                    // Each denial that is not permanent starts a new request at once, repeating
                    // until the user grants or permanently denies.
                    openCamera()
                }
            }

            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                Log.e("Permission", "RationaleShouldBeShown")
                // Continues without showing a rationale, so the system dialog appears straight
                // away.
                token?.continuePermissionRequest()
            }

        }).check()

    }

    /**
     * Visible inside the module. Each call sets up the scanner again, which is what a retry after
     * a wrong code relies on.
     */
    internal fun initBarCodeScan() {
        try {
            val text = context!!.resources.getText(R.string.lock_screen_description2)
            // The description's "24" is replaced with the configured lock time
            requireView().findViewById<TextView>(R.id.list_fragment_qr_scanner_text_instructions).text = text.toString().replace("24", Constants.QRLOCKTIME.toString())
            requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).visibility = View.VISIBLE
             val cameraSettings = CameraSettings()
            // Asks for camera index 0 before resume() opens the camera with these settings.
            cameraSettings.requestedCameraId = 0
            requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).barcodeView.cameraSettings = cameraSettings
            requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).resume()
            // decodeSingle delivers one result and then stops decoding, so every further attempt
            // needs a new call.
            requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).decodeSingle(object : BarcodeCallback {
                override fun barcodeResult(result: BarcodeResult) {
                    // Exact, case-sensitive comparison with the configured code.
                    if (result.text == Constants.QRCODE) {
                        requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).pause()
                        // Stores the current time in milliseconds for this content folder before
                        // the gate is lifted; context must still be attached.
                        TourTimePreferences.writeTourTime(TourTimePreferences.defaultPrefs(context!!), System.currentTimeMillis(), Constants.contentFolder)
                        Constants.ISQRUNLOCK = 0
                        onShown(0)
                    } else {
                        requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).pause()
                        // A wrong code pauses the camera and restarts the scan after 1000 ms, so a
                        // code left in view is read about once a second. Handler() binds to the
                        // looper of the thread running this callback.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                initBarCodeScan()
                            }
                        }, 1000)
                    }
                }

                // Partial detections are ignored.
                override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

                }
            })
        } catch (e: IllegalStateException) {
            // Any setup failure puts back the image and hides the progress bar, leaving the gate
            // ready for another press.
            requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
        } catch (e: IOException) {
            requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
        } catch (e: IllegalArgumentException) {
            requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
        } catch (e: SecurityException) {
            requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
        } catch (e: Exception) {
            requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
        } catch (e: Error) {
            requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the adapter's contents in place and redraws every row; notifyDataSetChanged has no
     * finer change information.
     */
    private fun initAdapter(tracks: List<Track>) {
        adapter.items.clear()
        adapter.items.addAll(tracks)
        adapter.notifyDataSetChanged()
    }

}
