/*
 * Drives the MatchExpanded screen under Robolectric against real content-provider rows and checks
 * both what it shows and what it writes back. Small insert helpers build match, session and
 * match-bet rows in the form CreateMatch stores them, and `open` starts the screen with the same
 * extras the list adapter sends. Each test then acts through views, dialogs and a chained
 * CreateMatch activity, calling `settle` after each step. Finally it reads the stored columns back
 * through `stored`, so each assertion covers both the on-screen numbers and the database. A second
 * match is often inserted so that end-score changes can be shown to stay inside the opened match.
 */
package com.melvaren.calculator.Activities;

import static com.melvaren.calculator.database.CalculationsContentProvider.CONTENT_URI_MATCHBETS;
import static com.melvaren.calculator.database.CalculationsContentProvider.CONTENT_URI_MATCHES;
import static com.melvaren.calculator.database.CalculationsContentProvider.CONTENT_URI_PARTY;
import static com.melvaren.calculator.database.CalculationsContentProvider.CONTENT_URI_SESSIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.melvaren.calculator.Screens.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melvaren.calculator.Model.PartyData;
import com.melvaren.calculator.R;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** MatchExpanded started with the extras its callers send, on rows stored as CreateMatch writes them. */
@RunWith(RobolectricTestRunner.class)
public class MatchExpandedTest {

    /**
     * Every helper reads and writes through this one resolver, so rows inserted by the test are
     * the ones the activity queries.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * One timestamp is shared by every row a test inserts, so any ordering the screen shows cannot
     * come from differing times.
     */
    private final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

    /**
     * Arguments alternate column name and value; an odd count reads past the end of the array at
     * `i + 1` and throws. All values are stored as strings.
     */
    private String insert(Uri uri, String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) values.put(keysAndValues[i], keysAndValues[i + 1]);
        // The provider answers with the new row's URI, and its last path segment becomes the id
        // that later helpers and intent extras use.
        return String.valueOf(ContentUris.parseId(resolver.insert(uri, values)));
    }

    /**
     * Both commission flags start "off" in the stored row, so a switch shown as checked can only
     * come from the intent extra.
     */
    private String match(String name, String format) {
        return insert(CONTENT_URI_MATCHES, "match_name", name, "comment", "", "match_format", format,
                "session_comm", "off", "matchbet_comm", "off");
    }

    /**
     * The party is passed as "" when a row belongs to no one; the party-filter test needs real
     * names here.
     */
    private void session(String matchId, String over, String target, String amount, String call, String party) {
        insert(CONTENT_URI_SESSIONS, "session_m_id", matchId, "session_over", over, "target_value", target,
                "session_amount", amount, "s_bet_call", call, "session_party", party,
                "session_comm_value", "0.0", "session_time", now);
    }

    /**
     * The odds are given as the decimal text the screen multiplies by, for example "1.50" on 100
     * gives a gain of 150.
     */
    private void bet(String matchId, String fav, String odds, String amount, String call, String party) {
        insert(CONTENT_URI_MATCHBETS, "matchbet_m_id", matchId, "fav_team", fav, "odds", odds,
                "matchBet_amount", amount, "m_bet_call", call, "matchbet_party", party,
                "mb_comm_value", "0.0", "matchbet_time", now);
    }

    /** Another match's session in over 10 with its end score saved. */
    private String otherMatch() {
        // This session has no party or commission value but does have a saved end score, "45 50".
        // Tests compare against that value to show that saving or clearing scores in the opened
        // match leaves it unchanged.
        String b = match("Pakistan v/s England", "T20");
        insert(CONTENT_URI_SESSIONS, "session_m_id", b, "session_over", "10", "target_value", "40",
                "session_amount", "50", "s_bet_call", "YES", "session_time", now, "final_value", "45 50");
        return b;
    }

    /**
     * `String.valueOf` turns a NULL column into the text "null". Rows whose end score was never
     * written therefore read as "null", while rows the screen has cleared read as the stored empty
     * text. Rows come back in the provider's default order, which here matches insertion order.
     */
    private List<String> stored(Uri uri, String column, String keyColumn, String id) {
        List<String> out = new ArrayList<>();
        try (Cursor c = resolver.query(uri, null, keyColumn + "=?", new String[]{id}, null)) {
            while (c.moveToNext()) out.add(String.valueOf(c.getString(c.getColumnIndexOrThrow(column))));
        }
        return out;
    }

    private List<String> sessions(String matchId, String column) {
        return stored(CONTENT_URI_SESSIONS, column, "session_m_id", matchId);
    }

    /**
     * Reads the saved end score, stored as the score, a space, and the net at that score, for
     * example "55 300".
     */
    private List<String> finals(String matchId) {
        return sessions(matchId, "final_value");
    }

    private List<String> bets(String matchId, String column) {
        return stored(CONTENT_URI_MATCHBETS, column, "matchbet_m_id", matchId);
    }

    /**
     * Takes the first row the party URI returns for this match id, and throws if there is none.
     * Tests read the match-level result and commission columns this way.
     */
    private String matchColumn(String matchId, String column) {
        return stored(CONTENT_URI_PARTY, column, "match_row_id", matchId).get(0);
    }

    /** Started with the extras MatchListAdapter sends. */
    private static MatchExpanded open(String id, String name, String format, String tab, String sessComm) {
        // The "fragment" extra picks the opening tab; any value other than "session" is expected
        // to land on page 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchExpanded.class)
                .putExtra("match_id", id).putExtra("match_name", name).putExtra("match_format", format)
                .putExtra("match_mb_comm", "off").putExtra("match_sess_comm", sessComm).putExtra("fragment", tab);
        // `setup()` runs the activity through its create, start and resume steps before anything
        // is looked up.
        MatchExpanded screen = Robolectric.buildActivity(MatchExpanded.class, intent).setup().get();
        settle();
        // Guards every test against opening on the wrong tab: page 1 for sessions, page 0 for
        // match bets.
        assertEquals(tab.equals("session") ? 1 : 0, ((ViewPager) screen.findViewById(R.id.pagerMatch)).getCurrentItem());
        return screen;
    }

    private static String texts(View parent, int... ids) {
        StringBuilder out = new StringBuilder();
        // Texts are joined with one space between views. Gaps inside an expected string, as in "60
        // NOT   ₹200", therefore come from a single TextView.
        for (int id : ids) out.append(out.length() > 0 ? " " : "").append(((TextView) parent.findViewById(id)).getText());
        return out.toString();
    }

    private static View row(MatchExpanded screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // A RecyclerView only holds views for laid-out positions. Without this scroll,
        // `findViewHolderForAdapterPosition` could return null for a far row.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(MatchExpanded screen, int listId) {
        // Counts the adapter's items, not the laid-out views, so off-screen rows are included.
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Row i of the end-score table, bound through its adapter. */
    private static String score(MatchExpanded screen, int i) {
        RecyclerView table = screen.findViewById(R.id.scoreRecycler);
        // The table has a row per possible score (60 in the first test), so a holder of view type
        // 0 is made and bound by hand instead of scrolling to each row.
        RecyclerView.ViewHolder holder = table.getAdapter().createViewHolder(table, 0);
        table.getAdapter().bindViewHolder(holder, i);
        // Each row reads as the score, then the net at that score.
        return texts(holder.itemView, R.id.scoreTv, R.id.resultTv);
    }

    private static void select(MatchExpanded screen, int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        settle();
    }

    /**
     * `performClick` fires the view's listener directly, so a hidden or off-screen button can
     * still be used.
     */
    private static void click(MatchExpanded screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    private static void saveEndScore(MatchExpanded screen, String score) {
        ((EditText) screen.findViewById(R.id.etFinalValue)).setText(score);
        // The save icon reads whatever text is in the field; an empty field gives the "Enter this
        // session's end score" toast.
        click(screen, R.id.ivFinalValue);
    }

    /**
     * The delete fab is expected to open a confirm dialog, and `button` chooses which answer it
     * gets.
     */
    private static void answerDelete(MatchExpanded screen, int button) {
        click(screen, R.id.sessionFabDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /** Runs the CreateMatch the screen started (spinner positions or texts, then a button); hands back its result. */
    private static Intent runCreateMatch(MatchExpanded screen, Object... idsAndInputs) {
        // Picks up the CreateMatch intent the screen just started for a result, so this must
        // follow the click that starts it.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        CreateMatch create = Robolectric.buildActivity(CreateMatch.class, started.intent).setup().get();
        // All but the last argument are pairs of view id and input. A Spinner gets an Integer
        // position and any other view is cast to EditText and gets a String. The loop stops before
        // the last element, which is the button that submits.
        for (int i = 0; i < idsAndInputs.length - 1; i += 2) {
            View v = create.findViewById((Integer) idsAndInputs[i]);
            if (v instanceof Spinner) ((Spinner) v).setSelection((Integer) idsAndInputs[i + 1]);
            else ((EditText) v).setText((String) idsAndInputs[i + 1]);
            settle();
        }
        create.findViewById((Integer) idsAndInputs[idsAndInputs.length - 1]).performClick();
        // CreateMatch has to have finished itself, which shows the submit succeeded rather than
        // being rejected for bad input.
        assertTrue(create.isFinishing());
        // Hands CreateMatch's result code and data back to the screen, as the system would when
        // the child closes.
        shadowOf(screen).receiveResult(started.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        settle();
        // Returns the intent that started CreateMatch, not its result, so callers can check the
        // extras the screen sent.
        return started.intent;
    }

    @Test
    public void sessionsTabShowsTheNetPerEndScoreSavesItAndClearsItWhenTheOverChanges() {
        // The over-20 session is inserted first and the two over-10 sessions last; the screen
        // opens on the newest over, 10.
        String a = match("India v/s Australia", "ODI");
        String b = otherMatch();
        session(a, "20", "150", "300", "YES", "");
        session(a, "10", "50", "100", "YES", "");
        session(a, "10", "60", "200", "NOT", "");
        MatchExpanded screen = open(a, "India v/s Australia", "ODI", "session", "off");

        // The newest session's over is shown: YES 100 at 50 and NOT 200 at 60.
        assertEquals("10", ((Spinner) screen.findViewById(R.id.overSelection)).getSelectedItem());
        assertEquals(2, rows(screen, R.id.sessionsRowRecycler));
        // Row 0 is the newest session, the NOT at 60, so the list shows the latest rows first.
        assertEquals("60 NOT   ₹200", texts(row(screen, R.id.sessionsRowRecycler, 0), R.id.tvSessionBet));
        // Scores 25..84: below 50 the NOT wins and the YES loses, 50..59 both win, from 60 the NOT loses.
        assertEquals(60, rows(screen, R.id.scoreRecycler));
        // Row i is score 25 + i. At 49 the YES at 50 loses 100 and the NOT at 60 wins 200, a net
        // of 100. At 50 both win, 100 + 200 = 300. At 60 the NOT loses, 100 − 200 = −100.
        assertEquals("49 100", score(screen, 24));
        assertEquals("50 300", score(screen, 25));
        assertEquals("59 300", score(screen, 34));
        assertEquals("60 -100", score(screen, 35));

        click(screen, R.id.ivFinalValue);
        assertEquals("Enter this session's end score", ShadowToast.getTextOfLatestToast());
        saveEndScore(screen, "55");
        // The over-20 row was never given an end score and reads "null"; both over-10 rows get "55
        // 300".
        assertEquals(Arrays.asList("null", "55 300", "55 300"), finals(a));
        assertEquals("300", matchColumn(a, "result"));
        assertEquals("300 ₹", texts(screen.getWindow().getDecorView(), R.id.tvSessionResult));
        assertEquals(Arrays.asList("45 50"), finals(b));


        // Fab: a new session in over 10 (result 201) means its end score must be entered again.
        click(screen, R.id.sessionFab);
        // Over spinner position 2, target 55, amount 100. At 55 this new YES wins too, which is
        // why the next save gives 400 instead of 300.
        runCreateMatch(screen, R.id.spinnerOvers, 2, R.id.edtTarget, "55", R.id.edtAmount, "100", R.id.fabDone);
        assertEquals(Arrays.asList("150", "50", "60", "55"), sessions(a, "target_value"));
        // Adding a session empties the over's saved scores in this match only; match b's "45 50"
        // stays.
        assertEquals(Arrays.asList("null", "", "", ""), finals(a));
        assertEquals(Arrays.asList("45 50"), finals(b));
        saveEndScore(screen, "55");
        assertEquals(Arrays.asList("null", "55 400", "55 400", "55 400"), finals(a));

        // Row edit (result 101): the new amount is stored and the end score cleared again.
        row(screen, R.id.sessionsRowRecycler, 0).findViewById(R.id.ivSessionEdit).performClick();
        // Row 0 is now the new target-55 session, so only the fourth stored amount goes from 100
        // to 300.
        runCreateMatch(screen, R.id.edtAmount, "300", R.id.fabDone);
        assertEquals(Arrays.asList("300", "100", "200", "300"), sessions(a, "session_amount"));
        assertEquals(Arrays.asList("null", "", "", ""), finals(a));
        assertEquals(Arrays.asList("45 50"), finals(b));

        // Delete: cancel keeps every row and forgets the choice; continue deletes only the row
        // chosen next and clears the over's end score in this match.
        saveEndScore(screen, "55");
        // Long-clicking row 0 selects it. The cancelled dialog must drop that choice, or the later
        // delete would also remove target 55.
        row(screen, R.id.sessionsRowRecycler, 0).performLongClick();
        answerDelete(screen, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, finals(a).size());
        row(screen, R.id.sessionsRowRecycler, 1).performLongClick();
        // Row 1 is the target-60 session; only it goes, and the over's scores are emptied again.
        answerDelete(screen, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("150", "50", "55"), sessions(a, "target_value"));
        assertEquals(Arrays.asList("null", "", ""), finals(a));
        assertEquals(Arrays.asList("45 50"), finals(b));
        assertEquals(2, rows(screen, R.id.sessionsRowRecycler));

        Toolbar bar = screen.findViewById(R.id.matchExpandedToolbar);
        assertEquals("India v/s Australia", String.valueOf(bar.getTitle()));
        // The toolbar's only ImageButton child is taken as the navigation button, and clicking it
        // must finish the screen.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Selects row 0, scrolls to the last row and back up, taps row 0 (shown selected) and row 1. */
    private static String[] reselect(MatchExpanded screen, int listId, int textId) {
        // Long-clicking row 0 marks it selected before scrolling.
        row(screen, listId, 0).performLongClick();
        // Steps up from the last row three positions at a time, so row 0's view leaves the screen
        // and its holder can be reused for other rows.
        for (int i = rows(screen, listId) - 1; i > 1; i -= 3) row(screen, listId, i);
        View first = row(screen, listId, 0);
        // The row bound again at position 0 has to show the selection it had before scrolling.
        assertTrue(first.isSelected());
        // Tapping row 0 unselects it and tapping row 1 selects it, so only row 1 should be
        // deleted.
        first.performClick();
        View second = row(screen, listId, 1);
        second.performClick();
        return new String[]{texts(first, textId), texts(second, textId)};
    }

    @Test
    public void aSelectedRowScrolledAwayAndBackStaysSelectedAndOnlyTheShownSelectionIsDeleted() {
        String a = match("India v/s Australia", "ODI");
        // Twenty sessions and twenty bets give rows that cannot all be laid out at once, so
        // `reselect` really scrolls.
        for (int i = 100; i < 120; i++) {
            session(a, "10", String.valueOf(i), "100", "YES", "");
            // With odds 1.00 the India gain shown equals the stake, so the `team1amt` text can be
            // matched against the stored `matchBet_amount`.
            bet(a, "India", "1.00", String.valueOf(i), "BACK", "");
        }
        MatchExpanded screen = open(a, "India v/s Australia", "ODI", "session", "off");
        String[] sessionRows = reselect(screen, R.id.sessionsRowRecycler, R.id.tvSessionBet);
        answerDelete(screen, DialogInterface.BUTTON_POSITIVE);
        List<String> targets = sessions(a, "target_value");
        assertEquals(19, targets.size());
        // The session row text begins with its target, so the first word identifies which stored
        // row survived.
        assertTrue(targets.contains(sessionRows[0].split(" ")[0]));
        assertFalse(targets.contains(sessionRows[1].split(" ")[0]));

        String[] betRows = reselect(screen, R.id.matchBetRecycler, R.id.team1amt);
        // The match-bet delete fab is clicked with no dialog answer, unlike the session delete.
        click(screen, R.id.matchBetFabDelete);
        List<String> amounts = bets(a, "matchBet_amount");
        assertEquals(19, amounts.size());
        assertTrue(amounts.contains(betRows[0]));
        assertFalse(amounts.contains(betRows[1]));
    }

    @Test
    public void matchBetsTabShowsEachOutcomeAndStoresTheDeclaredWinnersTotal() {
        String a = match("India v/s Australia", "ODI");
        bet(a, "India", "1.50", "100", "BACK", "");
        bet(a, "Australia", "0.80", "200", "LAY", "");
        MatchExpanded screen = open(a, "India v/s Australia", "ODI", "matchbet", "off");
        View decor = screen.getWindow().getDecorView();

        // LAY Australia 200 @0.80: India +200, Australia -160. BACK India 100 @1.50: +150, -100.
        View lay = row(screen, R.id.matchBetRecycler, 0);
        // LAY Australia 200 at 0.80 gives India +200 and Australia −200 × 0.80 = −160.
        assertEquals("200 -160 LAYED Australia   @0.80₹", texts(lay, R.id.team1amt, R.id.team2amt, R.id.teamCall));
        assertEquals("150 -100", texts(row(screen, R.id.matchBetRecycler, 1), R.id.team1amt, R.id.team2amt));
        // The totals add both rows: India 200 + 150 = 350 and Australia −160 − 100 = −260.
        assertEquals("India 350 Australia -260", texts(decor, R.id.team1Label, R.id.team1Value, R.id.team2Label, R.id.team2Value));
        // No winner yet: nothing is marked and the stored result is 0.
        assertEquals(View.GONE, screen.findViewById(R.id.ivWinteam1).getVisibility());
        assertEquals("0", matchColumn(a, "result_matchbet"));
        assertEquals("", screen.getMatchWinner());

        // Winner spinner position 1 is India. Position 2 is Australia, and in a TEST match
        // position 3 is Draw.
        select(screen, R.id.spResultWin, 1);
        click(screen, R.id.ivSubmitWin);
        // Submitting the winner writes it into every bet row of the match.
        assertEquals(Arrays.asList("India", "India"), bets(a, "win_team"));
        // The stored result is the chosen side's total: 350 for India, then −260 for Australia.
        assertEquals("350", matchColumn(a, "result_matchbet"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivWinteam1).getVisibility());
        assertEquals("India", screen.getMatchWinner());

        select(screen, R.id.spResultWin, 2);
        click(screen, R.id.ivSubmitWin);
        assertEquals("-260", matchColumn(a, "result_matchbet"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivWinteam2).getVisibility());
    }

    @Test
    public void matchBetsAreAddedWithoutThePromptAsWinnerEditedAndDeleted() {
        String a = match("India v/s Australia", "ODI");
        bet(a, "India", "1.50", "100", "BACK", "");
        MatchExpanded screen = open(a, "India v/s Australia", "ODI", "matchbet", "off");
        View decor = screen.getWindow().getDecorView();

        click(screen, R.id.matchBetFab);
        // Spinner position 2 and a price of 90, which is stored as "0.90". The new BACK changes
        // India by −100 and Australia by +90, so 150/−100 becomes 50/−10.
        Intent add = runCreateMatch(screen, R.id.spinnerFav, 2, R.id.edtPsMatchbet, "90",
                R.id.edtAmountMatchbet, "100", R.id.fabDoneMatchbet);
        // The screen sends an empty winner extra, and the new row's `win_team` stays NULL.
        assertEquals("", add.getStringExtra("matchbet_win"));
        assertEquals(Arrays.asList("null", "null"), bets(a, "win_team"));
        assertEquals(Arrays.asList("1.50", "0.90"), bets(a, "odds"));
        assertEquals("50 -10", texts(decor, R.id.team1Value, R.id.team2Value));

        row(screen, R.id.matchBetRecycler, 0).findViewById(R.id.ivMatchbetEdit).performClick();
        // Row 0 is the newest bet. Doubling its stake gives India 150 − 200 = −50 and Australia
        // −100 + 180 = 80, while the stored odds stay unchanged.
        runCreateMatch(screen, R.id.edtAmountMatchbet, "200", R.id.fabDoneMatchbet);
        assertEquals(Arrays.asList("100", "200"), bets(a, "matchBet_amount"));
        assertEquals(Arrays.asList("1.50", "0.90"), bets(a, "odds"));
        assertEquals("-50 80", texts(decor, R.id.team1Value, R.id.team2Value));

        // Long-click selects row 0, and the fab then deletes it, leaving only the India BACK.
        row(screen, R.id.matchBetRecycler, 0).performLongClick();
        click(screen, R.id.matchBetFabDelete);
        assertEquals(Arrays.asList("India"), bets(a, "fav_team"));
        assertEquals("150 -100", texts(decor, R.id.team1Value, R.id.team2Value));
    }

    @Test
    public void testMatchCountsTheDrawAsAThirdOutcome() {
        String a = match("India v/s England", "TEST");
        // BACK Draw 100 at 2.00 loses 100 on either team and wins 200 on a draw.
        bet(a, "Draw", "2.00", "100", "BACK", "");
        // LAY India 100 at 1.00 loses 100 if India wins and gains 100 for England or a draw.
        bet(a, "India", "1.00", "100", "LAY", "");
        MatchExpanded screen = open(a, "India v/s England", "TEST", "matchbet", "off");

        assertEquals("-100 100 100", texts(row(screen, R.id.matchBetRecycler, 0), R.id.team1amt, R.id.team2amt, R.id.drawAmt));
        assertEquals("-100 -100 200", texts(row(screen, R.id.matchBetRecycler, 1), R.id.team1amt, R.id.team2amt, R.id.drawAmt));
        // Totals are India −100 − 100 = −200, England 100 − 100 = 0, and Draw 200 + 100 = 300.
        assertEquals("-200 0 Draw 300", texts(screen.getWindow().getDecorView(),
                R.id.team1Value, R.id.team2Value, R.id.drawLabel, R.id.drawValue));

        select(screen, R.id.spResultWin, 3);
        click(screen, R.id.ivSubmitWin);
        assertEquals("300", matchColumn(a, "result_matchbet"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivWinteamDraw).getVisibility());
        assertEquals("Draw", screen.getMatchWinner());
    }

    @Test
    public void partyFilterNarrowsBothTabsAndCommissionSwitchesAreStored() {
        PartyData ravi = new PartyData();
        ravi.setName("Ravi");
        // The party spinner is filled from this Hawk list, so position 1 is Ravi and position 0
        // shows every party.
        Hawk.put("party_list", new ArrayList<>(Arrays.asList(ravi)));
        String a = match("India v/s Australia", "ODI");
        bet(a, "India", "1.50", "100", "BACK", "");
        bet(a, "Australia", "0.80", "200", "LAY", "Ravi");
        session(a, "10", "50", "100", "YES", "Ravi");
        session(a, "10", "60", "200", "NOT", "");
        // "on" for session commission arrives only through the extra, while the stored row says
        // "off". The checked switch below therefore reflects the extra.
        MatchExpanded screen = open(a, "India v/s Australia", "ODI", "matchbet", "on");
        View decor = screen.getWindow().getDecorView();

        select(screen, R.id.spPartyFilter, 1);
        assertEquals(1, rows(screen, R.id.matchBetRecycler));
        // Only Ravi's LAY Australia 200 at 0.80 is left, which gives 200 and −160.
        assertEquals("200 -160", texts(decor, R.id.team1Value, R.id.team2Value));
        assertEquals(1, rows(screen, R.id.sessionsRowRecycler));

        select(screen, R.id.spPartyFilter, 0);
        assertEquals(2, rows(screen, R.id.matchBetRecycler));
        assertEquals(2, rows(screen, R.id.sessionsRowRecycler));
        assertEquals("350 -260", texts(decor, R.id.team1Value, R.id.team2Value));
        // Ravi's net at an end score past his table (25..74) is its end; under All Overs the
        // filter keeps that view's figure.
        saveEndScore(screen, "80");
        select(screen, R.id.spPartyFilter, 1);
        assertEquals("100 ₹", texts(decor, R.id.tvSessionResult));
        select(screen, R.id.overSelection, 0);
        select(screen, R.id.spPartyFilter, 0);
        select(screen, R.id.spPartyFilter, 1);
        assertEquals("-100 ₹", texts(decor, R.id.tvSessionResult));

        CompoundButton sessComm = screen.findViewById(R.id.switchSessComm);
        CompoundButton mbComm = screen.findViewById(R.id.switchMbComm);
        assertTrue(sessComm.isChecked());
        assertFalse(mbComm.isChecked());
        // Each switch click writes its new state into the match row at once; a second click writes
        // it back.
        mbComm.performClick();
        assertEquals("on", matchColumn(a, "matchbet_comm"));
        sessComm.performClick();
        assertEquals("off", matchColumn(a, "session_comm"));
        mbComm.performClick();
        assertEquals("off", matchColumn(a, "matchbet_comm"));
    }
}
