package com.dalrarel.colorizememories.fragments

import android.util.Log
import c.f.b.b.o.c_2
import c.f.e.h.f_2
import c.f.e.o.g_2
import c.f.e.s.f0.h_2
import c.f.e.w.a
import app.model.User
import com.dalrarel.colorizememories.MainActivity
import com.dalrarel.colorizememories.R
import de.mateware.snacky.Snacky
import e.a.x
import java.io.File

class MonthlyImagesCheckListener(
    private val authUser: f_2,
    private val activity: g.n.b.c_2,
    private val file: File,
    private val fragment: PictureLoaderFragment,
    private val inferenceThread: x
) : c_2<g_2> {
    override fun a(task: c.f.b.b.o.g_2<g_2>) {
        // A failed task is only logged, and nothing is uploaded.
        if (task.p()){
            task.l()?.also goodUserGet@ { doc ->
                if (doc.a()){
                    val user = doc.c(User::class.java)!!
                    val maxFreeImages = h_2.S(a).d("free_monthly_cloud_images")
                    // Blocks only when the count is known, at or above the limit, and the user is
                    // not registered to the cloud flow. With a limit of 5, a count of 5 blocks and
                    // a count of 4 uploads. A null count never blocks.
                    if ((user.monthlyCloudImages != null)&&(user.monthlyCloudImages!! >= maxFreeImages) &&
                        (fragment.subscriptionState().registeredToCloudFlow.d() == false)){
                        // With new subscriptions off, loading is hidden and an indefinite warning
                        // is shown instead of the subscription screen.
                        if (h_2.S(a).c("new_subscriptions_enabled"))
                            (activity as MainActivity).replaceFragment(SubscriptionFragment())
                        else{
                            fragment.hideLoading()
                            Snacky.builder()
                                .setView(fragment.binding!!.root)
                                .setText(fragment.getString(R.string.new_subscriptions_disabled))
                                .setDuration(Snacky.LENGTH_INDEFINITE)
                                .setActionText(android.R.string.ok)
                                .warning()
                                .l()
                        }
                        // A blocked user never reaches the upload.
                        return
                    }
                    // Sends the scratch choice and mode currently stored on the fragment.
                    fragment.inferenceViewModel.uploadMultipart(
                        this.file, authUser.f1(), fragment.mode, fragment.withScratch, inferenceThread
                    )
                    return@goodUserGet
                }
            }
        } else {
            Log.e("PictureLoaderFragment","Unknown error during monthly cloud images registration")
        }
    }
}
