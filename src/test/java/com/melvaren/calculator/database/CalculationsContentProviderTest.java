/*
 * Exercises the calculations content provider through a ContentResolver. Two matches are inserted,
 * plus a session and a match bet for the first one. The test then checks that each listing uri
 * returns only that match, that a session update reaches the stored row, and that deleting the
 * match also removes its sessions and bets.
 */
package com.melvaren.calculator.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculationsContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Arguments alternate key and value, so they must come in pairs; every value is stored as a
     * string, and the id is parsed from the new row's uri.
     */
    private long insert(Uri uri, String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return ContentUris.parseId(resolver.insert(uri, values));
    }

    /**
     * The cursor is closed by try-with-resources once its row count has been read.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void matchWithSessionAndBetIsListedUpdatedAndDeletedWithItsRows() {
        // The id is kept as a string because it is used later both as a selection argument and in
        // comparisons with string columns.
        String matchId = String.valueOf(insert(CalculationsContentProvider.CONTENT_URI_MATCHES,
                "match_name", "India v/s Australia", "match_format", "ODI", "session_comm", "off", "matchbet_comm", "off"));
        // This match has no session or bet, so neither listing below may return it.
        insert(CalculationsContentProvider.CONTENT_URI_MATCHES, "match_name", "A v/s B", "match_format", "T20");
        insert(CalculationsContentProvider.CONTENT_URI_SESSIONS, "session_m_id", matchId, "target_value", "45",
                "session_over", "6", "session_amount", "500", "s_bet_call", "YES", "session_time", "2026-12-17 10:00:00");
        insert(CalculationsContentProvider.CONTENT_URI_MATCHBETS, "matchbet_m_id", matchId, "fav_team", "India",
                "odds", "0.80", "matchBet_amount", "1000", "m_bet_call", "BACK", "matchbet_time", "2026-12-17 10:05:00");

        // Only the match that has a bet (matches) or a session (matches/<n>) is listed.
        try (Cursor bets = resolver.query(CalculationsContentProvider.CONTENT_URI_MATCHES, null, null, null, "matchbet_time DESC")) {
            assertEquals(1, bets.getCount());
            bets.moveToFirst();
            assertEquals("India v/s Australia", bets.getString(bets.getColumnIndex("match_name")));
            assertEquals("2026-12-17 10:05:00", bets.getString(bets.getColumnIndex("matchbet_time")));
        }
        Uri sessionMatches = ContentUris.withAppendedId(CalculationsContentProvider.CONTENT_URI_SESSION_MATCHES, 2);
        try (Cursor sessions = resolver.query(sessionMatches, null, null, null, "session_time DESC")) {
            assertEquals(1, sessions.getCount());
            sessions.moveToFirst();
            assertEquals(matchId, sessions.getString(sessions.getColumnIndex("match_row_id")));
        }

        ContentValues finalValue = new ContentValues();
        finalValue.put("final_value", "50 500");
        // Rows are matched by session_m_id; the match has one session, so exactly one row changes.
        assertEquals(1, resolver.update(CalculationsContentProvider.CONTENT_URI_SESSIONS, finalValue, "session_m_id=?", new String[]{matchId}));
        assertEquals(1, count(CalculationsContentProvider.CONTENT_URI_SESSIONS, "final_value=?", "50 500"));

        // Deleting by match_row_id must also remove the match's session and bet, as the two counts
        // after it check.
        assertEquals(1, resolver.delete(CalculationsContentProvider.CONTENT_URI_MATCHES, "match_row_id=?", new String[]{matchId}));
        assertEquals(0, count(CalculationsContentProvider.CONTENT_URI_SESSIONS, "session_m_id=?", matchId));
        assertEquals(0, count(CalculationsContentProvider.CONTENT_URI_MATCHBETS, "matchbet_m_id=?", matchId));
        // After the delete, the party uri still returns one row.
        assertEquals(1, count(CalculationsContentProvider.CONTENT_URI_PARTY, null));
    }
}
