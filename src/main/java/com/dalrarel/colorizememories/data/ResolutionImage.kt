package com.dalrarel.colorizememories.data

import app.model.CloudImage

/** A document of resolution_images: a resolution job's input and output. */
class ResolutionImage(
    id: String? = null,
    userId: String? = null,
    jobId: String? = null
) : CloudImage(id, userId, jobId)
