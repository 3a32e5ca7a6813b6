/*
 * Tests the app's helper objects under Robolectric against the application context. They cover
 * locale wrapping, contrast theming, intent-starting events, byte and distance functions, bitmap
 * scaling and flag icons. Most tests build their own views and check results directly. The events
 * test needs a started MainActivity and reads the intents that the shadow application records,
 * first while any intent counts as handled and then while unresolved intents fail.
 */
package pl.renbelio.strzelce

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.renbelio.strzelce.Preferences.Preferences
import pl.renbelio.strzelce.utils.ApplicationLanguageHelper
import pl.renbelio.strzelce.utils.BitmapScaler
import pl.renbelio.strzelce.utils.ContrastTheme
import pl.renbelio.strzelce.utils.Events
import pl.renbelio.strzelce.utils.Functions
import pl.renbelio.strzelce.utils.GetDrawable

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun wrapGivesAThemedContextInTheLanguage() {
        // The default locale is saved and restored in finally, so no locale set while wrapping
        // leaks into later tests.
        val default = Locale.getDefault()
        try {
            val polish = ApplicationLanguageHelper.wrap(context, "pl")
            // Language "pl" gives a context whose first configured locale is Polish and whose
            // theme is AppTheme.
            assertEquals("pl", polish.resources.configuration.locales[0].language)
            assertEquals(R.style.AppTheme, polish.themeResId)
            // An empty language gives a wrapper whose base is the given context itself.
            assertSame(context, ApplicationLanguageHelper.wrap(context, "").baseContext)
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun contrastThemeChangesViewsOnlyWithContrastOn() {
        val preferences = Preferences(context)
        val view = View(context)
        val layout = LinearLayout(context)
        val button = Button(context)
        val textColor = button.currentTextColor
        // false and null must both count as contrast off.
        for (contrast in listOf(false, null)) {
            preferences.contrast = contrast
            ContrastTheme.enableContrast(view, layout, context, preferences)
            ContrastTheme.setTextContrast(button, context, preferences)
            // With contrast off, the helpers leave both backgrounds unset and the button's default
            // text colour unchanged.
            assertNull(view.background)
            assertNull(layout.background)
            assertEquals(textColor, button.currentTextColor)
        }
        preferences.contrast = true
        ContrastTheme.enableContrast(view, layout, context, preferences)
        ContrastTheme.setTextContrast(button, context, preferences)
        // With contrast on, the view gets a state list background, the layout a plain contrast
        // colour and the button the contrast text colour.
        assertTrue(view.background is StateListDrawable)
        assertEquals(context.getColor(R.color.contrastBackgroundColorPrimaryDark), (layout.background as ColorDrawable).color)
        assertEquals(context.getColor(R.color.contrastColorPrimaryDark), button.currentTextColor)
    }

    @Test
    fun eventsStartTheirIntentsOrFailQuietly() {
        // Started from an activity, as the app's screens do.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The shadow application records each started intent; nextStartedActivity hands them out
        // in order.
        val application = shadowOf(context)
        Events.rateApp(activity, "pl.renbelio.strzelce")
        // The market URI is built from the package name passed in.
        assertEquals("market://details?id=pl.renbelio.strzelce", application.nextStartedActivity.dataString)
        Events.openUrl(activity, "https://example.org/tour")
        assertEquals("https://example.org/tour", application.nextStartedActivity.dataString)
        Events.createNavigation(activity, "50.1,18.0")
        val navigation = application.nextStartedActivity
        assertEquals("google.navigation:q=50.1,18.0", navigation.dataString)
        // The navigation intent carries the coordinates as a navigation query and is pinned to the
        // maps package.
        assertEquals("com.google.android.apps.maps", navigation.`package`)

        // Nothing here can open them.
        application.checkActivities(true)
        // With checkActivities on, startActivity throws when nothing resolves an intent; rateApp
        // answers with a toast, and the other two calls must simply not throw.
        Events.rateApp(activity, "pl.renbelio.strzelce")
        assertEquals("Impossible to find an application for the market", ShadowToast.getTextOfLatestToast())
        Events.openUrl(activity, "https://example.org/tour")
        Events.createNavigation(activity, "50.1,18.0")
    }

    @Test
    fun functionsConvertMeasureAndName() {
        // Below 1024 the count is printed as bytes; 1536 is 1.5 × 1024, so it gives KB, and 1536 ×
        // 1024 gives MB. The expected text is formatted with the default locale, as the helper's
        // is.
        assertEquals("512 Bytes", Functions.convertByte(512))
        assertEquals(String.format("%.2f KB", 1.5), Functions.convertByte(1536))
        assertEquals(String.format("%.2f MB", 1.5), Functions.convertByte(1536L * 1024))
        // One degree of latitude at the equator is about 111 km, given in metres and allowed to be
        // off by one metre.
        assertEquals(111319.0, Functions.measureDistance(0.0, 0.0, 1.0, 0.0), 1.0)
        assertEquals(context.getString(R.string.app_version) + " 1.0", Functions.getVersionName(context, context.packageName))
        // An unknown package falls back to a fixed version string instead of throwing.
        assertEquals("0.0.0", Functions.getVersionName(context, "no.such.package"))
    }

    @Test
    fun bitmapScalerKeepsTheAspectRatio() {
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        // Scaling 400×300 to width 200 halves both sides to 200×150; scaling to height 600 doubles
        // them to 800×600.
        val byWidth = BitmapScaler.scaleToFitWidth(bitmap, 200)
        assertEquals(listOf(200, 150), listOf(byWidth.width, byWidth.height))
        val byHeight = BitmapScaler.scaleToFitHeight(bitmap, 600)
        assertEquals(listOf(800, 600), listOf(byHeight.width, byHeight.height))
    }

    @Test
    fun flagOfAKnownCodeElseTheNullFlag() {
        assertEquals(R.drawable.ic_flag_pl, GetDrawable.getIconFlag("pl"))
        // An unknown code and a null code both give the empty flag.
        assertEquals(R.drawable.ic_flag_null, GetDrawable.getIconFlag("xx"))
        assertEquals(R.drawable.ic_flag_null, GetDrawable.getIconFlag(null))
    }
}
