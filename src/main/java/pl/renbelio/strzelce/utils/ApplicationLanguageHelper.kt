/*
 * Wraps a Context so its resources use a chosen language and returns it inside an
 * ApplicationLanguageHelper themed with AppTheme. wrap builds a Locale from the language code,
 * makes it the JVM default, writes it into the configuration, and derives the returned context
 * from that configuration. An empty language skips every change and wraps the original context as
 * it is.
 */
package pl.renbelio.strzelce.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.appcompat.view.ContextThemeWrapper
import java.util.Locale
import pl.renbelio.strzelce.R

class ApplicationLanguageHelper constructor(base: Context)
    : ContextThemeWrapper(base, R.style.AppTheme) {

    companion object {

        fun wrap(context: Context, language: String): ContextThemeWrapper {
            var context = context
            val appResources = context.resources
            val configuration = appResources.configuration

            if (language != "") {
                val locale = Locale(language)

                Locale.setDefault(locale)

                // From Android N the locale goes through setLocale; older versions assign the
                // deprecated locale field instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(configuration, locale)
                } else {
                    setSystemLocaleLegacy(configuration, locale)
                }

                // From API 17 a new context is created from the changed configuration and layout
                // direction follows the locale. Older versions update the existing resources in
                // place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLayoutDirection(locale)
                    context = context.createConfigurationContext(configuration)
                } else {
                    context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
                }
            }
            return ApplicationLanguageHelper(context)
        }

        @Suppress("DEPRECATION")
        fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }
    }
}
