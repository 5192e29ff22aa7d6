// Stand-in for Firebase Remote Config's Kotlin extensions (firebase-config-ktx is not served
// here): `Firebase.remoteConfig`, as the app reads it.
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The default app's FirebaseRemoteConfig. */
val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
