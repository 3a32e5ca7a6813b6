package pl.renbelio.strzelce.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat

object Events {
    fun rateApp(context: Context, packageName: String) {
        // The market: scheme needs an installed store app; without one, the toast below is shown
        // instead.
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            ContextCompat.startActivity(context,goToMarket, null)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context,"Impossible to find an application for the market", Toast.LENGTH_LONG).show()
        }

    }

    fun openUrl(context: Context, urlString: String) {
        val uri = Uri.parse(urlString)

        val intent = Intent(Intent.ACTION_VIEW, uri)
        // With no app to open the URL, startActivity throws ActivityNotFoundException and the URL
        // is left unopened.
        try {
            ContextCompat.startActivity(context,intent, null)
        } catch (e: ActivityNotFoundException) {
            return
        }
    }

    fun createNavigation(context: Context, coordinate: String) {
        // The coordinate is inserted raw as the navigation query, e.g. "50.1,18.0".
        val navigationUri = Uri.parse("google.navigation:q=$coordinate")
        val intent = Intent(Intent.ACTION_VIEW, navigationUri)
        // Restricting to the Maps package means the intent fails if that app is absent; then
        // startActivity throws ActivityNotFoundException and no navigation starts.
        intent.setPackage("com.google.android.apps.maps")
        try {
            ContextCompat.startActivity(context,intent, null)
        } catch (e: ActivityNotFoundException) {
            return
        }
    }
}
