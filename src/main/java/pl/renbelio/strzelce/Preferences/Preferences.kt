/*
 * Reads display settings from the default shared preferences when the object is built. Contrast
 * defaults to false and text size to 18.
 */
package pl.renbelio.strzelce.Preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class Preferences(context: Context) {
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Nullable and writable, but a write changes only this object, not the stored preference.
     */
    var contrast: Boolean? = prefs.getBoolean("contrast", false)

    // In sp, for the track list's rows.
    val textSize: Int = prefs.getInt("text_size", 18)

    /**
     * A missing key gives an empty list, copied from the stored set.
     */
    fun getUnlockPoints(key: String): ArrayList<String> = ArrayList(prefs.getStringSet(key, emptySet())!!)

    fun has(key: String): Boolean = prefs.contains(key)
}
