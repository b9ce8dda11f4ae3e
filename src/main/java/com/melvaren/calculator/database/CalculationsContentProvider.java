/*
 * Exposes the calculation tables through content URIs under one authority. A static UriMatcher
 * maps each URI to a numeric code, and each code maps to a table or a joined view. Query, insert,
 * delete and update all open the database through the DatabaseOpenHelper built in onCreate and run
 * the SQL chosen by that code. Writes announce the change on the URI they were called with, and
 * query registers its cursor on that URI. Id URIs such as matches/5 narrow a delete or update to
 * one row, and the party URIs are accepted only by query and getType.
 */
package com.melvaren.calculator.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class CalculationsContentProvider extends ContentProvider
{
    /**
     * Built in onCreate, which Android runs before any other call on the provider; the database
     * file is opened only at the first getWritableDatabase call.
     */
    private DatabaseOpenHelper dBHelper;

    /**
     * Forms the host part of every content URI below and of each pattern registered with the
     * matcher.
     */
    private static final String AUTHORITY = "com.melvaren.calculator.contentprovider";

    public static final Uri CONTENT_URI_MATCHES = Uri.parse("content://" + AUTHORITY + "/" + CalculationContract.Matches.TABLE_NAME);

    public static final Uri CONTENT_URI_SESSION_MATCHES = Uri.parse("content://" + AUTHORITY + "/" + CalculationContract.Matches.TABLE_NAME + "/#");

    public static final Uri CONTENT_URI_SESSIONS = Uri.parse("content://" + AUTHORITY + "/" + CalculationContract.Session.TABLE_NAME);

    /**
     * The path is matchbets, not the table name match_bet; the matcher and getType use the same
     * spelling.
     */
    public static final Uri CONTENT_URI_MATCHBETS = Uri.parse("content://" + AUTHORITY + "/matchbets");

    /**
     * The three party URIs read plain tables, with party_sessions adding a group-by, and every
     * write method rejects them.
     */
    public static final Uri CONTENT_URI_PARTY = Uri.parse("content://" + AUTHORITY + "/party");

    public static final Uri CONTENT_URI_PARTY_SESSIONS = Uri.parse("content://" + AUTHORITY + "/party_sessions");

    public static final Uri CONTENT_URI_PARTY_MATCHBETS = Uri.parse("content://" + AUTHORITY + "/party_matchbets");

    public static final Uri CONTENT_URI_PLAYER_MATCHES = Uri.parse("content://" + AUTHORITY + "/" + CalculationContract.PlayerMatches.TABLE_NAME);

    public static final Uri CONTENT_URI_PLAYER_DETAILS = Uri.parse("content://" + AUTHORITY + "/" + CalculationContract.PlayerDetails.TABLE_NAME);

    /**
     * Codes returned by uriMatcher.match; the PAST codes belong to paths ending in one number,
     * such as sessions/12.
     */
    private static final int ALL_MATCHES = 1;
    private static final int PAST_MATCHES = 2;
    private static final int ALL_SESSIONS = 3;
    private static final int PAST_SESSIONS = 4;
    private static final int ALL_MATCHBETS = 5;
    private static final int PAST_MATCHBETS = 6;
    private static final int PARTY_MATCHES = 7;
    private static final int PARTY_SESSIONS = 8;
    private static final int PARTY_MATCHBET = 9;
    private static final int PLAYER_MATCHES = 10;
    private static final int PLAYER_DETAILS = 11;

    private static final UriMatcher uriMatcher;

    static
    {
        // NO_MATCH makes any unregistered URI return -1 from match, which each switch sends to its
        // default branch and an IllegalArgumentException. The # wildcard accepts only digits, so
        // matches/abc matches nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, CalculationContract.Matches.TABLE_NAME, ALL_MATCHES);
        uriMatcher.addURI(AUTHORITY, CalculationContract.Matches.TABLE_NAME + "/#", PAST_MATCHES);
        uriMatcher.addURI(AUTHORITY, CalculationContract.Session.TABLE_NAME, ALL_SESSIONS);
        uriMatcher.addURI(AUTHORITY, CalculationContract.Session.TABLE_NAME + "/#", PAST_SESSIONS);
        uriMatcher.addURI(AUTHORITY, "matchbets", ALL_MATCHBETS);
        uriMatcher.addURI(AUTHORITY, "matchbets/#", PAST_MATCHBETS);
        uriMatcher.addURI(AUTHORITY, "party", PARTY_MATCHES);
        uriMatcher.addURI(AUTHORITY, "party_sessions", PARTY_SESSIONS);
        uriMatcher.addURI(AUTHORITY, "party_matchbets", PARTY_MATCHBET);
        uriMatcher.addURI(AUTHORITY, "player_matches", PLAYER_MATCHES);
        uriMatcher.addURI(AUTHORITY, "player_details", PLAYER_DETAILS);
    }

    public CalculationsContentProvider() {}

    @Override
    public boolean onCreate()
    {
        // getContext() is already set when onCreate runs, so the helper can be built here.
        dBHelper = new DatabaseOpenHelper(getContext());
        return true;
    }

    /**
     * Projection, selection, selection args and sort order pass straight to SQLiteQueryBuilder;
     * only PARTY_SESSIONS adds a group-by.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteDatabase database = dBHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String groupBy = null;

        switch(uriMatcher.match(uri))
        {
            case ALL_MATCHES:
            {
                // Joins each match to a subquery with one row per matchbet_m_id, aliased match_bet
                // by the name written right after its closing parenthesis. The inner join drops
                // matches with no match bet and returns one row for each match that has any, so a
                // match with three bets appears once. The ON clause needs no table prefix because
                // match_row_id exists only on the matches side and matchbet_m_id only in the
                // subquery.
                queryBuilder.setTables(CalculationContract.Matches.TABLE_NAME
                                        + " INNER JOIN (SELECT " + CalculationContract.MatchBet.MATCHBET_TIME
                                        + ", " + CalculationContract.MatchBet.MATCH_ID
                                        + " FROM " + CalculationContract.MatchBet.TABLE_NAME
                                        + " GROUP BY " + CalculationContract.MatchBet.MATCH_ID
                                        + " ORDER BY MAX(" + CalculationContract.MatchBet.MATCHBET_TIME + "))"
                                        + CalculationContract.MatchBet.TABLE_NAME
                                        + " ON " + CalculationContract.Matches.ID + " = "
                                        + CalculationContract.MatchBet.MATCH_ID);
                break;
            }
            case PAST_MATCHES:
            {
                // The same join built over sessions. The number in the URI does not enter the
                // query, so any narrowing to one match must come from the caller's selection, and
                // matches without a session are left out.
                queryBuilder.setTables(CalculationContract.Matches.TABLE_NAME
                                        + " INNER JOIN (SELECT " + CalculationContract.Session.SESSION_TIME
                                        + ", " + CalculationContract.Session.MATCH_ID
                                        + " FROM " + CalculationContract.Session.TABLE_NAME
                                        + " GROUP BY " + CalculationContract.Session.MATCH_ID
                                        + " ORDER BY MAX(" + CalculationContract.Session.SESSION_TIME + "))"
                                        + CalculationContract.Session.TABLE_NAME
                                        + " ON " + CalculationContract.Matches.ID + " = "
                                        + CalculationContract.Session.MATCH_ID);
                break;
            }
            case ALL_SESSIONS:
            {
                queryBuilder.setTables(CalculationContract.Session.TABLE_NAME);
                break;
            }
            case PARTY_SESSIONS:
            {
                // Grouped by session_m_id, so this returns one row per match.
                queryBuilder.setTables(CalculationContract.Session.TABLE_NAME);
                groupBy = CalculationContract.Session.MATCH_ID;
                break;
            }
            case ALL_MATCHBETS:
            {
                queryBuilder.setTables(CalculationContract.MatchBet.TABLE_NAME);
                break;
            }
            // Unlike PARTY_SESSIONS there is no grouping here, so each match_bet row comes back on
            // its own.
            case PARTY_MATCHBET:
            {
                queryBuilder.setTables(CalculationContract.MatchBet.TABLE_NAME);
                break;
            }
            case PARTY_MATCHES:
            {
                queryBuilder.setTables(CalculationContract.Matches.TABLE_NAME);
                break;
            }
            case PLAYER_MATCHES:
            {
                queryBuilder.setTables(CalculationContract.PlayerMatches.TABLE_NAME);
                break;
            }
            case PLAYER_DETAILS:
            {
                queryBuilder.setTables(CalculationContract.PlayerDetails.TABLE_NAME);
                break;
            }
            // sessions/# and matchbets/# are registered but have no case in query, so they reach
            // this exception along with unknown URIs.
            default:
            {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }
        // Having is passed as null; group-by is set only for PARTY_SESSIONS.
        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, groupBy, null, sortOrder);
        // Registers the cursor on the URI it was queried with and the paths below it, so
        // notifyChange on matches or matches/5 reaches a matches cursor. A change reported on
        // sessions or matchbets does not reach a cursor opened on matches or party_sessions.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        // Every code, the single-row PAST ones included, maps to a vnd.android.cursor.dir type, so
        // a one-row URI reports the same type as its collection; sessions, sessions/# and
        // party_sessions share one type.
        switch(uriMatcher.match(uri))
        {
            case ALL_MATCHES:
            case PAST_MATCHES:
            {
                return "vnd.android.cursor.dir/vnd.com.melvaren.calculator.contentprovider." + CalculationContract.Matches.TABLE_NAME;
            }
            case ALL_SESSIONS:
            case PAST_SESSIONS:
            case PARTY_SESSIONS:
            {
                return "vnd.android.cursor.dir/vnd.com.melvaren.calculator.contentprovider." + CalculationContract.Session.TABLE_NAME;
            }
            case ALL_MATCHBETS:
            case PAST_MATCHBETS:
            case PARTY_MATCHBET:
            {
                return "vnd.android.cursor.dir/vnd.com.melvaren.calculator.contentprovider.matchbets";
            }
            case PARTY_MATCHES:
            {
                return "vnd.android.cursor.dir/vnd.com.melvaren.calculator.contentprovider.party";
            }
            case PLAYER_MATCHES:
            {
                return "vnd.android.cursor.dir/vnd.com.melvaren.calculator.contentprovider.player_matches";
            }
            case PLAYER_DETAILS:
            {
                return "vnd.android.cursor.dir/vnd.com.melvaren.calculator.contentprovider.player_details";
            }
            default:
            {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase database = dBHelper.getWritableDatabase();
        long id;

        // Only the five collection URIs insert; id and party URIs throw. SQLiteDatabase.insert
        // returns -1 when no row is written, and that value is still appended, giving a URI such
        // as matches/-1, with the change announced all the same.
        switch(uriMatcher.match(uri))
        {
            case ALL_MATCHES:
            {
                id = database.insert(CalculationContract.Matches.TABLE_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // For matches, sessions and matchbets the returned URI, such as matchbets/8,
                // matches a PAST code that delete and update accept.
                return Uri.parse(CONTENT_URI_MATCHES + "/" + id);
            }
            case ALL_SESSIONS:
            {
                id = database.insert(CalculationContract.Session.TABLE_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.parse(CONTENT_URI_SESSIONS + "/" + id);
            }
            case ALL_MATCHBETS:
            {
                id = database.insert(CalculationContract.MatchBet.TABLE_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.parse(CONTENT_URI_MATCHBETS + "/" + id);
            }
            case PLAYER_MATCHES:
            {
                id = database.insert(CalculationContract.PlayerMatches.TABLE_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // No player_matches/# pattern is registered, so no method here accepts this
                // returned URI, and the same holds for player_details; change player rows through
                // the collection URI with a selection.
                return Uri.parse(CONTENT_URI_PLAYER_MATCHES + "/" + id);
            }
            case PLAYER_DETAILS:
            {
                id = database.insert(CalculationContract.PlayerDetails.TABLE_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.parse(CONTENT_URI_PLAYER_DETAILS + "/" + id);
            }
            default:
            {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase database = dBHelper.getWritableDatabase();
        String id;
        // Starts null, but every branch that does not throw sets it before the delete runs.
        String tableName = null;

        switch(uriMatcher.match(uri))
        {
            case ALL_MATCHES:
            {
                // With a null selection SQLiteDatabase.delete removes every row of the table.
                // Deleting matches also removes their sessions and match_bet rows through the
                // cascading foreign keys, but only this URI is notified.
                tableName = CalculationContract.Matches.TABLE_NAME;
                break;
            }
            case PAST_MATCHES:
            {
                // getPathSegments() for matches/5 is [matches, 5], so index 1 is the row id, and
                // the matcher has already ensured it is digits. With a caller selection of
                // result=? the clause becomes match_row_id=5 AND (result=?); the parentheses keep
                // an OR in the caller's text from bypassing the id test.
                id = uri.getPathSegments().get(1);
                selection = CalculationContract.Matches.ID + "=" + id +
                            (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                tableName = CalculationContract.Matches.TABLE_NAME;
                break;
            }
            case ALL_SESSIONS:
            {
                tableName = CalculationContract.Session.TABLE_NAME;
                break;
            }
            case PAST_SESSIONS:
            {
                id = uri.getPathSegments().get(1);
                selection = CalculationContract.Session.ID + "=" + id +
                            (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                tableName = CalculationContract.Session.TABLE_NAME;
                break;
            }
            case ALL_MATCHBETS:
            {
                tableName = CalculationContract.MatchBet.TABLE_NAME;
                break;
            }
            case PAST_MATCHBETS:
            {
                id = uri.getPathSegments().get(1);
                selection = CalculationContract.MatchBet.ID + "=" + id +
                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                tableName = CalculationContract.MatchBet.TABLE_NAME;
                break;
            }
            case PLAYER_MATCHES:
            {
                tableName = CalculationContract.PlayerMatches.TABLE_NAME;
                break;
            }
            case PLAYER_DETAILS:
            {
                tableName = CalculationContract.PlayerDetails.TABLE_NAME;
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }
        // Returns the row count from SQLite; notifyChange fires even when nothing matched.
        int count = database.delete(tableName, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Mirrors delete: the same URIs, the same id-plus-selection clause and the same exceptions. A
     * null selection updates every row of the table, and only the columns named in values change.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase database = dBHelper.getWritableDatabase();
        String id;
        String tableName = null;

        switch(uriMatcher.match(uri))
        {
            case ALL_MATCHES:
            {
                tableName = CalculationContract.Matches.TABLE_NAME;
                break;
            }
            case PAST_MATCHES:
            {
                // Same clause building as delete, so matches/5 with no selection gives
                // match_row_id=5.
                id = uri.getPathSegments().get(1);
                selection = CalculationContract.Matches.ID + "=" + id +
                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                tableName = CalculationContract.Matches.TABLE_NAME;
                break;
            }
            case ALL_SESSIONS:
            {
                tableName = CalculationContract.Session.TABLE_NAME;
                break;
            }
            case PAST_SESSIONS:
            {
                id = uri.getPathSegments().get(1);
                selection = CalculationContract.Session.ID + "=" + id +
                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                tableName = CalculationContract.Session.TABLE_NAME;
                break;
            }
            case ALL_MATCHBETS:
            {
                tableName = CalculationContract.MatchBet.TABLE_NAME;
                break;
            }
            case PAST_MATCHBETS:
            {
                id = uri.getPathSegments().get(1);
                selection = CalculationContract.MatchBet.ID + "=" + id +
                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                tableName = CalculationContract.MatchBet.TABLE_NAME;
                break;
            }
            case PLAYER_MATCHES:
            {
                tableName = CalculationContract.PlayerMatches.TABLE_NAME;
                break;
            }
            case PLAYER_DETAILS:
            {
                tableName = CalculationContract.PlayerDetails.TABLE_NAME;
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }
        // Notifies only the URI called, so cursors opened on joined or party URIs over the same
        // table are not told.
        int count = database.update(tableName, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
