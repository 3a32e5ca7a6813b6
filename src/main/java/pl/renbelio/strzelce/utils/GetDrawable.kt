/*
 * Maps a two-letter flag code to its flag drawable resource. Null or unknown codes get
 * ic_flag_null.
 */
package pl.renbelio.strzelce.utils

import pl.renbelio.strzelce.R

object GetDrawable {

    fun getIconFlag(flag: String?): Int {
        return if (flag != null) {
            // Matching is exact and case-sensitive, so "PL" or "pl-PL" get the null flag.
            when (flag) {
                "ad" -> R.drawable.ic_flag_ad
                "cz" -> R.drawable.ic_flag_cz
                "de" -> R.drawable.ic_flag_de
                "en" -> R.drawable.ic_flag_en
                "fr" -> R.drawable.ic_flag_fr
                "he" -> R.drawable.ic_flag_he
                "hi" -> R.drawable.ic_flag_hi
                "it" -> R.drawable.ic_flag_it
                "lt" -> R.drawable.ic_flag_lt
                "pl" -> R.drawable.ic_flag_pl
                "ru" -> R.drawable.ic_flag_ru
                "si" -> R.drawable.ic_flag_si
                "sk" -> R.drawable.ic_flag_sk
                "ua" -> R.drawable.ic_flag_ua
                else -> R.drawable.ic_flag_null
            }
        } else R.drawable.ic_flag_null
    }
}
