// Stand-in for Cloud Firestore's FieldValue (firebase-firestore is not served here): sentinel
// values resolved when a write reaches the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class FieldValue {
    FieldValue() {}

    /** The time the write is applied. */
    public static FieldValue serverTimestamp() {
        return new ServerTimestampValue();
    }

    /** Adds each element not already in the field's array (a field that is no array becomes one). */
    public static FieldValue arrayUnion(Object... elements) {
        List<Object> values = new ArrayList<>();
        for (Object element : elements) {
            values.add(CustomClassMapper.toValue(element));
        }
        return new ArrayUnionValue(values);
    }

    /** The stored value for a written one, given the field's value before the write. */
    static Object resolve(Object written, Object old) {
        return written instanceof FieldValue ? ((FieldValue) written).applyTo(old) : written;
    }

    abstract Object applyTo(Object old);

    private static final class ServerTimestampValue extends FieldValue {
        @Override
        Object applyTo(Object old) {
            // Uses the device clock when the write is applied and stores a java.util.Date, unlike
            // Firestore, where the server sets the time and the field reads back as a Timestamp.
            return new Date();
        }
    }

    private static final class ArrayUnionValue extends FieldValue {
        private final List<Object> elements;

        ArrayUnionValue(List<Object> elements) {
            this.elements = elements;
        }

        @Override
        Object applyTo(Object old) {
            List<Object> result = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
            for (Object element : elements) {
                if (!result.contains(element)) result.add(element);
            }
            return result;
        }

        @Override
        public String toString() {
            return "arrayUnion" + Arrays.toString(elements.toArray());
        }
    }
}
