// Stand-in for Cloud Firestore's FirebaseFirestore (com.google.firebase:firebase-firestore is not
// served here): an in-memory database of documents keyed by path, with the members the app calls.
// Reads and writes are applied at once and their tasks are already complete; listeners added to
// them run on the main thread, as with the real library.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final String AUTO_ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Document path -> fields; sorted by path, so a collection's documents come in id order. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final SecureRandom random = new SecureRandom();

    FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** The collection at the given slash-separated path (an odd number of segments). */
    public CollectionReference collection(String collectionPath) {
        String path = normalize(collectionPath);
        if (path.split("/").length % 2 == 0) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references"
                    + " must have an odd number of segments, but " + path + " has "
                    + path.split("/").length);
        }
        return new CollectionReference(this, path);
    }

    /** A batch of writes applied together by {@link WriteBatch#commit()}. */
    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    static String normalize(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Provided path must not be empty.");
        }
        String trimmed = path.replaceAll("^/+|/+$", "");
        if (trimmed.isEmpty() || trimmed.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + ").");
        }
        return trimmed;
    }

    String autoId() {
        StringBuilder id = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            id.append(AUTO_ID_CHARS.charAt(random.nextInt(AUTO_ID_CHARS.length())));
        }
        return id.toString();
    }

    // --- the store; every access holds this object's lock ---

    synchronized DocumentSnapshot read(DocumentReference ref) {
        Map<String, Object> data = documents.get(ref.getPath());
        return new DocumentSnapshot(data == null ? null : CustomClassMapper.copy(data));
    }

    synchronized List<DocumentSnapshot> readCollection(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix).entrySet()) {
            String path = entry.getKey();
            if (!path.startsWith(prefix)) break;
            // Only direct children: documents of sub-collections belong to other collections.
            if (path.indexOf('/', prefix.length()) >= 0) continue;
            result.add(new DocumentSnapshot(CustomClassMapper.copy(entry.getValue())));
        }
        return result;
    }

    /** Applies writes in order, all or none: a failing write leaves the store as it was. */
    synchronized Task<Void> apply(List<Write> writes) {
        Map<String, Map<String, Object>> changed = new LinkedHashMap<>();
        for (Write write : writes) {
            String path = write.ref.getPath();
            Map<String, Object> current = changed.containsKey(path) ? changed.get(path) : documents.get(path);
            try {
                changed.put(path, write.applyTo(current));
            } catch (FirebaseFirestoreException e) {
                return Tasks.forException(e);
            }
        }
        for (Map.Entry<String, Map<String, Object>> entry : changed.entrySet()) {
            if (entry.getValue() == null) {
                documents.remove(entry.getKey());
            } else {
                documents.put(entry.getKey(), entry.getValue());
            }
        }
        // The task is already complete when returned, unlike Firestore, whose write tasks complete
        // only once the server acknowledges the write.
        return Tasks.forResult(null);
    }

    /** One write to one document: set, update or delete. */
    abstract static class Write {
        final DocumentReference ref;

        Write(DocumentReference ref) {
            this.ref = ref;
        }

        /** The document's fields after this write (null: deleted), from those before it. */
        abstract Map<String, Object> applyTo(Map<String, Object> current) throws FirebaseFirestoreException;
    }

    static final class Set extends Write {
        private final Map<String, Object> data;

        Set(DocumentReference ref, Map<String, Object> data) {
            super(ref);
            this.data = data;
        }

        @Override
        Map<String, Object> applyTo(Map<String, Object> current) {
            // A set replaces the whole document; field values are resolved against the old one.
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Object old = current == null ? null : current.get(entry.getKey());
                result.put(entry.getKey(), FieldValue.resolve(entry.getValue(), old));
            }
            return result;
        }
    }

    static final class Update extends Write {
        private final Map<String, Object> data;

        Update(DocumentReference ref, Map<String, Object> data) {
            super(ref);
            this.data = data;
        }

        @Override
        Map<String, Object> applyTo(Map<String, Object> current) throws FirebaseFirestoreException {
            if (current == null) {
                // Carries only a message, unlike Firestore, whose failure for this case has
                // Code.NOT_FOUND.
                throw new FirebaseFirestoreException("No document to update: " + ref.getPath());
            }
            Map<String, Object> result = CustomClassMapper.copy(current);
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // A dotted key names a field inside nested maps, as a FieldPath does.
                String[] segments = entry.getKey().split("\\.");
                Map<String, Object> target = result;
                for (int i = 0; i < segments.length - 1; i++) {
                    Object next = target.get(segments[i]);
                    if (!(next instanceof Map)) {
                        next = new LinkedHashMap<String, Object>();
                        target.put(segments[i], next);
                    }
                    @SuppressWarnings("unchecked")
                    Map<String, Object> nested = (Map<String, Object>) next;
                    target = nested;
                }
                String last = segments[segments.length - 1];
                target.put(last, FieldValue.resolve(entry.getValue(), target.get(last)));
            }
            return result;
        }
    }

    static final class Delete extends Write {
        Delete(DocumentReference ref) {
            super(ref);
        }

        @Override
        Map<String, Object> applyTo(Map<String, Object> current) {
            return null;
        }
    }
}
