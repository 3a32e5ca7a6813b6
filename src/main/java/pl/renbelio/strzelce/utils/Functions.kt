/*
 * Shared helpers: a readable byte-size label, the distance in meters between two coordinates, a
 * labelled version string, and slide-in and slide-out animations for a panel. slideUp makes the
 * wrapper, body and background visible before the panel slides in. slideDown slides the panel out
 * and hides those views once the animation has had time to finish.
 */
package pl.renbelio.strzelce.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.view.View
import android.view.animation.TranslateAnimation
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import pl.renbelio.strzelce.R

object Functions {
    fun convertByte(size: Long): String {
        // Scales exactly, e.g. 1536 bytes gives 1.50 KB.
        val kb = size / 1024.0
        val mb = kb / 1024
        val gb = mb / 1024
        val tb = gb / 1024
        var bytes = ""
        // Each branch picks the largest unit that still gives a value of at least 1, so 5242880
        // gives "5.00 MB". Negative sizes land here as plain bytes, and String.format uses the
        // default locale's decimal separator.
        if (size < 1024) {
            bytes = "$size Bytes"
        } else if (size >= 1024 && size < 1024 * 1024) {
            val s = String.format("%.2f", kb)
            bytes = "$s KB"
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            val s = String.format("%.2f", mb)
            bytes = "$s MB"
        } else if (size >= 1024 * 1024 * 1024 && size < 1024L * 1024 * 1024 * 1024) {
            val s = String.format("%.2f", gb)
            bytes = "$s GB"
        } else if (size >= 0) {
            val s = String.format("%.2f", tb)
            bytes = "$s TB"
        }

        return bytes
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6378.137 km, returned in meters. Two
     * points one degree of latitude apart on the same meridian give about 111319 m.
     */
    fun measureDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val earthRadiusKm = 6378.137

        val dLat = lat1 * Math.PI / 180 - lat2 * Math.PI / 180
        val dLon = lon1 * Math.PI / 180 - lon2 * Math.PI / 180

        val a = sin(dLat / 2) * sin(dLat / 2) + cos(lat2 * Math.PI / 180) * cos(lat1 * Math.PI / 180) * sin(dLon / 2) * sin(dLon / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return earthRadiusKm * c * 1000
    }

    fun getVersionName(context: Context, packageName: String): String {
        try {
            // On success the result is the app_version label followed by the installed
            // versionName.
            return context.getString(R.string.app_version) + " " + context.packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // An unknown package prints the stack trace and returns "0.0.0" without the label.
        return "0.0.0"
    }

    fun slideUp(view: View, wrap: View, body: View, background: View) {
        wrap.visibility = View.VISIBLE
        body.visibility = View.VISIBLE
        background.visibility = View.VISIBLE
        // The panel starts one view height below its place and moves up; fillAfter keeps it in its
        // final position after the animation.
        val animate = TranslateAnimation(
                0f,                 // fromXDelta
                0f,                 // toXDelta
                view.height.toFloat(),  // fromYDelta
                0f)                // toYDelta
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    fun slideDown(view: View, wrap: View, body: View, background: View) {
        val animate = TranslateAnimation(
                0f,                 // fromXDelta
                0f,                 // toXDelta
                0f,                 // fromYDelta
                view.height.toFloat()) // toYDelta
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
        // Hiding waits as long as the animation so the slide is visible before the views
        // disappear.
        Handler().postDelayed({
            wrap.visibility = View.GONE
            body.visibility = View.GONE
            background.visibility = View.GONE
        }, animate.duration)

    }
}
