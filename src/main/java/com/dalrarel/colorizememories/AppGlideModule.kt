/*
 * Sets app-wide default Glide request options, so every image load shows the loading animation
 * while pending and the broken-image drawable on failure, with hardware bitmaps disabled on one
 * API level.
 */
package com.dalrarel.colorizememories

import android.content.Context
import android.os.Build

import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.request.RequestOptions

@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule() {
    /**
     * Glide calls this while building its singleton; these become defaults that a single request
     * can still override.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder){
        // Only API level 28 also sets the ALLOW_HARDWARE_CONFIG option to false; every other level gets just the
        // loading and broken-image drawables.
        if (Build.VERSION.SDK_INT==Build.VERSION_CODES.P){
            val requestOptions: RequestOptions = RequestOptions().set(Downsampler.ALLOW_HARDWARE_CONFIG, false)
                .placeholder(R.drawable.loading_animation)
                .error(R.drawable.ic_broken_image)

            builder.setDefaultRequestOptions(requestOptions)

        }else{
            val requestOptions = RequestOptions().placeholder(R.drawable.loading_animation).error(R.drawable.ic_broken_image)

            builder.setDefaultRequestOptions(requestOptions)

        }
    }
}
