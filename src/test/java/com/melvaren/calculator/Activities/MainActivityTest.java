/*
 * Drives MainActivity under Robolectric through: launch, the toolbar menu panel, and the bottom
 * navigation over the schedule, match-bet, session and player-ratio tabs. It also covers selection
 * and deletion in the lists, the filter dialog, the remote-config schedule with its analysis
 * screen, recreation, and the notification launch actions. Rows are seeded straight through
 * CalculationsContentProvider before the activity starts, and results are read back the same way
 * or from the views. Each start records its controller so the @After method can tear the activity
 * down. Helpers idle the main looper or call Screens.settle so posted work finishes before
 * assertions.
 */
package com.melvaren.calculator.Activities;

import static com.melvaren.calculator.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melvaren.calculator.Model.PlayerMatchData;
import com.melvaren.calculator.Model.UpcomingData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.Screens;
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

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The test application; its content resolver reads and writes the provider's tables.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last MainActivity controller started, torn down by close; null when a test builds none.
     */
    private ActivityController<?> controller;

    @After
    public void close() {
        // Skipped when no activity was started.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controller = main;
        // The schedule's remote-config fetch is posted 100 ms after start.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Screens.settle then lets the started tabs finish their pending work.
        settle();
        return main.get();
    }

    private MainActivity start() {
        return start(new Intent(app, MainActivity.class));
    }

    /**
     * Clicks the bottom navigation item by id and settles so the tab's fragment is shown.
     */
    private static void tab(MainActivity activity, int item) {
        activity.findViewById(item).performClick();
        settle();
    }

    private String insertMatch(String name, String format, String result, String resultMatchBet, String time, boolean bet) {
        // The match row goes to CONTENT_URI_MATCHES, and its new id is parsed from the returned
        // uri. One bet row then follows in the match-bet or session table, keyed by that id.
        ContentValues match = new ContentValues();
        match.put("match_name", name);
        match.put("match_format", format);
        match.put("comment", "");
        match.put("session_comm", "off");
        match.put("matchbet_comm", "off");
        match.put("result", result);
        match.put("result_matchbet", resultMatchBet);
        String id = String.valueOf(ContentUris.parseId(app.getContentResolver().insert(CalculationsContentProvider.CONTENT_URI_MATCHES, match)));
        ContentValues row = new ContentValues();
        if (bet) {
            row.put("matchbet_m_id", id);
            // The favourite is the team before " v/s ", so "India v/s Australia" gives "India".
            row.put("fav_team", name.split(" v/s ")[0]);
            row.put("odds", "0.80");
            row.put("matchBet_amount", 100);
            row.put("m_bet_call", "BACK");
            // This time stamp is what the lists order and date their rows by.
            row.put("matchbet_time", time);
            app.getContentResolver().insert(CalculationsContentProvider.CONTENT_URI_MATCHBETS, row);
        } else {
            row.put("session_m_id", id);
            row.put("target_value", 45);
            row.put("session_amount", 100);
            row.put("session_over", "6");
            row.put("s_bet_call", "YES");
            row.put("session_time", time);
            app.getContentResolver().insert(CalculationsContentProvider.CONTENT_URI_SESSIONS, row);
        }
        return id;
    }

    private String insertPlayerMatch(String name, String opponent, String result, String time) {
        ContentValues values = new ContentValues();
        values.put("player_match_name", name);
        values.put("opponent", opponent);
        values.put("player_match_format", "ODI");
        values.put("player_time", time);
        values.put("run_value", "1");
        values.put("wicket_value", "20");
        values.put("player_result", result);
        // Returns the new player match id parsed from the inserted uri.
        return String.valueOf(ContentUris.parseId(app.getContentResolver().insert(CalculationsContentProvider.CONTENT_URI_PLAYER_MATCHES, values)));
    }

    private int count(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static View row(RecyclerView list, int position) {
        // 50 ms of looper time lets pending layout bind the row. For a position that is not laid
        // out the holder is null and this throws.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent next(MainActivity activity) {
        // Pops the next started intent, so each call sees a new one; null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsScheduleAndTheToolbarOpensAndClosesTheMenu() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launcher intent names MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = start(launch);

        BottomNavigationView nav = activity.findViewById(R.id.bottom_main_navigation);
        assertEquals(R.id.action_schedule, nav.getSelectedItemId());
        assertEquals(4, nav.getMenu().size());
        // With no schedule data, the schedule tab shows noTourData, neither past-list view is
        // shown, the filter is hidden and the ad container holds one view.
        assertTrue(activity.findViewById(R.id.noTourData).isShown());
        assertFalse(activity.findViewById(R.id.pastRecycler).isShown() || activity.findViewById(R.id.tvNoPastData).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.filterImage).getVisibility());
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.llAdViewMain)).getChildCount());

        View panel = activity.findViewById(R.id.mainConst);
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.main_toolbar).performClick();
        // 600 ms covers the panel's animation. Once the panel is open, guideline glMain0 sits at
        // 0.88, glMain10 at 1.0, and the toolbar icon becomes ic_grid.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0.88f, ((ConstraintLayout.LayoutParams) activity.findViewById(R.id.glMain0).getLayoutParams()).guidePercent, 0.001f);
        assertEquals(1.0f, ((ConstraintLayout.LayoutParams) activity.findViewById(R.id.glMain10).getLayoutParams()).guidePercent, 0.001f);
        assertEquals(R.drawable.ic_grid, shadowOf(((ImageView) activity.findViewById(R.id.toolbarImage)).getDrawable()).getCreatedFromResId());

        // Back closes the panel first.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        // Once closed, glMain0 returns to 0.03 and the icon to ic_menu_toolbar, and the activity
        // keeps running.
        assertEquals(0.03f, ((ConstraintLayout.LayoutParams) activity.findViewById(R.id.glMain0).getLayoutParams()).guidePercent, 0.001f);
        assertEquals(R.drawable.ic_menu_toolbar, shadowOf(((ImageView) activity.findViewById(R.id.toolbarImage)).getDrawable()).getCreatedFromResId());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        MainActivity activity = start();
        // Index-matched with screens: each entry's click must start the class at the same index.
        int[] entries = {R.id.calcLayout, R.id.infoLayout, R.id.newsLayout, R.id.pollLayout, R.id.tutorialLayout,
                R.id.partyLayout, R.id.remindLayout, R.id.chatLayout, R.id.tipLayout};
        Class<?>[] screens = {Calculator.class, InfoActivity.class, NewsActivity.class, PollActivity.class, TutorialActivity.class,
                PartyActivity.class, BookActivity.class, ChatListActivity.class, TipActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(activity).getComponent().getClassName());
        }
        activity.findViewById(R.id.tipLayout).performClick();
        // The tip entry marks its intent with tip_type "firebase".
        assertEquals("firebase", next(activity).getStringExtra("tip_type"));

        activity.findViewById(R.id.shareLayout).performClick();
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser whose wrapped intent carries the shareMsg text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.shareMsg), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.woc_layout).performClick();
        assertEquals("market://details?id=com.msquarenine.whatsoncards", next(activity).getDataString());
    }

    @Test
    public void bottomNavigationSwitchesTabsAndBackReturnsToScheduleThenLeaves() {
        MainActivity activity = start();
        View filter = activity.findViewById(R.id.filterImage);
        // Index-matched with lists: each empty tab shows its own no-data view and shows the filter
        // icon.
        int[] tabs = {R.id.action_matchbet, R.id.action_session, R.id.action_player};
        int[] lists = {R.id.tvNoPastData, R.id.tvNoPresentData, R.id.tvNoPlayerRatioData};
        for (int i = 0; i < tabs.length; i++) {
            tab(activity, tabs[i]);
            assertTrue(activity.findViewById(lists[i]).isShown());
            assertEquals(View.VISIBLE, filter.getVisibility());
        }
        // Back from another tab returns to the schedule and hides the filter instead of finishing;
        // a second Back on the schedule finishes the activity.
        activity.onBackPressed();
        settle();
        BottomNavigationView nav = activity.findViewById(R.id.bottom_main_navigation);
        assertEquals(R.id.action_schedule, nav.getSelectedItemId());
        assertTrue(activity.findViewById(R.id.noTourData).isShown());
        assertEquals(View.GONE, filter.getVisibility());
        assertFalse(activity.isFinishing());

        // On Schedule the filter is refused.
        filter.performClick();
        assertEquals("Filter cannot be applied on schedule", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void matchBetAndSessionTabsListOpenAndDeleteMatches() {
        // Three match-bet matches dated January, February and March 2026, and two session matches
        // dated 7 and 6 February.
        String older = insertMatch("India v/s Australia", "ODI", "200", "-50", "2026-01-05 10:00:00", true);
        String newer = insertMatch("England v/s Pakistan", "T20", "0", "-80", "2026-02-05 10:00:00", true);
        String third = insertMatch("Kenya v/s Nepal", "TEST", "30", "0", "2026-03-05 10:00:00", true);
        String session = insertMatch("Sri Lanka v/s Oman", "T20", "120", "0", "2026-02-07 10:00:00", false);
        String kept = insertMatch("Bhutan v/s Oman", "T20", "-20", "0", "2026-02-06 10:00:00", false);
        MainActivity activity = start();

        tab(activity, R.id.action_matchbet);
        RecyclerView bets = activity.findViewById(R.id.pastRecycler);
        // Newest first: Kenya (March), England (February), then India (January).
        assertEquals(3, bets.getAdapter().getItemCount());
        View first = row(bets, 0);
        assertEquals("Kenya v/s Nepal", text(first, R.id.tvMatchName));
        View second = row(bets, 1);
        assertEquals("England v/s Pakistan", text(second, R.id.tvMatchName));
        // The shown result is result_matchbet, "-80", and the time "2026-02-05 10:00:00" reads as
        // "Feb 05, 2026".
        assertEquals("-80", text(second, R.id.tvFinalResult));
        assertEquals("Format: T20", text(second, R.id.tvMatchFormat));
        assertEquals("Feb 05, 2026", text(second, R.id.tvMatchDate));

        second.performClick();
        Intent open = next(activity);
        assertEquals(MatchExpanded.class.getName(), open.getComponent().getClassName());
        assertEquals(newer, open.getStringExtra("match_id"));
        assertEquals("England v/s Pakistan", open.getStringExtra("match_name"));
        // A click opens MatchExpanded on the "matchbet" tab with the match's id and name.
        assertEquals("matchbet", open.getStringExtra("fragment"));

        // Cancelling a delete drops the selection: the later delete removes only what is chosen then.
        first.performLongClick();
        activity.findViewById(R.id.pastFabDelete).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        second.performLongClick();
        activity.findViewById(R.id.pastFabDelete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        settle();
        // Only England v/s Pakistan's id is gone from the party table; the others remain in id
        // order.
        assertEquals("[" + older + ", " + third + ", " + session + ", " + kept + "]", matchIds());
        assertEquals(2, bets.getAdapter().getItemCount());

        tab(activity, R.id.action_session);
        RecyclerView sessions = activity.findViewById(R.id.liveRecycler);
        assertEquals(2, sessions.getAdapter().getItemCount());
        View newest = row(sessions, 0);
        // Sri Lanka on 7 February is newer than Bhutan on 6 February, and sessionResult shows the
        // stored result "120".
        assertEquals("Sri Lanka v/s Oman", text(newest, R.id.tvMatchName));
        assertEquals("120", text(newest, R.id.sessionResult));
        newest.performClick();
        assertEquals(session, next(activity).getStringExtra("match_id"));
        // The same cancel-then-select check runs on the session tab. Bhutan is selected and
        // cancelled, then Sri Lanka is selected and deleted, and one session row remains.
        row(sessions, 1).performLongClick();
        activity.findViewById(R.id.presentFabDelete).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        newest.performLongClick();
        activity.findViewById(R.id.presentFabDelete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[" + older + ", " + third + ", " + kept + "]", matchIds());
        assertEquals(1, count(CalculationsContentProvider.CONTENT_URI_SESSIONS));
    }

    @Test
    public void playerRatioTabListsReopensAndDeletesTheSelectedMatchUnderAFilter() {
        String australia = insertPlayerMatch("India v/s Australia", "RAHUL", "-150", "2026-01-05 10:00:00");
        String pakistan = insertPlayerMatch("England v/s Pakistan", "VIRAT", "40", "2026-02-05 10:00:00");
        String nepal = insertPlayerMatch("India v/s Nepal", "RAHUL", "10", "2026-03-05 10:00:00");
        MainActivity activity = start();
        tab(activity, R.id.action_player);
        RecyclerView list = activity.findViewById(R.id.playerRatioRecycler);
        assertEquals(3, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals("India v/s Nepal", text(newest, R.id.tvPlayerName));
        assertEquals("10", text(newest, R.id.tvPlayerResult));
        newest.performClick();
        // A row click passes the stored id in player_ratio_data; the fab passes a blank
        // PlayerMatchData whose id is empty, for a new match.
        assertEquals(nepal, ((PlayerMatchData) next(activity).getParcelableExtra("player_ratio_data")).getId());
        activity.findViewById(R.id.playerRatioFab).performClick();
        assertEquals("", ((PlayerMatchData) next(activity).getParcelableExtra("player_ratio_data")).getId());

        // A cancelled selection is dropped; under a filter the selected match is row 0 of the
        // shown list, row 1 of the stored ones.
        row(list, 2).performLongClick();
        activity.findViewById(R.id.playerRatioFabDelete).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        // "pakistan" in the team 2 field keeps only England v/s Pakistan, so the names are
        // compared without regard to case.
        filter(activity, "", "pakistan", "", "", -1);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performLongClick();
        activity.findViewById(R.id.playerRatioFabDelete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        settle();
        // Sorted by player_match_id, only Pakistan's id is gone.
        assertEquals("[" + australia + ", " + nepal + "]", ids(CalculationsContentProvider.CONTENT_URI_PLAYER_MATCHES, "player_match_id"));
        assertNotNull(pakistan);
    }

    @Test
    public void aSelectedRowScrolledAwayAndBackStaysSelectedAndOnlyTheShownSelectionIsDeleted() {
        // Twenty matches, T10 to T29, dated 2026-01-10 to 2026-01-29, go into both the match-bet
        // and player tables, so each list runs past one screen.
        for (int i = 10; i < 30; i++) {
            insertMatch("T" + i + " v/s X", "T20", "0", "0", "2026-01-" + i + " 10:00:00", true);
            insertPlayerMatch("T" + i + " v/s X", "P", "0", "2026-01-" + i + " 10:00:00");
        }
        MainActivity activity = start();
        // Each entry holds the bottom navigation item, the list, the delete fab and the row's name
        // view.
        int[][] screens = {{R.id.action_matchbet, R.id.pastRecycler, R.id.pastFabDelete, R.id.tvMatchName},
                {R.id.action_player, R.id.playerRatioRecycler, R.id.playerRatioFabDelete, R.id.tvPlayerName}};
        for (int[] screen : screens) {
            tab(activity, screen[0]);
            RecyclerView list = activity.findViewById(screen[1]);
            // Tapping T29 again deselects it; T28 is chosen instead and is the only one deleted.
            Screens.reselectAfterScrolling(list);
            activity.findViewById(screen[2]).performClick();
            confirm(DialogInterface.BUTTON_POSITIVE);
            settle();
            // Of 20 rows, 19 remain: row 0 is still T29 and row 1 is T27, since T28 was deleted.
            assertEquals(19, list.getAdapter().getItemCount());
            assertEquals("T29 v/s X", text(row(list, 0), screen[3]));
            assertEquals("T27 v/s X", text(row(list, 1), screen[3]));
        }
    }

    /** Fills the filter dialog as a user would and applies it; chip is a chip id or -1. */
    private static void filter(MainActivity activity, String team1, String team2, String date, String format, int chip) {
        activity.findViewById(R.id.filterImage).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etTeam1Filter)).setText(team1);
        ((EditText) dialog.findViewById(R.id.etTeam2Filter)).setText(team2);
        if (!date.isEmpty()) {
            dialog.findViewById(R.id.etDateFilter).performClick();
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            // date is "yyyy-MM-dd". The month is lowered by one because DatePickerDialog counts
            // months from zero, so "2026-02-05" sets 2026, 1, 5.
            String[] ymd = date.split("-");
            picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        if (!format.isEmpty()) {
            // Any non-empty format other than ODI or T20 picks the TEST view.
            dialog.findViewById(format.equals("ODI") ? R.id.tvODIFilter : format.equals("T20") ? R.id.tvT20Filter : R.id.tvTESTFilter).performClick();
        }
        if (chip != -1) {
            dialog.findViewById(chip).performClick();
        }
        // Apply is clicked whatever was filled in, and the looper idles so the list refreshes.
        dialog.findViewById(R.id.tvApplyFilter).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String ids(Uri uri, String column) {
        java.util.ArrayList<String> ids = new java.util.ArrayList<>();
        // column also serves as the sort order; the list's toString gives the form "[3, 5]".
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, column)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        return ids.toString();
    }

    /**
     * Ids of the matches still in the party table, ordered by match_row_id.
     */
    private String matchIds() {
        return ids(CalculationsContentProvider.CONTENT_URI_PARTY, "match_row_id");
    }

    /**
     * Reads tvMatchName from each bound row through row(), so it suits only the match lists.
     */
    private static java.util.List<String> names(RecyclerView list) {
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.tvMatchName));
        }
        return names;
    }

    @Test
    public void filterKeepsTheMatchesThatPassEachRuleAndClearRestoresThem() {
        insertMatch("India v/s Australia", "ODI", "200", "-50", "2026-01-05 10:00:00", true);
        insertMatch("England v/s India", "T20", "0", "-80", "2026-02-05 10:00:00", true);
        insertMatch("Kenya v/s Nepal", "TEST", "30", "0", "2026-02-05 18:00:00", true);
        MainActivity activity = start();
        tab(activity, R.id.action_matchbet);
        RecyclerView list = activity.findViewById(R.id.pastRecycler);

        filter(activity, "india", "", "", "", -1);
        // A team 1 value of "india" also keeps England v/s India, so the text matches whichever
        // side the team is on.
        assertEquals(java.util.Arrays.asList("England v/s India", "India v/s Australia"), names(list));
        filter(activity, "", "", "2026-02-05", "", -1);
        // The date keeps both 5 February matches even though their hours differ.
        assertEquals(java.util.Arrays.asList("Kenya v/s Nepal", "England v/s India"), names(list));
        // The dialog keeps its fields: the date stays and the format chip narrows further.
        filter(activity, "", "", "", "TEST", -1);
        assertEquals(java.util.Arrays.asList("Kenya v/s Nepal"), names(list));

        activity.findViewById(R.id.filterImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvClearFilter).performClick();
        ShadowLooper.idleMainLooper();
        // Clear brings back all three matches.
        assertEquals(3, list.getAdapter().getItemCount());

        filter(activity, "", "", "", "", R.id.tvLossFilter);
        // Loss keeps England v/s India, stored with result "0"; Profit keeps the two stored with
        // results 200 and 30.
        assertEquals(java.util.Arrays.asList("England v/s India"), names(list));
        filter(activity, "", "", "", "", R.id.tvProfitFilter);
        assertEquals(java.util.Arrays.asList("Kenya v/s Nepal", "India v/s Australia"), names(list));
    }

    @Test
    public void scheduleListsMatchesFromTodayOnAndOpensTheirAnalysis() throws Exception {
        Calendar day = Calendar.getInstance();
        // Dates are written as dd/MM/yyyy in the default locale, the form used in the schedule
        // JSON below.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String today = format.format(day.getTime());
        day.add(Calendar.DATE, -1);
        String yesterday = format.format(day.getTime());
        // The schedule as the app holds it from an earlier fetch of the remote-config server.
        @SuppressWarnings("unchecked")
        Map<String, String> values = (Map<String, String>) field(FirebaseRemoteConfig.getInstance(), "values");
        // Three entries: yesterday's, today's and one dated "soon". Only today's is listed, and
        // its "an" array feeds the analysis facts.
        String matches = ("[{\"date\":\"" + yesterday + "\",\"name\":\"A v/s B\",\"format\":\"T20\",\"tour\":\"Old Cup\"},"
                + "{\"date\":\"" + today + "\",\"name\":\"India v/s Australia\",\"format\":\"ODI\",\"tour\":\"World Cup\","
                + "\"an\":[{\"a\":[1,10,6,4]},{\"a\":[4,\"Dew_at_night\"]}]},"
                + "{\"date\":\"soon\",\"name\":\"C v/s D\",\"format\":\"T20\",\"tour\":\"Cup\"}]");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Built here rather than through start(), so the values can be put in after setup and
        // before the delayed fetch runs.
        controller = main;
        MainActivity activity = main.get();
        // Before "matches" is set, the schedule is empty.
        assertTrue(activity.findViewById(R.id.noTourData).isShown());
        // The fragment shows the values at once and again when its fetch, 100 ms later, ends.
        values.put("matches", matches);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        RecyclerView list = activity.findViewById(R.id.rvUpcoming);
        assertFalse(activity.findViewById(R.id.noTourData).isShown());
        // One row: the past match and the one without a real date are left out.
        assertEquals(1, list.getAdapter().getItemCount());
        View match = row(list, 0);
        assertEquals("India v/s Australia", ((TextView) match.findViewById(R.id.tvUpName)).getText().toString());
        assertEquals("World Cup", ((TextView) match.findViewById(R.id.tvUpTour)).getText().toString());
        match.performClick();
        Intent intent = next(activity);
        // The row click passes the match as UpcomingData under analytics_data.
        UpcomingData data = intent.getParcelableExtra("analytics_data");
        assertEquals("ODI", data.getFormat());

        // AnalyzeActivity starts from that same intent and is torn down by hand at the end, since
        // close only handles controller.
        ActivityController<AnalyzeActivity> analyze = Robolectric.buildActivity(AnalyzeActivity.class, intent).setup();
        AnalyzeActivity screen = analyze.get();
        assertEquals("India v/s Australia", screen.getSupportActionBar().getTitle().toString());
        screen.findViewById(R.id.flFactums).performClick();
        RecyclerView facts = ShadowDialog.getLatestDialog().findViewById(R.id.analyticsRecycler);
        // The facts dialog lists four items built from the match's "an" data.
        assertEquals(4, facts.getAdapter().getItemCount());
        // Opened again, the facts dialog holds one banner, not one per opening.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.flFactums).performClick();
        assertEquals(1, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llAdViewDialogList)).getChildCount());
        screen.findViewById(R.id.flPoll).performClick();
        assertEquals(PollActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Creating a match bet splits the name at " v/s " into team1 and team2 and opens the
        // match-bet card.
        screen.findViewById(R.id.flCreateMB).performClick();
        Intent create = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateMatch.class.getName(), create.getComponent().getClassName());
        assertEquals("India", create.getStringExtra("team1"));
        assertEquals("Australia", create.getStringExtra("team2"));
        assertEquals("matchbet", create.getStringExtra("card"));
        screen.findViewById(R.id.flCreatePB).performClick();
        // The player button passes a PlayerMatchData named after the match.
        PlayerMatchData player = shadowOf(screen).getNextStartedActivity().getParcelableExtra("player_ratio_data");
        assertEquals("India v/s Australia", player.getName());
        analyze.pause().stop().destroy();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses;
        // setAccessible lets a private field be read.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void recreationKeepsOneSetOfTabsAndDoesNotReopenTheNotification() {
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("action", "news"));
        // The "news" action opens NewsActivity as MainActivity starts.
        assertEquals(NewsActivity.class.getName(), next(activity).getComponent().getClassName());
        tab(activity, R.id.action_matchbet);
        // After recreation on the match-bet tab, NewsActivity must not open again, main_container
        // must still hold four tab children, and the filter must stay shown.
        controller.recreate();
        settle();
        activity = (MainActivity) controller.get();
        assertEquals(null, next(activity));
        assertEquals(4, ((android.view.ViewGroup) activity.findViewById(R.id.main_container)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filterImage).getVisibility());
        tab(activity, R.id.action_session);
        // After recreation only the session tab's no-data view is shown, not the match-bet one.
        assertTrue(activity.findViewById(R.id.tvNoPresentData).isShown());
        assertFalse(activity.findViewById(R.id.tvNoPastData).isShown());
    }

    @Test
    public void notificationActionsOpenTheirScreens() {
        // Index-matched with screens. Only "tip" gets a value, which is passed on as tip_value
        // with tip_type "notification".
        String[] actions = {"tip", "news", "poll", "reminder", "chat"};
        Class<?>[] screens = {TipActivity.class, NewsActivity.class, PollActivity.class, CalendarActivity.class, ChatListActivity.class};
        for (int i = 0; i < actions.length; i++) {
            Intent launch = new Intent(app, MainActivity.class).putExtra("action", actions[i]);
            if (i == 0) {
                launch.putExtra("value", "Back India today");
            }
            Intent opened = next(start(launch));
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (i == 0) {
                assertEquals("notification", opened.getStringExtra("tip_type"));
                assertEquals("Back India today", opened.getStringExtra("tip_value"));
            }
            // Tears down each activity before the next start replaces controller.
            close();
        }
        // "update" opens the store page for this package; "link" opens the value passed with it.
        assertEquals("market://details?id=" + app.getPackageName(),
                next(start(new Intent(app, MainActivity.class).putExtra("action", "update"))).getDataString());
        close();
        assertEquals("https://example.com/match",
                next(start(new Intent(app, MainActivity.class).putExtra("action", "link").putExtra("value", "https://example.com/match"))).getDataString());
    }
}
