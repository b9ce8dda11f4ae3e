/*
 * Robolectric tests of the per-party detail screen. The screen lists the matches a party has
 * entries in, and for a tapped match it shows that party's match bets and sessions with commission
 * and results. storeMatches seeds four matches, with their sessions and bets, through the content
 * provider before each test. open() starts the screen for a party name, and tap() and rows() read
 * the lists after laying them out at a fixed size. laidOut and rows have package access so
 * PartyActivityTest can use them.
 */
package com.melvaren.calculator.Activities;

import static com.melvaren.calculator.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartyExpandedActivityTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes alternating column names and values; an odd count indexes past the array and throws.
     * Returns the new row's id, parsed from the URI the provider returns.
     */
    private String insert(Uri uri, String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return String.valueOf(ContentUris.parseId(resolver.insert(uri, values)));
    }

    /**
     * Uses the same commission switch, "on" or "off", for both sessions and match bets, and leaves
     * the comment empty.
     */
    private String match(String name, String format, String comm) {
        return insert(CalculationsContentProvider.CONTENT_URI_MATCHES, "match_name", name, "comment", "",
                "match_format", format, "session_comm", comm, "matchbet_comm", comm);
    }

    /**
     * comm is the party's commission percent; the tests pass a negative value for a party that
     * gives.
     */
    private void session(String matchId, String party, String comm, String over, String target, String call,
                         String amount, String finalValue, String time) {
        insert(CalculationsContentProvider.CONTENT_URI_SESSIONS, "s_bet_call", call, "session_party", party,
                "session_comm_value", comm, "target_value", target, "session_amount", amount,
                "session_over", over, "session_time", time, "session_m_id", matchId, "final_value", finalValue);
    }

    /**
     * Places a bet of the given call on fav at odds. win is the winning team, left empty when none
     * is declared.
     */
    private void bet(String matchId, String party, String comm, String call, String amount, String fav,
                     String odds, String win, String time) {
        insert(CalculationsContentProvider.CONTENT_URI_MATCHBETS, "m_bet_call", call, "matchBet_amount", amount,
                "fav_team", fav, "odds", odds, "matchbet_party", party, "mb_comm_value", comm, "win_team", win,
                "matchbet_m_id", matchId, "matchbet_time", time);
    }

    /**
     * Ravi (takes 2%) has bets and sessions in India v/s Australia (commission on) and one bet in
     * Sri Lanka v/s Bangladesh (off); Mohan (gives 1.5%) plays England v/s Pakistan and one session
     * of India v/s Australia; A v/s B has bets with no party.
     */
    private String india;

    @Before
    public void storeMatches() {
        india = match("India v/s Australia", "ODI", "on");
        String england = match("England v/s Pakistan", "T20", "off");
        String lanka = match("Sri Lanka v/s Bangladesh", "T20", "off");
        String ab = match("A v/s B", "TEST", "off");
        session(india, "Ravi", "2.0", "10", "45", "YES", "500", "50 500", "2024-03-05 14:00:00");
        session(india, "Ravi", "2.0", "20", "90", "NOT", "200", "85 200", "2024-03-06 15:00:00");
        session(india, "Mohan", "-1.5", "10", "44", "YES", "1000", "50 1000", "2024-03-05 14:10:00");
        bet(india, "Ravi", "2.0", "BACK", "1000", "India", "0.80", "India", "2024-03-05 12:00:00");
        bet(india, "Ravi", "2.0", "LAY", "500", "India", "0.80", "India", "2024-03-05 12:30:00");
        bet(india, "Mohan", "-1.5", "BACK", "700", "Australia", "1.20", "India", "2024-03-05 12:40:00");
        session(england, "Mohan", "-1.5", "6", "40", "YES", "300", "", "2024-04-01 10:00:00");
        bet(england, "Mohan", "-1.5", "BACK", "300", "England", "0.90", "", "2024-04-01 10:30:00");
        bet(lanka, "Ravi", "2.0", "BACK", "300", "Sri Lanka", "1.50", "", "2024-05-02 09:00:00");
        session(ab, "", "0.0", "10", "50", "YES", "100", "", "2024-06-01 09:00:00");
        bet(ab, "", "0.0", "BACK", "100", "A", "0.50", "", "2024-06-01 09:30:00");
    }

    /**
     * Passes the party as "party_name" and runs settle before returning.
     */
    private static PartyExpandedActivity open(String party) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartyExpandedActivity.class);
        intent.putExtra("party_name", party);
        PartyExpandedActivity activity = Robolectric.buildActivity(PartyExpandedActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** The list's rows, laid out at a phone's size. */
    static RecyclerView laidOut(View parent, int id) {
        // findViewHolderForAdapterPosition finds only rows that have been laid out, so the list is
        // first measured and placed at exactly 720 by 1280 pixels.
        RecyclerView list = parent.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * Settles after the tap, so the match's panes are filled before any assertion.
     */
    private static void tap(PartyExpandedActivity activity, int position) {
        laidOut(activity.getWindow().getDecorView(), R.id.rvPartyExp).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of the given views of each row: fields joined by " ", rows ended by ";". */
    static String rows(View parent, int listId, int... ids) {
        // Walks every adapter position; for ids {name, comm} and two rows, it gives "n1 c1;n2
        // c2;". A row that does not fit in the laid-out height has no holder and throws.
        RecyclerView list = laidOut(parent, listId);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            for (int j = 0; j < ids.length; j++) {
                texts.append(text(list.findViewHolderForAdapterPosition(i).itemView, ids[j])).append(j == ids.length - 1 ? ";" : " ");
            }
        }
        return texts.toString();
    }

    @Test
    public void partyScreenListsOnlyThatPartysMatches() {
        int[] views = {R.id.tvTeamOne, R.id.tvTeamTwo, R.id.tvFormat, R.id.tvDate};
        // Each party sees only matches with its own entries, newest entry first: Ravi's Sri Lanka
        // bet of May 2 comes before India of March 5.
        assertEquals("Sri Lanka Bangladesh T20 May 02, 24;India Australia ODI Mar 05, 24;",
                rows(open("Ravi").getWindow().getDecorView(), R.id.rvPartyExp, views));
        assertEquals("England Pakistan T20 Apr 01, 24;India Australia ODI Mar 05, 24;",
                rows(open("Mohan").getWindow().getDecorView(), R.id.rvPartyExp, views));
        // A party with no entries gets the empty label, and the list is hidden.
        PartyExpandedActivity nobody = open("Kiran");
        assertEquals(View.VISIBLE, nobody.findViewById(R.id.tvNoPartyMatch).getVisibility());
        assertEquals(View.GONE, nobody.findViewById(R.id.rvPartyExp).getVisibility());
    }

    @Test
    public void tappedMatchShowsThisPartysBetsAndSessionsWithCommissionOn() {
        PartyExpandedActivity activity = open("Ravi");
        View root = activity.getWindow().getDecorView();
        // Position 1 is India v/s Australia, the older of Ravi's two matches.
        tap(activity, 1);

        assertEquals("Ravi: (India v/s Australia)", text(root, R.id.titleText));
        assertEquals(View.GONE, activity.findViewById(R.id.tvClickMatch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pagerParty).getVisibility());

        // Match bets: 2% of 1000 and of 500; BACK won 1000*0.80, LAY lost 500*0.80.
        assertEquals("Winner: India", text(root, R.id.tvWinnerDeclare));
        // The total is the bets result plus the commission taken: 400 + 30 = 430.
        assertEquals("Commission= 30.0", text(root, R.id.tvMBComm));
        assertEquals("Bets Result= 400.0", text(root, R.id.tvMBFinal));
        assertEquals("Total result= 430.0", text(root, R.id.tvMBTotal));
        String rs = activity.getString(R.string.Rs);
        // Rows are newest first, so the 12:30 LAY comes before the 12:00 BACK. Mohan's bet in the
        // same match is not listed.
        assertEquals("LAYED India @" + rs + "0.80 Commission 2.0% Take = 10.0 Amt= 500  Result= -400.0;"
                        + "BACKED India @" + rs + "0.80 Commission 2.0% Take = 20.0 Amt= 1000  Result= 800.0;",
                rows(root, R.id.rvMatchBetParty, R.id.tvMBBet, R.id.tvMBCommission, R.id.tvMBAmt));

        // Sessions: YES 45 ended at 50 wins 500, NOT 90 ended at 85 wins 200; 2% of each amount.
        assertEquals("Commission= 14.0", text(root, R.id.tvSessComm));
        // Results 500 + 200 = 700 and commission 10 + 4 = 14 make a total of 714. The March 6
        // session is listed first.
        assertEquals("This session's Result= 700.0", text(root, R.id.tvSessFinal));
        assertEquals("Total result= 714.0", text(root, R.id.tvSessTotal));
        assertEquals("90NOT " + rs + "200 = 200.0 Commission 2.0% Take = 4.0;45YES " + rs + "500 = 500.0 Commission 2.0% Take = 10.0;",
                rows(root, R.id.rvSessParty, R.id.tvSessBet, R.id.tvSessCommission));

        Spinner overs = activity.findViewById(R.id.spOvers);
        // There are three entries, with over 10 at index 1. Choosing it narrows every figure to
        // that over.
        assertEquals(3, overs.getAdapter().getCount());
        assertEquals("10", overs.getAdapter().getItem(1));
        overs.setSelection(1);
        settle();
        // Only YES 45 counts now: result 500, commission 10, total 510. The value it ended at is
        // shown.
        assertEquals("Session ended at: 50", text(root, R.id.tvSessionStands));
        assertEquals("Commission= 10.0", text(root, R.id.tvSessComm));
        assertEquals("This session's result= 500.0", text(root, R.id.tvSessFinal));
        assertEquals("Total result= 510.0", text(root, R.id.tvSessTotal));
        assertEquals("45YES " + rs + "500 = 500.0;", rows(root, R.id.rvSessParty, R.id.tvSessBet));

        // A newer session not yet settled leaves the settled ones' result in the totals.
        session(india, "Ravi", "2.0", "30", "60", "YES", "100", "", "2024-03-07 10:00:00");
        // Tapping the match again reloads it with the new session at over 30. Its result is
        // unknown, so 700 stays, but its 2% of 100 still counts: 700 + 14 + 2 = 716.
        tap(activity, 1);
        assertEquals("This session's Result= 700.0", text(root, R.id.tvSessFinal));
        assertEquals("Total result= 716.0", text(root, R.id.tvSessTotal));
    }

    @Test
    public void matchWithCommissionOffAndNoWinnerShowsNoFigures() {
        PartyExpandedActivity activity = open("Ravi");
        View root = activity.getWindow().getDecorView();
        // Position 0 is Sri Lanka v/s Bangladesh, which has commission off and no winner.
        tap(activity, 0);

        assertEquals("Ravi: (Sri Lanka v/s Bangladesh)", text(root, R.id.titleText));
        // Commission off shows commOFF and no winner shows noWinTeam, so nothing adds to the
        // total.
        assertEquals(activity.getString(R.string.commOFF), text(root, R.id.tvMBComm));
        assertEquals(activity.getString(R.string.noWinTeam), text(root, R.id.tvMBFinal));
        assertEquals("Total result= 0.0", text(root, R.id.tvMBTotal));
        assertEquals(View.GONE, activity.findViewById(R.id.tvWinnerDeclare).getVisibility());
        // The row keeps the party's 2.0% but shows NA for both the take and the result.
        assertEquals("Commission 2.0% Take = NA Amt= 300  Result= NA;",
                rows(root, R.id.rvMatchBetParty, R.id.tvMBCommission, R.id.tvMBAmt));

        // Ravi has no session in this match, so the empty label shows, commission reads 0 and the
        // overs spinner is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoSession).getVisibility());
        assertEquals("Commission = 0", text(root, R.id.tvSessComm));
        assertEquals("Total result= 0.0", text(root, R.id.tvSessTotal));
        assertFalse(activity.findViewById(R.id.spOvers).getVisibility() == View.VISIBLE);

        // Mohan's unsettled session of a match with commission off.
        PartyExpandedActivity mohan = open("Mohan");
        View mohanRoot = mohan.getWindow().getDecorView();
        // For Mohan, position 0 is England v/s Pakistan, his newer match.
        tap(mohan, 0);
        assertEquals("Mohan: (England v/s Pakistan)", text(mohanRoot, R.id.titleText));
        assertEquals(mohan.getString(R.string.commOFF), text(mohanRoot, R.id.tvSessComm));
        assertEquals(mohan.getString(R.string.noFinalSess), text(mohanRoot, R.id.tvSessFinal));
        assertEquals("Total result= 0.0", text(mohanRoot, R.id.tvSessTotal));
        // A negative percent is shown by its size with Give, so -1.5 reads 1.5% Give. With no
        // final value and commission off, both the amount result and the give read NA.
        assertEquals("40YES " + mohan.getString(R.string.Rs) + "300 = NA Commission 1.5% Give = NA;",
                rows(mohanRoot, R.id.rvSessParty, R.id.tvSessBet, R.id.tvSessCommission));
    }
}
