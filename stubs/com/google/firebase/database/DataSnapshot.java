// Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): a copy of the
// data at a location when it was read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The value read at one key. */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The last part of the location's path; null at the root. */
    public String getKey() {
        return key;
    }

    /** The value as valueType (String, or Integer from any stored number); null when there is none. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType == Integer.class && value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                return valueType.cast(((Number) value).intValue());
            }
        }
        if (valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        throw new IllegalStateException("Failed to convert value of type " + value.getClass().getName() + " to " + valueType.getSimpleName());
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
