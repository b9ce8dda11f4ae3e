/*
 * Names the SQLite database, its five tables and their columns as string constants, so the schema
 * builder, the upgrade steps and the content provider all spell them the same way. Each table has
 * its own id column name instead of the shared BaseColumns one. No column name is used in two
 * tables, so the provider's join queries can name columns without a table prefix. Renaming a value
 * here changes what new databases create, but databases that already exist keep the old column
 * names.
 */
package com.melvaren.calculator.database;

import android.provider.BaseColumns;

public class CalculationContract implements BaseColumns
{
    /**
     * Same value as the name DatabaseOpenHelper opens, though the helper passes its own copy of
     * the string rather than this one.
     */
    public static final String DATABASE_NAME = "Calculations";

    public CalculationContract() { }

    public static final class Matches //matches database
    {
        public static final String TABLE_NAME = "matches";
        /**
         * Auto-increment primary key of matches; sessions and match_bet rows point at it through
         * their own match id columns.
         */
        public static final String ID = "match_row_id";
        public static final String COMMENT = "comment";
        public static final String MATCH_NAME = "match_name";
        public static final String MATCH_FORMAT = "match_format";
        public static final String SESSION_COMM = "session_comm";
        public static final String MATCHBET_COMM = "matchbet_comm";
        public static final String RESULT = "result";
        public static final String RESULT_MATCHBET = "result_matchbet";
    }

    public static final class Session //sessions database
    {
        public static final String TABLE_NAME = "sessions";
        public static final String ID = "session_row_id";
        /**
         * Holds a matches row id, so deleting that match also deletes this session through ON
         * DELETE CASCADE.
         */
        public static final String MATCH_ID = "session_m_id"; //foreign key
        public static final String TARGET_VALUE = "target_value";
        public static final String FINAL_VALUE = "final_value";
        public static final String SESSION_OVER = "session_over";
        public static final String SESS_COMM_VALUE = "session_comm_value";
        public static final String SESSION_AMOUNT = "session_amount";
        public static final String SESSION_TIME = "session_time";
        public static final String BET_CALL = "s_bet_call";
        public static final String SESSION_PARTY = "session_party";
    }

    public static final class MatchBet //match-bet database
    {
        public static final String TABLE_NAME = "match_bet";
        public static final String ID = "matchbet_row_id";
        public static final String MATCH_ID = "matchbet_m_id"; //foreign key
        public static final String WIN_TEAM = "win_team";
        public static final String FAV_TEAM = "fav_team";
        public static final String ODDS = "odds";
        public static final String MATCHBET_AMOUNT = "matchBet_amount";
        public static final String MB_COMM_VALUE = "mb_comm_value";
        public static final String MATCHBET_TIME = "matchbet_time";
        public static final String MATCHBET_CALL = "m_bet_call";
        public static final String MATCHBET_PARTY = "matchbet_party";
    }

    public static final class PlayerMatches //player matches database
    {
        public static final String TABLE_NAME = "player_matches";
        public static final String ID = "player_match_id";
        public static final String MATCH_NAME = "player_match_name";
        public static final String OPPONENT = "opponent";
        public static final String TIME = "player_time";
        public static final String MATCH_FORMAT = "player_match_format";
        public static final String RUN_VALUE = "run_value";
        public static final String WICKET_VALUE = "wicket_value";
        public static final String RESULT = "player_result";
    }

    public static final class PlayerDetails //player details database
    {
        public static final String TABLE_NAME = "player_details";
        public static final String ID = "player_detail_id";
        /**
         * Unlike the session and match-bet match ids, no foreign key is declared for this column,
         * so deleting rows in another table leaves player_details rows in place.
         */
        public static final String MATCH_ID = "player_m_id";
        public static final String YOUR_NAME = "your_player_name";
        public static final String OPP_NAME = "opp_player_name";
        public static final String YOUR_VALUE = "your_player_value";
        public static final String OPP_VALUE = "opp_player_value";
        public static final String TYPE = "player_type";
    }

}
