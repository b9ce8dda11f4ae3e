// Stand-in for Firebase Realtime Database (a hosted JSON database, not reachable here): one
// in-memory JSON tree per process. Writes apply at once; reads answer on the main thread with the
// data as it is then.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The tree and the entry to it. */
public class FirebaseDatabase {
    private static Application process;
    private static FirebaseDatabase instance;

    /**
     * Firebase's key order: keys that are 32-bit integers first, by value, then all other keys as
     * strings.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    /** A String, Long, Double, Boolean, or a TreeMap (KEY_ORDER) of child keys to such values; null when empty. */
    private Object root;

    /** One tree per process: a new application object means a new process. */
    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || application != process) {
            process = application;
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A copy of the value at path, or null when there is none. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Puts value (converted to tree form) at path, replacing what was there; null removes it. */
    synchronized void write(List<String> path, Object value) {
        root = withChild(root, path, 0, toNode(value));
    }

    private static Object withChild(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> map = node instanceof Map ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        String key = path.get(index);
        Object child = withChild(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Numbers become Long or Double; a List becomes children "0", "1", …; empty containers nothing. */
    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(map, String.valueOf(i), list.get(i));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("Values of type " + value.getClass().getName() + " can't be stored");
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value) {
        Object child = toNode(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    private static Integer asInt(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
