/*
 * Hands out image requests typed as GlideRequest. The as override builds each one directly with
 * this manager, and asBitmap reuses the superclass's bitmap setup and casts the request it
 * returns.
 */
package com.dalrarel.colorizememories;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The request manager of Glide's generated API (see {@link GlideApp}), written by hand as Glide's
 * annotation processor writes it: requests come back as {@link GlideRequest}.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // RequestManager's other as-methods, such as asBitmap and asDrawable, start from as, so
        // the builders they return are GlideRequests too.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        // The cast holds because super.asBitmap begins with the as override above.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }
}
