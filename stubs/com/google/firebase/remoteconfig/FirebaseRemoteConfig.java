// Stand-in for Firebase Remote Config. No remote-config server can be reached here, so every
// fetch fails and the values are the defaults read from the app's XML resource.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Key/value settings with defaults from a {@code <defaultsMap>} XML resource. */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Reads each entry's key and value from the given XML resource. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value);
                        key = null;
                        value = "";
                    }
                    tag = null;
                }
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            return Tasks.forException(e);
        } finally {
            parser.close();
        }
        return Tasks.forResult(null);
    }

    /** The value for key, or "" when there is none. */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public Task<Void> fetch() {
        return Tasks.forException(new IOException("No remote-config server can be reached"));
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return fetch();
    }

    /** Nothing was fetched, so nothing changes. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }
}
