/*
 * Adds, to the shared cloud image fields, the separate grey and colour sources and their file
 * names that older colorization documents carry; all four start as null.
 */
package com.dalrarel.colorizememories.data

import app.model.CloudImage

/**
 * A document of colorized_images. Besides the job's input and output, older colorizations keep the
 * grey input and the colour result as separate files (srcGrey/srcColor, under grey_images/ and
 * colorized_images/ in Storage).
 */
class ColorizedImage(
    id: String? = null,
    userId: String? = null,
    jobId: String? = null
) : CloudImage(id, userId, jobId) {
    var srcColor: String? = null
    var srcGrey: String? = null
    var filenameColor: String? = null
    var filenameGrey: String? = null
}
