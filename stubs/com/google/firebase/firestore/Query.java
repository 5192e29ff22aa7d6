// Stand-in for Cloud Firestore's Query (firebase-firestore is not served here): the documents of a
// collection of the in-memory FirebaseFirestore that pass the filters, in document id order.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> equalityFilters;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, Collections.<Object[]>emptyList());
    }

    private Query(FirebaseFirestore firestore, String path, List<Object[]> equalityFilters) {
        this.firestore = firestore;
        this.path = path;
        this.equalityFilters = equalityFilters;
    }

    /** A query that keeps only the documents whose field equals the value. */
    public Query whereEqualTo(String field, Object value) {
        List<Object[]> filters = new ArrayList<>(equalityFilters);
        filters.add(new Object[] {field, CustomClassMapper.toValue(value)});
        return new Query(firestore, path, filters);
    }

    /** Runs the query. */
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> matching = new ArrayList<>();
        for (DocumentSnapshot snapshot : firestore.readCollection(path)) {
            boolean keep = true;
            for (Object[] filter : equalityFilters) {
                // Looks the field up only at the top level of the data, unlike Firestore, where a
                // dotted field name reaches into nested maps.
                Object actual = snapshot.getData().get((String) filter[0]);
                // A document without the field never matches, even for a null value.
                if (!snapshot.getData().containsKey((String) filter[0]) || !Objects.equals(actual, filter[1])) {
                    keep = false;
                    break;
                }
            }
            if (keep) matching.add(snapshot);
        }
        return Tasks.forResult(new QuerySnapshot(matching));
    }
}
