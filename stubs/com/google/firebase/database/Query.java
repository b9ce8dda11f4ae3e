// Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase): a view of the children
// at one path, in key order, answered from the in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The children at a path, from startAt on, at most limitToLast of the last ones. */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String startKey;
    private final int lastCount;

    Query(FirebaseDatabase database, List<String> path, String startKey, int lastCount) {
        this.database = database;
        this.path = path;
        this.startKey = startKey;
        this.lastCount = lastCount;
    }

    /** Children are always in key order here: the tree keeps no priorities. */
    public Query orderByKey() {
        return this;
    }

    /** Only children whose key is at or after key. */
    public Query startAt(String key) {
        return new Query(database, path, key, lastCount);
    }

    /** Only the last limit children. */
    public Query limitToLast(int limit) {
        return new Query(database, path, startKey, limit);
    }

    /** Answers once, on the main thread, with the data as it is when the answer is given. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), select(database.read(path))));
            }
        });
    }

    private Object select(Object node) {
        if (!(node instanceof Map) || (startKey == null && lastCount == 0)) {
            return node;
        }
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> children = (TreeMap<String, Object>) node;
        TreeMap<String, Object> selected = new TreeMap<>(children.comparator());
        selected.putAll(startKey == null ? children : children.tailMap(startKey, true));
        while (lastCount > 0 && selected.size() > lastCount) {
            selected.pollFirstEntry();
        }
        return selected.isEmpty() ? null : selected;
    }
}
