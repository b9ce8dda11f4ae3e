/*
 * Tests CreateMatch under Robolectric, started with a card extra of "session" or "matchbet" and
 * added=false. Each test fills the cards through clicks, spinner selections and typed text, and
 * checks that missing fields or equal team names are refused. It then reads the rows written
 * through CalculationsContentProvider and the MatchExpanded intent that follows. The helpers idle
 * the main looper after each click or selection so posted work runs before the next assertion.
 */
package com.melvaren.calculator.Activities;

import static com.melvaren.calculator.database.CalculationsContentProvider.CONTENT_URI_MATCHBETS;
import static com.melvaren.calculator.database.CalculationsContentProvider.CONTENT_URI_PARTY;
import static com.melvaren.calculator.database.CalculationsContentProvider.CONTENT_URI_SESSIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvaren.calculator.Model.PartyData;
import com.melvaren.calculator.R;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** CreateMatch as the Sessions and Match Bets tabs start it (card, added=false). */
@RunWith(RobolectricTestRunner.class)
public class CreateMatchTest {

    @Before
    public void oneParty() {
        PartyData ravi = new PartyData();
        ravi.setName("Ravi");
        ravi.setPercent(2.5f);
        ravi.setType("give");
        Hawk.put("party_list", new ArrayList<>(Arrays.asList(ravi)));
    }

    private static CreateMatch start(String card) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateMatch.class)
                .putExtra("card", card).putExtra("added", false);
        return Robolectric.buildActivity(CreateMatch.class, intent).setup().get();
    }

    private static void type(CreateMatch create, int id, String text) {
        ((EditText) create.findViewById(id)).setText(text);
    }

    private static void click(CreateMatch create, int id) {
        create.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void select(CreateMatch create, int id, int position) {
        ((Spinner) create.findViewById(id)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /** Each row of uri as the values of the given columns, each followed by "|". */
    private static List<String> stored(Uri uri, String... columns) {
        List<String> out = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // Each row becomes its column values, each followed by '|', e.g. "7|45|500|"; a
                // null value appears as "null".
                for (String column : columns) row.append(c.getString(c.getColumnIndexOrThrow(column))).append('|');
                out.add(row.toString());
            }
        }
        return out;
    }

    private static void assertMatchExpandedOpened(CreateMatch create, String tab, String name, String format) {
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(MatchExpanded.class.getName(), next.getComponent().getClassName());
        // stored(...) already ends the id with "|", so the expected text reads like
        // "5|sessionIndia v/s AustraliaT20offoff" and must equal the extras joined in the same
        // order. Opening MatchExpanded also finishes CreateMatch.
        assertEquals(stored(CONTENT_URI_PARTY, "match_row_id").get(0) + tab + name + format + "offoff",
                next.getStringExtra("match_id") + "|" + next.getStringExtra("fragment") + next.getStringExtra("match_name")
                        + next.getStringExtra("match_format") + next.getStringExtra("match_sess_comm") + next.getStringExtra("match_mb_comm"));
        assertTrue(create.isFinishing());
    }

    @Test
    public void newMatchWithASessionIsStoredAndOpensOnTheSessionsTab() {
        CreateMatch create = start("session");
        type(create, R.id.edtTeam1, "Australia");
        // Names that differ only in case count as the same team, so the match card stays shown.
        type(create, R.id.edtTeam2, "australia");
        click(create, R.id.fabForward);
        assertEquals("Please enter 2 different team names", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, create.findViewById(R.id.matchConstraint).getVisibility());

        type(create, R.id.edtTeam2, "India");
        // labelVS swaps the two teams, as the stored name "India v/s Australia" shows.
        click(create, R.id.labelVS);
        // Overs picked for ODI are dropped when the format is switched on the match card.
        click(create, R.id.fabForward);
        select(create, R.id.spinnerOvers, 10);
        click(create, R.id.fabBackward);
        click(create, R.id.labelT20);
        type(create, R.id.edtComment, "final");
        click(create, R.id.fabForward);
        assertEquals(View.VISIBLE, create.findViewById(R.id.createSessionCard).getVisibility());
        // After the switch to T20, the overs spinner holds the t20Overs list.
        int overs = create.getResources().getStringArray(R.array.t20Overs).length;
        assertEquals(overs, ((Spinner) create.findViewById(R.id.spinnerOvers)).getCount());

        // Done with the session fields empty is refused and writes no match.
        click(create, R.id.fabDone);
        assertEquals("please fill the * marked fields", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored(CONTENT_URI_PARTY, "match_row_id").size());

        // "custom" swaps the list for a typed number of overs.
        select(create, R.id.spinnerOvers, overs - 1);
        assertEquals(View.VISIBLE, create.findViewById(R.id.edtOvers).getVisibility());
        // "07" is stored as over 7.
        type(create, R.id.edtOvers, "07");
        type(create, R.id.edtTarget, "45");
        type(create, R.id.edtAmount, "500");
        // labelNot makes the call "NOT". With Ravi's "give" party at 2.5 percent, the stored
        // commission value is -2.5.
        click(create, R.id.labelNot);
        select(create, R.id.spinnerParty, 1);
        click(create, R.id.fabDone);

        assertEquals(Arrays.asList("India v/s Australia|final|T20|off|off|"), stored(CONTENT_URI_PARTY,
                "match_name", "comment", "match_format", "session_comm", "matchbet_comm"));
        String matchId = stored(CONTENT_URI_PARTY, "match_row_id").get(0);
        assertEquals(Arrays.asList(matchId + "7|45|500|NOT|Ravi|-2.5|"), stored(CONTENT_URI_SESSIONS,
                "session_m_id", "session_over", "target_value", "session_amount", "s_bet_call", "session_party", "session_comm_value"));
        assertMatchExpandedOpened(create, "session", "India v/s Australia", "T20");
    }

    /** Odds are stored with a dot whatever the device's decimal separator. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void newMatchWithAMatchBetIsStoredAndOpensOnTheMatchBetsTab() {
        // The match-bet card appears after one forward click; the teams are left at Team A and
        // Team B.
        CreateMatch create = start("matchbet");
        click(create, R.id.fabForward);
        assertEquals(View.VISIBLE, create.findViewById(R.id.createMatchBetCard).getVisibility());

        type(create, R.id.edtPsMatchbet, "50");
        type(create, R.id.edtAmountMatchbet, "1000");
        // Without the Rs field the bet is refused and no row is written.
        click(create, R.id.fabDoneMatchbet);
        assertEquals("please fill the * marked fields", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored(CONTENT_URI_MATCHBETS, "odds").size());

        // spinnerFav position 2 is Team B. Rs 2 and Ps 50 are stored as odds "2.50" with a dot
        // even under the German locale, and labelNotMatchbet gives "LAY". With no party picked,
        // the party is empty, the commission is 0.0 and win_team is null.
        select(create, R.id.spinnerFav, 2);
        type(create, R.id.edtRsMatchbet, "2");
        click(create, R.id.labelNotMatchbet);
        click(create, R.id.fabDoneMatchbet);

        assertEquals(Arrays.asList("Team A v/s Team B|ODI|"), stored(CONTENT_URI_PARTY,
                "match_name", "match_format"));
        assertEquals(Arrays.asList("Team B|2.50|1000|LAY||0.0|null|"), stored(CONTENT_URI_MATCHBETS,
                "fav_team", "odds", "matchBet_amount", "m_bet_call", "matchbet_party", "mb_comm_value", "win_team"));
        assertMatchExpandedOpened(create, "matchbet", "Team A v/s Team B", "ODI");
    }
}
