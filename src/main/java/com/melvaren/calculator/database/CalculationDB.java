/*
 * Builds the SQL that creates the five tables and the ALTER statements that bring older databases
 * forward, then runs them from two static hooks that DatabaseOpenHelper calls. onCreate lays down
 * the whole current schema at once, while onUpgrade runs only the steps newer than the version
 * stored in the database file. Every column except the auto-increment ids is TEXT. The sessions
 * and match_bet tables reference matches with cascading deletes.
 */
package com.melvaren.calculator.database;

import android.database.sqlite.SQLiteDatabase;

public class CalculationDB
{
    /**
     * Local copies of the contract names, used to assemble the statements below; the CREATE
     * statements write the table names as literals that must equal these TABLE_NAME values.
     */
    private static final String MATCHES_TABLE_NAME = CalculationContract.Matches.TABLE_NAME;
    private static final String MATCHES_ROW_ID = CalculationContract.Matches.ID;
    private static final String MATCHES_ROW_MATCH_NAME = CalculationContract.Matches.MATCH_NAME;
    private static final String MATCHES_ROW_COMMENT = CalculationContract.Matches.COMMENT;
    private static final String MATCHES_ROW_MATCH_FORMAT = CalculationContract.Matches.MATCH_FORMAT;
    private static final String MATCHES_ROW_RESULT = CalculationContract.Matches.RESULT;
    private static final String MATCHES_MATCHBET_RESULT = CalculationContract.Matches.RESULT_MATCHBET;
    private static final String MATCHES_SESSION_COMM = CalculationContract.Matches.SESSION_COMM;
    private static final String MATCHES_MATCHBET_COMM = CalculationContract.Matches.MATCHBET_COMM;

    private static final String SESSION_TABLE_NAME = CalculationContract.Session.TABLE_NAME;
    private static final String SESSION_ROW_ID = CalculationContract.Session.ID;
    private static final String SESSION_MATCH_ID = CalculationContract.Session.MATCH_ID;
    private static final String SESSION_TARGET_VALUE = CalculationContract.Session.TARGET_VALUE;
    private static final String SESSION_FINAL_VALUE = CalculationContract.Session.FINAL_VALUE;
    private static final String SESSION_OVER = CalculationContract.Session.SESSION_OVER;
    private static final String SESSION_AMOUNT = CalculationContract.Session.SESSION_AMOUNT;
    private static final String SESSION_TIME = CalculationContract.Session.SESSION_TIME;
    private static final String SESSION_BET_CALL = CalculationContract.Session.BET_CALL;
    private static final String SESSION_PARTY = CalculationContract.Session.SESSION_PARTY;
    private static final String SESS_COMM_VALUE = CalculationContract.Session.SESS_COMM_VALUE;

    private static final String MATCHBET_TABLE_NAME = CalculationContract.MatchBet.TABLE_NAME;
    private static final String MATCHBET_ROW_ID = CalculationContract.MatchBet.ID;
    private static final String MATCHBET_MATCH_ID = CalculationContract.MatchBet.MATCH_ID;
    private static final String MATCHBET_WIN_TEAM = CalculationContract.MatchBet.WIN_TEAM;
    private static final String MATCHBET_FAV_TEAM = CalculationContract.MatchBet.FAV_TEAM;
    private static final String MATCHBET_ODDS = CalculationContract.MatchBet.ODDS;
    private static final String MATCHBET_AMOUNT = CalculationContract.MatchBet.MATCHBET_AMOUNT;
    private static final String MATCHBET_TIME = CalculationContract.MatchBet.MATCHBET_TIME;
    private static final String MB_COMM_VALUE = CalculationContract.MatchBet.MB_COMM_VALUE;
    private static final String MATCHBET_CALL = CalculationContract.MatchBet.MATCHBET_CALL;
    private static final String MATCHBET_PARTY = CalculationContract.MatchBet.MATCHBET_PARTY;

    private static final String PLAYER_MATCH_TABLE_NAME = CalculationContract.PlayerMatches.TABLE_NAME;
    private static final String PLAYER_MATCH_ID = CalculationContract.PlayerMatches.ID;
    private static final String PLAYER_MATCH_NAME = CalculationContract.PlayerMatches.MATCH_NAME;
    private static final String PLAYER_MATCH_OPPONENT = CalculationContract.PlayerMatches.OPPONENT;
    private static final String PLAYER_MATCH_TIME = CalculationContract.PlayerMatches.TIME;
    private static final String PLAYER_MATCH_FORMAT = CalculationContract.PlayerMatches.MATCH_FORMAT;
    private static final String PLAYER_MATCH_RUN_VALUE = CalculationContract.PlayerMatches.RUN_VALUE;
    private static final String PLAYER_MATCH_WICKET_VALUE = CalculationContract.PlayerMatches.WICKET_VALUE;
    private static final String PLAYER_MATCH_RESULT = CalculationContract.PlayerMatches.RESULT;

    private static final String PLAYER_DETAILS_TABLE_NAME = CalculationContract.PlayerDetails.TABLE_NAME;
    private static final String PLAYER_DETAILS_ID = CalculationContract.PlayerDetails.ID;
    private static final String PLAYER_DETAILS_MATCH_ID = CalculationContract.PlayerDetails.MATCH_ID;
    private static final String PLAYER_DETAILS_YOUR_NAME = CalculationContract.PlayerDetails.YOUR_NAME;
    private static final String PLAYER_DETAILS_OPP_NAME = CalculationContract.PlayerDetails.OPP_NAME;
    private static final String PLAYER_DETAILS_TYPE = CalculationContract.PlayerDetails.TYPE;
    private static final String PLAYER_DETAILS_YOUR_VALUE = CalculationContract.PlayerDetails.YOUR_VALUE;
    private static final String PLAYER_DETAILS_OPP_VALUE = CalculationContract.PlayerDetails.OPP_VALUE;

    /**
     * The added columns are declared TEXT, as in the CREATE statements, so upgraded databases keep
     * numeric-looking values as text like freshly created tables do.
     */
    private static final String DATABASE_ALTER_MATCHES_RESULT = "ALTER TABLE " + MATCHES_TABLE_NAME + " ADD COLUMN "
            + MATCHES_MATCHBET_RESULT + " TEXT;";

    /**
     * SQLite's ADD COLUMN takes one column per statement, so each added column gets its own
     * string.
     */
    private static final String DATABASE_ALTER_SESSION_PARTY = "ALTER TABLE " + SESSION_TABLE_NAME + " ADD COLUMN "
            + SESSION_PARTY + " TEXT;";

    private static final String DATABASE_ALTER_SESS_COMM_VALUE = "ALTER TABLE " + SESSION_TABLE_NAME + " ADD COLUMN "
            + SESS_COMM_VALUE + " TEXT;";

    private static final String DATABASE_ALTER_MATCHBET_PARTY = "ALTER TABLE " + MATCHBET_TABLE_NAME + " ADD COLUMN "
            + MATCHBET_PARTY + " TEXT;";

    private static final String DATABASE_ALTER_MB_COMM_VALUE = "ALTER TABLE " + MATCHBET_TABLE_NAME + " ADD COLUMN "
            + MB_COMM_VALUE + " TEXT;";

    private static final String DATABASE_ALTER_MATCHES_SESSCOMM = "ALTER TABLE " + MATCHES_TABLE_NAME + " ADD COLUMN "
            + MATCHES_SESSION_COMM + " TEXT;";

    private static final String DATABASE_ALTER_MATCHES_MATCHBETCOMM = "ALTER TABLE " + MATCHES_TABLE_NAME + " ADD COLUMN "
            + MATCHES_MATCHBET_COMM + " TEXT;";

    /**
     * match_row_id is the parent key named by the sessions and match_bet foreign keys;
     * AUTOINCREMENT keeps SQLite from handing a deleted match's id to a new row.
     */
    private static final String MATCHES_TABLE_CREATE =
            "CREATE TABLE matches (" +
                    MATCHES_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    MATCHES_ROW_MATCH_NAME + " TEXT, " +
                    MATCHES_ROW_COMMENT + " TEXT, " +
                    MATCHES_ROW_MATCH_FORMAT + " TEXT, " +
                    MATCHES_SESSION_COMM + " TEXT, " +
                    MATCHES_MATCHBET_COMM + " TEXT, " +
                    MATCHES_ROW_RESULT + " TEXT, " +
                    MATCHES_MATCHBET_RESULT + " TEXT)";

    /**
     * session_m_id is declared TEXT even though it holds a matches id. The table-level FOREIGN KEY
     * clause deletes a match's sessions along with the match, but only while foreign keys are
     * switched on, which DatabaseOpenHelper.onConfigure does for each connection.
     */
    private static final String SESSIONS_TABLE_CREATE =
            "CREATE TABLE sessions (" +
                    SESSION_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    SESSION_MATCH_ID + " TEXT, " +
                    SESSION_TARGET_VALUE + " TEXT, " +
                    SESSION_FINAL_VALUE + " TEXT, " +
                    SESSION_OVER + " TEXT, " +
                    SESSION_AMOUNT + " TEXT, " +
                    SESSION_TIME + " TEXT, " +
                    SESSION_BET_CALL + " TEXT, " +
                    SESSION_PARTY + " TEXT, " +
                    SESS_COMM_VALUE + " TEXT, " +
                    "FOREIGN KEY(" + CalculationDB.SESSION_MATCH_ID + ") REFERENCES " + CalculationDB.MATCHES_TABLE_NAME + "(" + CalculationDB.MATCHES_ROW_ID + ") ON DELETE CASCADE "
                    + ")";

    /**
     * Same shape as sessions: the trailing FOREIGN KEY clause ties matchbet_m_id to matches with
     * ON DELETE CASCADE, so removing a match also removes the match_bet rows that refer to it.
     */
    private static final String MATCHBET_TABLE_CREATE =
            "CREATE TABLE match_bet (" +
                    MATCHBET_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    MATCHBET_MATCH_ID + " TEXT, " +
                    MATCHBET_FAV_TEAM + " TEXT, " +
                    MATCHBET_WIN_TEAM + " TEXT, " +
                    MATCHBET_ODDS + " TEXT, " +
                    MATCHBET_AMOUNT + " TEXT, " +
                    MATCHBET_TIME + " TEXT, " +
                    MATCHBET_CALL + " TEXT, " +
                    MATCHBET_PARTY + " TEXT, " +
                    MB_COMM_VALUE + " TEXT, " +
                    "FOREIGN KEY(" + CalculationDB.MATCHBET_MATCH_ID + ") REFERENCES " + CalculationDB.MATCHES_TABLE_NAME + "(" + CalculationDB.MATCHES_ROW_ID + ") ON DELETE CASCADE "
                    + ")";

    /**
     * Added at version 4; no foreign key points at this table, and player_details keeps its match
     * id as a plain TEXT column.
     */
    private static final String PLAYER_MATCHES_TABLE_CREATE =
            "CREATE TABLE player_matches (" +
                    PLAYER_MATCH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    PLAYER_MATCH_NAME + " TEXT, " +
                    PLAYER_MATCH_OPPONENT + " TEXT, " +
                    PLAYER_MATCH_FORMAT + " TEXT, " +
                    PLAYER_MATCH_TIME + " TEXT, " +
                    PLAYER_MATCH_RUN_VALUE + " TEXT, " +
                    PLAYER_MATCH_WICKET_VALUE + " TEXT, " +
                    PLAYER_MATCH_RESULT + " TEXT)";

    private static final String PLAYER_DETAILS_TABLE_CREATE =
            "CREATE TABLE player_details (" +
                    PLAYER_DETAILS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    PLAYER_DETAILS_MATCH_ID + " TEXT, " +
                    PLAYER_DETAILS_YOUR_NAME + " TEXT, " +
                    PLAYER_DETAILS_OPP_NAME + " TEXT, " +
                    PLAYER_DETAILS_YOUR_VALUE + " TEXT, " +
                    PLAYER_DETAILS_OPP_VALUE + " TEXT, " +
                    PLAYER_DETAILS_TYPE + " TEXT)";

    /**
     * DatabaseOpenHelper calls this when the database is first created, so it writes the current
     * schema directly and no ALTER step runs; matches is created before the two tables that
     * reference it.
     */
    public static void onCreate(SQLiteDatabase db)
    {
        db.execSQL(MATCHES_TABLE_CREATE);
        db.execSQL(SESSIONS_TABLE_CREATE);
        db.execSQL(MATCHBET_TABLE_CREATE);
        db.execSQL(PLAYER_MATCHES_TABLE_CREATE);
        db.execSQL(PLAYER_DETAILS_TABLE_CREATE);
    }

    /**
     * Each block runs when the stored version is older than that block's version. The blocks are
     * separate ifs rather than else-ifs, so an old database climbs every step in order. From
     * version 1 all three blocks run, from 2 the last two run, and from 3 only the player tables
     * are created. A version 5 change needs a new if(oldVersion < 5) block here and a raised
     * DATABASE_VERSION in DatabaseOpenHelper.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(oldVersion < 2)
        {
            // Rows written before this step hold NULL in result_matchbet, as they do in every
            // column added by ALTER.
            db.execSQL(DATABASE_ALTER_MATCHES_RESULT);
        }
        if(oldVersion < 3)
        {
            // ADD COLUMN appends each column at the end of its table, so an upgraded table orders
            // its columns differently from a freshly created one; read columns by name, not by
            // position.
            db.execSQL(DATABASE_ALTER_SESSION_PARTY);
            db.execSQL(DATABASE_ALTER_SESS_COMM_VALUE);
            db.execSQL(DATABASE_ALTER_MATCHBET_PARTY);
            db.execSQL(DATABASE_ALTER_MB_COMM_VALUE);
            db.execSQL(DATABASE_ALTER_MATCHES_SESSCOMM);
            db.execSQL(DATABASE_ALTER_MATCHES_MATCHBETCOMM);
        }
        if(oldVersion < 4)
        {
            // Reuses the same CREATE strings as onCreate, so upgraded and fresh databases get
            // identical player tables.
            db.execSQL(PLAYER_MATCHES_TABLE_CREATE);
            db.execSQL(PLAYER_DETAILS_TABLE_CREATE);
        }
    }

}
