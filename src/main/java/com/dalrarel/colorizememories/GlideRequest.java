/*
 * A typed image request that adds no behaviour of its own to RequestBuilder. Both constructors
 * only pass their arguments up, so every option and the load itself come from Glide's own builder.
 */
package com.dalrarel.colorizememories;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * A request of Glide's generated API (see {@link GlideApp}), written by hand as Glide's annotation
 * processor writes it; the options the app sets are RequestBuilder's own.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copies another builder's settings under a new result class.
     */
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
