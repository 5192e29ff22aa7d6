// Stand-in for Cloud Storage for Firebase's StorageReference (firebase-storage is not served
// here): a path in the in-memory bucket of FirebaseStorage.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The reference at a path below this one; slashes at either end and repeated ones are dropped. */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        String child = pathString.replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /** Deletes the object; fails when there is none at this path. */
    public Task<Void> delete() {
        if (storage.remove(path)) {
            return Tasks.forResult(null);
        }
        // Carries only a message, unlike Cloud Storage, whose exception here has getErrorCode
        // equal to ERROR_OBJECT_NOT_FOUND.
        return Tasks.forException(new StorageException("Object does not exist at location."));
    }
}
