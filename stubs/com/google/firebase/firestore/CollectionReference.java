// Stand-in for Cloud Firestore's CollectionReference (firebase-firestore is not served here): a
// query over all documents of a collection of the in-memory FirebaseFirestore, and the way to its
// documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    /** A new document of this collection with a generated 20-character id. */
    public DocumentReference document() {
        return document(firestore.autoId());
    }

    /** The document at the given path, relative to this collection. */
    public DocumentReference document(String documentPath) {
        String full = path + "/" + FirebaseFirestore.normalize(documentPath);
        if (full.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references"
                    + " must have an even number of segments, but " + full + " has "
                    + full.split("/").length);
        }
        return new DocumentReference(firestore, full);
    }
}
