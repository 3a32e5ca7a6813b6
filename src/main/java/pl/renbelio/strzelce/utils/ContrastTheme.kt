/*
 * Applies high-contrast styling when preferences.contrast is true: a background drawable on a view
 * and a background color on a layout, or a text color on a button. Null views are skipped.
 */
package pl.renbelio.strzelce.utils

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import java.io.IOException
import pl.renbelio.strzelce.Preferences.Preferences
import pl.renbelio.strzelce.R

object ContrastTheme {
    fun enableContrast(view: View?, linearLayout: LinearLayout?, context: Context, preferences: Preferences) {
        try {
            // A null contrast setting throws at !! and is caught below, so no view is changed.
            if (preferences.contrast!!) {
                view?.setBackgroundDrawable(context.resources
                        .getDrawable(R.drawable.button_contrast_primary_dark))

                linearLayout?.setBackgroundColor(context.resources
                        .getColor(R.color.contrastBackgroundColorPrimaryDark))
            }
        } catch (e: IOException) {

        } catch (e: Error) {

        } catch (e: Exception) {

        }

    }

    fun setTextContrast(button: Button?, context: Context, preferences: Preferences) {
        try {
            if (preferences.contrast!!) {
                button?.setTextColor(context.resources.getColor(R.color.contrastColorPrimaryDark))
            }
        } catch (e: IOException) {

        } catch (e: Error) {

        } catch (e: Exception) {

        }

    }
}
