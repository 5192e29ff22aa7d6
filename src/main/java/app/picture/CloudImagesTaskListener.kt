/*
 * Publishes the outcome of a cloud delete task to the fragment's deleteResult: true on success,
 * false on failure or cancellation.
 */
package app.picture

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.dalrarel.colorizememories.fragments.CloudImagesGalleryFragment

class CloudImagesTaskListener(private val fragment: CloudImagesGalleryFragment):OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        fragment.deleteResult.value = task.isSuccessful
    }
}
