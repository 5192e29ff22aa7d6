package com.dalrarel.colorizememories.data

import app.model.CloudImage

/** A document of restored_images: a restoration job's input and output. */
class RestoredImage(
    id: String? = null,
    userId: String? = null,
    jobId: String? = null
) : CloudImage(id, userId, jobId)
