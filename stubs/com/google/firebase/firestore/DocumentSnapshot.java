// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore is not served here): one
// document of the in-memory FirebaseFirestore as it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    /** True when the document existed when it was read. */
    public boolean exists() {
        return data != null;
    }

    /** The document's fields, or null when it does not exist. */
    public Map<String, Object> getData() {
        return data;
    }

    /**
     * The document as an object of the class: built with its no-argument constructor, each field
     * set through the property's setter or backing field of the same name; null when the document
     * does not exist.
     */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : CustomClassMapper.toObject(data, valueType);
    }
}
