// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served here): the
// members the app reads.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final boolean anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    /** The user's unique id, given by the Auth backend. */
    public String getUid() {
        return uid;
    }

    /** True for a user made by signInAnonymously and not linked to any provider. */
    public boolean isAnonymous() {
        return anonymous;
    }
}
