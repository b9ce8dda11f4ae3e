// Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): a path in
// the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/** A location in the tree; reads go through Query. */
public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandomChars = new int[12];

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, 0);
    }

    /** The location at pathString ("a/b/c") below this one. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * A new child with a key made as Firebase makes push keys: 8 characters of time, then 12
     * random ones, which are counted up when the time has not moved on. So each key sorts after
     * every key pushed before it.
     */
    public DatabaseReference push() {
        char[] key = new char[20];
        synchronized (DatabaseReference.class) {
            long now = Math.max(System.currentTimeMillis(), lastPushTime);
            if (now == lastPushTime) {
                int i = lastRandomChars.length - 1;
                while (i >= 0 && lastRandomChars[i] == PUSH_CHARS.length() - 1) {
                    lastRandomChars[i--] = 0;
                }
                if (i < 0) {
                    now++;
                } else {
                    lastRandomChars[i]++;
                }
            } else {
                for (int i = 0; i < lastRandomChars.length; i++) {
                    lastRandomChars[i] = RANDOM.nextInt(PUSH_CHARS.length());
                }
            }
            lastPushTime = now;
            for (int i = 7; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (now % PUSH_CHARS.length()));
                now /= PUSH_CHARS.length();
            }
            for (int i = 0; i < lastRandomChars.length; i++) {
                key[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
            }
        }
        return child(new String(key));
    }

    /**
     * Stores value here (String, Boolean, a number, a List as children "0", "1", … or a Map),
     * replacing what was here; null removes it. The write is done when the Task is returned.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }
}
