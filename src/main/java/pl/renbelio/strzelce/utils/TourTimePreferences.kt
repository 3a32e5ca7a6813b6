/*
 * Saves and reads, in milliseconds as System.currentTimeMillis gives them, when a tour's QR gate
 * was passed. The key holds the content folder, so each folder keeps its own time.
 */
package pl.renbelio.strzelce.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object TourTimePreferences {
    fun defaultPrefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun writeTourTime(prefs: SharedPreferences, time: Long, contentFolder: String) {
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate read sees it.
        prefs.edit().putLong("tour_time$contentFolder", time).apply()
    }

    // 0 when no tour time was saved for the folder.
    fun readTourTime(prefs: SharedPreferences, contentFolder: String): Long = prefs.getLong("tour_time$contentFolder", 0)
}
