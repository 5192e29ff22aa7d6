/*
 * Delegates Glide's module hooks to one instance of the app's AppGlideModule, created in the
 * constructor: applyOptions, registerComponents and isManifestParsingEnabled all pass straight
 * through, so changes in behaviour belong in that module. It excludes no other modules and
 * supplies the factory behind GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor (glide compiler 4.11.0) generates for the app's
 * {@code @GlideModule} com.dalrarel.colorizememories.AppGlideModule, written by hand: Glide finds
 * this class by name when it starts, applies the module's options and makes its requests through
 * {@link GeneratedRequestManagerFactory} (so GlideApp.with gives GlideRequests).
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final com.dalrarel.colorizememories.AppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new com.dalrarel.colorizememories.AppGlideModule();
        // Logs the discovery only when the Glide tag is loggable at DEBUG.
        if (Log.isLoggable("Glide", Log.DEBUG)) {
            Log.d("Glide", "Discovered AppGlideModule from annotation: com.dalrarel.colorizememories.AppGlideModule");
        }
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    @NonNull
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no library modules are skipped.
        return Collections.emptySet();
    }

    @Override
    @NonNull
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // Returns a new factory on each call; Glide uses it to create request managers, which
        // GlideApp.with then casts to GlideRequests.
        return new GeneratedRequestManagerFactory();
    }
}
