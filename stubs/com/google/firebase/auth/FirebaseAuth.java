// Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth is not
// served here): the members the app calls. Users live in this process only; an anonymous sign-in
// makes a user with a generated uid, as the Auth backend would, and keeps it signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;

public class FirebaseAuth {
    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final SecureRandom random = new SecureRandom();
    /**
     * Held only in memory, so it is gone when the process ends, unlike the real library, which
     * keeps the signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in as a new anonymous user; an anonymous user already signed in is returned again, as
     * the real library does.
     */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            currentUser = new FirebaseUser(newUid(), true);
        }
        return Tasks.forResult(new AuthResult());
    }

    private String newUid() {
        StringBuilder uid = new StringBuilder(28);
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }
}
