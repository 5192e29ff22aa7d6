// Stand-in for Cloud Storage for Firebase's StorageException (firebase-storage is not served
// here): the failure of a storage operation.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    /**
     * Carries no error code, unlike Cloud Storage's exception, which reports one through
     * getErrorCode.
     */
    StorageException(String message) {
        super(message);
    }
}
