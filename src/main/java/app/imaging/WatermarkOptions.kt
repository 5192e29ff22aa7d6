/*
 * Holds watermark settings: the corner, text size and padding as fractions of image width, colors,
 * a nullable shadow color, and an optional typeface.
 */
package app.imaging

import android.graphics.Color
import android.graphics.Typeface

data class WatermarkOptions(
    val corner: Corner = Corner.BOTTOM_RIGHT,
    val textSizeToWidthRatio: Float = 0.06f,
    val paddingToWidthRatio: Float = 0.05f,
    val textColor: Int = Color.WHITE,
    val shadowColor: Int? = Color.BLACK,
    /**
     * Optional custom typeface.
     */
    val typeface: Typeface? = null
)
