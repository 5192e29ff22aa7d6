// Stand-in for Cloud Firestore's WriteBatch (firebase-firestore is not served here): writes to the
// in-memory FirebaseFirestore applied together, all or none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /** Deletes the document when the batch is committed (a missing one is no error). */
    public WriteBatch delete(DocumentReference documentRef) {
        checkNotCommitted();
        writes.add(new FirebaseFirestore.Delete(documentRef));
        return this;
    }

    /** Applies every write of the batch at once. */
    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        // The returned task is already complete, unlike Firestore's commit, which completes only
        // when the server acknowledges the batch.
        return firestore.apply(writes);
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }
}
