package app.model

/**
 * An image of the user's cloud gallery: a Firestore document of the mode's collection
 * (colorized_images, restored_images or resolution_images). The app writes id, userId and jobId
 * when the job starts; the backend worker fills the sources and file names when the output is
 * ready, so an empty srcOutput means the result is still being generated. Every field has a
 * default, so Firestore's toObject can build it.
 */
open class CloudImage(
    var id: String? = null,
    var userId: String? = null,
    var jobId: String? = null,
    var srcInput: String? = null,
    var srcOutput: String? = null,
    var filenameInput: String? = null,
    var filenameOutput: String? = null
)
