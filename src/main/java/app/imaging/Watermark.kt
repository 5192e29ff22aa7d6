/*
 * Draws a text watermark onto a mutable copy of the bitmap. Text size and padding scale with the
 * width. The paint's alignment and x pick the left or right edge, and y picks a top or bottom
 * baseline; the text is measured only for the top corners.
 */
package app.imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/**
 * Returns a copy of this bitmap with [watermarkText] drawn in the corner that [options] names.
 * Text size and the padding from the edges are ratios of the bitmap's width; the shadow, when a
 * colour is given, keeps the text readable on light and dark pictures. This bitmap is unchanged.
 */
fun Bitmap.applyWatermark(watermarkText: String, options: WatermarkOptions = WatermarkOptions()): Bitmap {
    // The mutable ARGB_8888 copy gives the Canvas a target to draw into while the receiver stays
    // untouched.
    val result = copy(Bitmap.Config.ARGB_8888, true)
    val canvas = Canvas(result)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    // Example: a 1000-px-wide bitmap with a ratio of 0.05 gets 50-px text and a 25-px shadow blur.
    val textSize = result.width * options.textSizeToWidthRatio
    paint.textSize = textSize
    paint.color = options.textColor
    options.shadowColor?.let { paint.setShadowLayer(textSize / 2, 0f, 0f, it) }
    options.typeface?.let { paint.typeface = it }
    val padding = result.width * options.paddingToWidthRatio
    // With RIGHT alignment, x marks where the text ends, so it can sit at width minus padding
    // without being measured.
    paint.textAlign = when (options.corner) {
        Corner.TOP_LEFT, Corner.BOTTOM_LEFT -> Paint.Align.LEFT
        Corner.TOP_RIGHT, Corner.BOTTOM_RIGHT -> Paint.Align.RIGHT
    }
    val x = when (options.corner) {
        Corner.TOP_LEFT, Corner.BOTTOM_LEFT -> padding
        Corner.TOP_RIGHT, Corner.BOTTOM_RIGHT -> result.width - padding
    }
    // The baseline: the text's height below the top padding, or on the bottom padding.
    val y = when (options.corner) {
        Corner.TOP_LEFT, Corner.TOP_RIGHT -> {
            val bounds = Rect()
            paint.getTextBounds(watermarkText, 0, watermarkText.length, bounds)
            padding + bounds.height()
        }
        Corner.BOTTOM_LEFT, Corner.BOTTOM_RIGHT -> result.height - padding
    }
    canvas.drawText(watermarkText, x, y, paint)
    return result
}
