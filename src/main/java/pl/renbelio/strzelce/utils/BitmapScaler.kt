/*
 * Resizes a bitmap to a target width or height, keeping its aspect ratio, with filtering.
 */
package pl.renbelio.strzelce.utils

import android.graphics.Bitmap

object BitmapScaler {

    fun scaleToFitWidth(b: Bitmap, width: Int): Bitmap {
        // A 200x100 bitmap scaled to width 50 gets factor 0.25 and height 25. Fractional sizes are
        // truncated.
        val factor = width / b.width.toFloat()
        return Bitmap.createScaledBitmap(b, width, (b.height * factor).toInt(), true)
    }

    fun scaleToFitHeight(b: Bitmap, height: Int): Bitmap {
        val factor = height / b.height.toFloat()
        return Bitmap.createScaledBitmap(b, (b.width * factor).toInt(), height, true)
    }
}
