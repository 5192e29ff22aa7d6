/*
 * A static entry point only; the private constructor blocks instances.
 */
package com.dalrarel.colorizememories;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Glide's generated API for {@link AppGlideModule}, written by hand as Glide's annotation processor
 * (glide compiler 4.11.0) writes it, with the members the app calls: {@code GlideApp.with} gives
 * Glide's request manager as {@link GlideRequests}.
 */
public final class GlideApp {
    private GlideApp() {
    }

    /** @see Glide#with(Context) */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // The cast succeeds only because the module's factory makes GlideRequests; if Glide.with
        // returned a plain RequestManager, this would throw ClassCastException.
        return (GlideRequests) Glide.with(context);
    }
}
