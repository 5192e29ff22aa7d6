// Stand-in for Cloud Firestore's FirebaseFirestoreException (firebase-firestore is not served
// here): the failure of a read or write.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Takes no Code, unlike Firestore's constructors, which require one.
     */
    public FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
