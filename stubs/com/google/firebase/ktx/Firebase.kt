// Stand-in for firebase-common-ktx's `Firebase` object (the served common-ktx 20.3.3 needs
// firebase-common 20.3.3, while the served set here is built on firebase-common 19.5.0): the
// receiver of the Firebase Kotlin extensions such as `Firebase.remoteConfig`.
package com.google.firebase.ktx

object Firebase
