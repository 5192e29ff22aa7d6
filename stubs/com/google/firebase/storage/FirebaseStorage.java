// Stand-in for Cloud Storage for Firebase's FirebaseStorage (com.google.firebase:firebase-storage
// is not served here): an in-memory bucket of objects keyed by path, with the members the app
// calls. Operations finish at once and their tasks are already complete.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    /** Object path -> content. */
    private final Map<String, byte[]> objects = new HashMap<>();

    FirebaseStorage() {}

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    synchronized boolean remove(String path) {
        return objects.remove(path) != null;
    }
}
