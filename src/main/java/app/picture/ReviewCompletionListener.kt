/*
 * When the in-app review flow task succeeds, logs a rating_flow_completed analytics event with an
 * empty bundle. A failed task logs nothing.
 */
package app.picture

import androidx.core.os.bundleOf
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task
import com.dalrarel.colorizememories.ColorizeMemoriesApplication

class ReviewCompletionListener(val requestListener: OnCompleteListener<ReviewInfo>, info: ReviewInfo) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            ColorizeMemoriesApplication.analytics.logEvent(
                "rating_flow_completed", bundleOf()
            )
        }
    }
}
