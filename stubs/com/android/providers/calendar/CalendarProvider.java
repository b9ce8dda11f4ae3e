// Stand-in for the system Calendar provider (authority com.android.calendar), which is an Android
// host part and does not exist under Robolectric: keeps CalendarContract Calendars, Events and
// Reminders in SQLite. The host registers it; the app's manifest does not declare it.
package com.android.providers.calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

/** Calendars, Events and Reminders tables, read and written as the system provider does. */
public class CalendarProvider extends ContentProvider {
    private static final String[] TABLES = {"Calendars", "Events", "Reminders"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", 0);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", 1);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders", 2);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, name TEXT,"
                        + " calendar_displayName TEXT, visible INTEGER NOT NULL DEFAULT 1,"
                        + " calendar_color INTEGER)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " calendar_id INTEGER NOT NULL, title TEXT, description TEXT, dtstart INTEGER,"
                        + " dtend INTEGER, hasAlarm INTEGER NOT NULL DEFAULT 0, eventColor INTEGER,"
                        + " eventTimezone TEXT)");
                db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " event_id INTEGER NOT NULL, minutes INTEGER, method INTEGER NOT NULL DEFAULT 0)");
                // As in the system provider, deleting an event deletes its reminders.
                db.execSQL("CREATE TRIGGER events_cleanup_delete DELETE ON Events BEGIN"
                        + " DELETE FROM Reminders WHERE event_id = old._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table for uri; without the permission the system demands for it, a SecurityException. */
    private String table(Uri uri, String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: " + uri + " requires " + permission);
        }
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri, Manifest.permission.READ_CALENDAR);
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * The new row's uri, or null when the row could not be inserted (e.g. its _id is taken). As in
     * the system provider, only a sync adapter naming its account may insert a calendar.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri, Manifest.permission.WRITE_CALENDAR);
        if (table.equals("Calendars") && (!"true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))
                || values.getAsString(CalendarContract.Calendars.ACCOUNT_NAME) == null)) {
            throw new IllegalArgumentException("A calendar is inserted by a sync adapter, with its account");
        }
        long id = helper.getWritableDatabase().insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri, Manifest.permission.WRITE_CALENDAR);
        return helper.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    /** The app never updates calendar rows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Updates are not served");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
