/*
 * Robolectric tests of the player-ratio screen and the per-opponent match list. Started without an
 * id, the screen opens a create dialog; rows pairing your player with the opponent's are then
 * added as batsman or bowler. The result, your value minus theirs times the run or wicket value,
 * is shown and written back to the stored match. Helpers query the provider directly to check what
 * was stored. Every activity is started through start(), so closeScreens can shut it down after
 * each test.
 */
package com.melvaren.calculator.Activities;

import static com.melvaren.calculator.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Model.PlayerMatchData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerRatioActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the controllers of every activity a test starts, in start order, for closeScreens.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Closing the screens stops their loaders, so no query is left running into the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            // Follows the normal lifecycle order of pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void newMatchIsSavedFromTheCreateDialogAndBlankFieldsAreRefused() {
        // A null id with a name and format opens the create dialog, with the name filling the team
        // fields as Team A and Team B.
        PlayerRatioActivity activity = start(PlayerRatioActivity.class,
                PlayerRatioActivity.makeIntent(app, null, "Team A v/s Team B", "ODI"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Team A", text(dialog, R.id.etTeam1));
        assertEquals("Team B", text(dialog, R.id.etTeam2));

        type(dialog, R.id.etRunValue, "10");
        // With the wicket value still empty, the save is refused, nothing is stored and the dialog
        // stays open.
        dialog.findViewById(R.id.tvSavePlayerMatch).performClick();
        assertEquals("Fill all details", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(CalculationsContentProvider.CONTENT_URI_PLAYER_MATCHES));
        assertTrue(dialog.isShowing());

        type(dialog, R.id.etWicketValue, "20");
        // Switches the format away from the ODI passed in.
        dialog.findViewById(R.id.labelT20Player).performClick();
        dialog.findViewById(R.id.tvSavePlayerMatch).performClick();
        // Runs the main looper so the work posted by the save finishes before the dialog and the
        // stored row are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        try (Cursor c = matchRow()) {
            assertEquals("Team A v/s Team B", col(c, "player_match_name"));
            assertEquals("T20", col(c, "player_match_format"));
            assertEquals("10", col(c, "run_value"));
            assertEquals("20", col(c, "wicket_value"));
            // A new match starts with result 0 and opponent OPPONENT.
            assertEquals("0", col(c, "player_result"));
            assertEquals("OPPONENT", col(c, "opponent"));
        }
        assertEquals("Result: 0", text(activity, R.id.tvPlayerRatioResult));
        assertEquals("1 Run = 10", text(activity, R.id.tvRunValue));
        assertEquals("1 Wicket = 20", text(activity, R.id.tvWicketValue));
    }

    @Test
    public void batsmanRowIsAddedEditedAndDeletedAndTheResultIsShownAndStored() {
        // newMatch sets run value 10 and wicket value 20.
        PlayerRatioActivity activity = newMatch();
        addRow(activity, R.id.tvAddBatsman, "45", "30");
        try (Cursor c = query(CalculationsContentProvider.CONTENT_URI_PLAYER_DETAILS)) {
            c.moveToFirst();
            assertEquals("Batsman", col(c, "player_type"));
            assertEquals("Kohli", col(c, "your_player_name"));
            assertEquals("45", col(c, "your_player_value"));
        }
        // (45 - 30) runs x 10
        assertResult(activity, "150");

        // Tapping the result shows, then hides, the split-up.
        activity.findViewById(R.id.rlResult).performClick();
        TextView splitUp = activity.findViewById(R.id.tvResultSplitUp);
        assertEquals(View.VISIBLE, splitUp.getVisibility());
        // Each side is multiplied by the run value: 45 x 10 = 450 for you and 30 x 10 = 300 for
        // the opponent, labelled by the stored opponent name.
        assertEquals("You: 450\nOPPONENT: 300", splitUp.getText().toString());
        activity.findViewById(R.id.rlResult).performClick();
        assertEquals(View.GONE, splitUp.getVisibility());

        // The edit dialog opens prefilled, while the row itself shows the value with its unit, 45
        // Run.
        Dialog edit = openRowEdit(activity);
        View row = ((RecyclerView) activity.findViewById(R.id.rvPlayerRatio)).getChildAt(0);
        assertEquals("45 Run", ((TextView) row.findViewById(R.id.tvYourPlayerValue)).getText().toString());
        assertEquals("45", text(edit, R.id.etPlayer1Value));
        type(edit, R.id.etPlayer1Value, "50");
        edit.findViewById(R.id.tvUpdatePlayerRow).performClick();
        ShadowLooper.idleMainLooper();
        // The updated row scores (50 - 30) x 10 = 200, which is shown and stored.
        assertResult(activity, "200");

        // Deleting the only row removes it from the provider, and the result falls back to 0.
        openRowEdit(activity).findViewById(R.id.tvDeletePlayerRow).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(CalculationsContentProvider.CONTENT_URI_PLAYER_DETAILS));
        assertResult(activity, "0");
    }

    @Test
    public void bowlerRowIsScoredByTheWicketValue() {
        PlayerRatioActivity activity = newMatch();
        addRow(activity, R.id.tvAddBowler, "3", "1");
        // (3 - 1) wickets x 20, not x the run value 10
        assertResult(activity, "40");
    }

    @Test
    public void runValueAndOpponentAreEdited() {
        PlayerRatioActivity activity = newMatch();
        addRow(activity, R.id.tvAddBatsman, "45", "30");

        activity.findViewById(R.id.ivPlayerMatchEdit).performClick();
        Dialog values = ShadowDialog.getLatestDialog();
        // The values dialog reuses the create layout with the team fields hidden.
        assertEquals(View.GONE, values.findViewById(R.id.etTeam1).getVisibility());
        type(values, R.id.etRunValue, "5");
        values.findViewById(R.id.tvUpdatePlayerMatch).performClick();
        ShadowLooper.idleMainLooper();
        try (Cursor c = matchRow()) {
            assertEquals("5", col(c, "run_value"));
        }
        assertEquals("1 Run = 5", text(activity, R.id.tvRunValue));
        // With the run value now 5, the same batsman row scores (45 - 30) x 5 = 75.
        assertResult(activity, "75");

        activity.findViewById(R.id.opponentLabel).performClick();
        Dialog blank = ShadowDialog.getLatestDialog();
        // A name made only of a space counts as blank, and the refusal leaves OPPONENT stored.
        type(blank, R.id.etOpponent, " ");
        blank.findViewById(R.id.tvSaveOpponent).performClick();
        assertEquals("Fill opponent name", ShadowToast.getTextOfLatestToast());
        try (Cursor c = matchRow()) {
            assertEquals("OPPONENT", col(c, "opponent"));
        }

        activity.findViewById(R.id.opponentLabel).performClick();
        Dialog opponent = ShadowDialog.getLatestDialog();
        type(opponent, R.id.etOpponent, "rahul");
        // The name is stored and shown in capitals, so rahul becomes RAHUL.
        opponent.findViewById(R.id.tvSaveOpponent).performClick();
        try (Cursor c = matchRow()) {
            assertEquals("RAHUL", col(c, "opponent"));
        }
        assertEquals("RAHUL", text(activity, R.id.opponentLabel));
    }

    @Test
    public void explainOpensTheTutorial() {
        PlayerRatioActivity activity = newMatch();
        activity.findViewById(R.id.ivPlayerRatioExplain).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void opponentListShowsItsMatchesNewestFirstAndReopensOne() {
        // Stores three matches, two of them against RAHUL. Only the newest has a detail row: Kohli
        // on 10 against Smith on 0, as a batsman.
        insertMatch("India v/s England", "RAHUL", "2026-01-05 10:00:00");
        String newest = insertMatch("India v/s Australia", "RAHUL", "2026-02-05 10:00:00");
        insertMatch("India v/s Pakistan", "AMIT", "2026-03-05 10:00:00");
        ContentValues row = new ContentValues();
        row.put("player_m_id", newest);
        row.put("your_player_name", "Kohli");
        row.put("opp_player_name", "Smith");
        row.put("your_player_value", "10");
        row.put("opp_player_value", "0");
        row.put("player_type", "Batsman");
        app.getContentResolver().insert(CalculationsContentProvider.CONTENT_URI_PLAYER_DETAILS, row);

        PlayerWiseMatchListActivity list = start(PlayerWiseMatchListActivity.class,
                PlayerWiseMatchListActivity.makeIntent(app, "RAHUL"));
        RecyclerView rv = list.findViewById(R.id.rvMatchListPlayerWise);
        // settle and a 50 millisecond idle of the main looper let the list load and bind its rows
        // before they are read.
        settle();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Only RAHUL's two matches are listed, newest first, so February's match comes before
        // January's.
        assertEquals(2, rv.getAdapter().getItemCount());
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("India v/s Australia", ((TextView) first.findViewById(R.id.tvPlayerName)).getText().toString());
        assertEquals("Feb 05, 2026", ((TextView) first.findViewById(R.id.tvPlayerDate)).getText().toString());

        first.performClick();
        // Tapping a row passes the match as a PlayerMatchData under "player_ratio_data", carrying
        // its stored id.
        Intent reopen = shadowOf(list).getNextStartedActivity();
        PlayerMatchData data = reopen.getParcelableExtra("player_ratio_data");
        assertEquals(newest, data.getId());
        PlayerRatioActivity match = start(PlayerRatioActivity.class, reopen);
        // With an id the screen opens no create dialog and shows the match name as its title.
        // Opening it replaces the stored result of 0 with 20.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("India v/s Australia", match.getSupportActionBar().getTitle().toString());
        // 10 runs x run value 2
        assertResult(match, "20");
    }

    /**
     * Creates a match through the create dialog with run value 10, wicket value 20 and the ODI
     * format left as passed in.
     */
    private PlayerRatioActivity newMatch() {
        PlayerRatioActivity activity = start(PlayerRatioActivity.class,
                PlayerRatioActivity.makeIntent(app, null, "Team A v/s Team B", "ODI"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.etRunValue, "10");
        type(dialog, R.id.etWicketValue, "20");
        dialog.findViewById(R.id.tvSavePlayerMatch).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Each row pairs Kohli on yours against Smith on theirs; which add button is tapped sets the
     * row type.
     */
    private void addRow(PlayerRatioActivity activity, int addButton, String yours, String theirs) {
        activity.findViewById(addButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.etPlayer1, "Kohli");
        type(dialog, R.id.etPlayer1Value, yours);
        type(dialog, R.id.etPlayer2, "Smith");
        type(dialog, R.id.etPlayer2Value, theirs);
        dialog.findViewById(R.id.tvSavePlayerRow).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for the list to bind its first row, because findViewHolderForAdapterPosition returns
     * null for an unbound one. Then it taps that row's edit icon and returns the dialog this
     * opens.
     */
    private Dialog openRowEdit(PlayerRatioActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.rvPlayerRatio);
        settle();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivEditPlayerDetail).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The result is shown on the screen and written back to the match row. */
    private void assertResult(PlayerRatioActivity activity, String result) {
        // Settles first so the recomputed result is on screen, then reads the stored result by the
        // activity's own match id.
        settle();
        assertEquals("Result: " + result, text(activity, R.id.tvPlayerRatioResult));
        try (Cursor c = app.getContentResolver().query(CalculationsContentProvider.CONTENT_URI_PLAYER_MATCHES,
                null, "player_match_id=?", new String[]{activity.playerMatchData.getId()}, null)) {
            c.moveToFirst();
            assertEquals(result, col(c, "player_result"));
        }
    }

    /**
     * Stores a match against opponent at time with run value 2 and wicket value 20, and returns
     * its id as text for comparison with PlayerMatchData.getId.
     */
    private String insertMatch(String name, String opponent, String time) {
        ContentValues values = new ContentValues();
        values.put("player_match_name", name);
        values.put("opponent", opponent);
        values.put("player_time", time);
        values.put("player_match_format", "ODI");
        values.put("run_value", "2");
        values.put("wicket_value", "20");
        values.put("player_result", "0");
        Uri uri = app.getContentResolver().insert(CalculationsContentProvider.CONTENT_URI_PLAYER_MATCHES, values);
        return String.valueOf(ContentUris.parseId(uri));
    }

    /**
     * Returns every row of uri, unfiltered and unsorted; the caller must close the cursor.
     */
    private Cursor query(Uri uri) {
        return app.getContentResolver().query(uri, null, null, null, null);
    }

    private int count(Uri uri) {
        try (Cursor c = query(uri)) {
            return c.getCount();
        }
    }

    /** The only stored match, moved to its row. */
    private Cursor matchRow() {
        // Fails unless exactly one match is stored. The cursor is left open for the caller's
        // try-with-resources.
        Cursor c = query(CalculationsContentProvider.CONTENT_URI_PLAYER_MATCHES);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    private static String col(Cursor c, String name) {
        // getColumnIndexOrThrow throws for a missing column instead of returning -1.
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    /**
     * The id must name an EditText in the dialog, or the cast throws.
     */
    private static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    /**
     * These overloads read a TextView from a dialog or from the activity; an id naming any other
     * view type throws on the cast.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(PlayerRatioActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
