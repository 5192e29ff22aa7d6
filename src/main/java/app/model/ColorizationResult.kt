package app.model

import android.graphics.Bitmap

/**
 * A ColorizationResult holds the colorized image. It may have an error message.
 */
data class ColorizationResult(val colorizedImage: Bitmap, val errorMessage: String? = "")
