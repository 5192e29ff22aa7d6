// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore is not served here): reads
// and writes one document of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** The last segment of the document's path. */
    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    /** Reads the document; a missing one gives a snapshot whose exists() is false. */
    public Task<DocumentSnapshot> get() {
        // The task is already complete when returned, read from this process's memory, unlike the
        // real client, which reads from the server or its local cache.
        return Tasks.forResult(firestore.read(this));
    }

    /**
     * Writes the document, replacing all of its fields. The data is a map or an object whose
     * properties become the fields (@ServerTimestamp ones left null get the server time).
     */
    public Task<Void> set(Object data) {
        Map<String, Object> fields = CustomClassMapper.toFields(data);
        return firestore.apply(Collections.singletonList(new FirebaseFirestore.Set(this, fields)));
    }

    /** Changes the given fields of an existing document; fails with NOT_FOUND if it is missing. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> fields = CustomClassMapper.toFields(data);
        return firestore.apply(Collections.singletonList(new FirebaseFirestore.Update(this, fields)));
    }
}
