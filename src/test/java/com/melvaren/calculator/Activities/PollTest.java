/*
 * Runs the poll screen (PollActivity) against the in-process database that FirebaseHost starts
 * before each test. Each test seeds today's poll lists and team rosters, then opens the activity.
 * It drives taps, sign-in results and the main looper, and checks three things: the vote counts
 * written back to the server, the percentages and labels the screen shows, and the choices kept in
 * Hawk under "poll_data". The helpers force RecyclerView layout so rows can be looked up. They
 * also read single server values synchronously by idling the looper until the listener fires.
 */
package com.melvaren.calculator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvaren.calculator.FirebaseHost;
import com.melvaren.calculator.Model.PollData;
import com.melvaren.calculator.R;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PollTest {

    /** The key the admin's upload gives today's polls: "dd-MM" in Latin digits. */
    private final String today = new SimpleDateFormat("dd-MM", Locale.US).format(new Date());

    @Before
    public void startServer() {
        // Runs before every test, so each one begins against a server set up by FirebaseHost;
        // tests that need polls must seed them themselves.
        FirebaseHost.startServer();
    }

    /** What the admin's "Player+Poll" upload writes for today, with some votes already in. */
    private void uploadTodaysPolls() {
        // Index 0 lists the matches, split on "?" into "A/B" and "C/D". Index 1 holds the vote
        // counts of the first match, which the match-vote test raises from "7/3" to "8/3". Indexes
        // 3 and 4 hold the per-player counts for teams A and B, which the player-vote test raises.
        FirebaseDatabase.getInstance().getReference("poll/" + today).setValue(Arrays.asList(
                "A/B?C/D", "7/3", "7/7",
                "3/3/3/0/0/0/0/0/0/0/0/0/0/0/0", "1/1/1/0/0/0/0/0/0/0/0/0/0/0/0",
                "3/3/3/3/3/1/1/1/1/1/0/0/0/0/0", "3/3/3/3/3/1/1/1/1/1/0/0/0/0/0"));
        // Rosters are read by team name, so the players shown for A and B come from these two
        // paths, in the order given.
        FirebaseDatabase.getInstance().getReference("teams/A").setValue("P1/P2/P3");
        FirebaseDatabase.getInstance().getReference("teams/B").setValue("Q1/Q2/Q3");
    }

    private static String serverValue(String path) {
        // One-element array so the anonymous listener, which can only capture effectively final
        // locals, can hand the value back.
        final String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is only delivered when the main looper runs. Idling it here makes the read
        // synchronous; the result stays null if the path is empty or the read is cancelled.
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    private static View row(View list, int position) {
        // A RecyclerView outside a visible window has no size and creates no rows. Measuring at
        // 720x1280 and laying it out lets findViewByPosition return the row, instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return ((RecyclerView) list).getLayoutManager().findViewByPosition(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private PollActivity openPolls() {
        // setup() takes the activity through create, start and resume; the idle afterwards lets
        // the database listeners it registered deliver before the caller asserts.
        PollActivity polls = Robolectric.buildActivity(PollActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PollActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return polls;
    }

    /** Answers the sign-in screen the tap started with the account of email. */
    private static void signIn(Activity activity, int requestCode) {
        // The tap must first have toasted the sign-in prompt and started the sign-in screen for a
        // result with the expected request code: 123 for the match vote, 1234 for the player poll.
        assertEquals(activity.getString(R.string.toastSignIn), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, signIn.requestCode);
        // Returns a successful result for a fixed account; the idle then lets the activity finish
        // the sign-in and whatever vote it was waiting for.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, FirebaseHost.signInResult("fan@example.com"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void noMatchesTodayShowsEmptyState() {
        // With nothing under today's key, the empty-state text is shown and the list is hidden.
        PollActivity polls = openPolls();
        assertEquals(View.VISIBLE, polls.findViewById(R.id.tvNoPollsData).getVisibility());
        assertEquals(View.GONE, polls.findViewById(R.id.pollsRecycler).getVisibility());
    }

    /** On a device whose digits are not Latin. */
    @Test
    @Config(qualifiers = "mr-rIN")
    public void matchVoteIsCountedShownAndRemembered() {
        // The date key is formatted with Latin digits under Locale.US, so under the mr-rIN
        // qualifier this checks that the activity still finds today's polls rather than a key in
        // local digits.
        uploadTodaysPolls();
        PollActivity polls = openPolls();
        View list = polls.findViewById(R.id.pollsRecycler);
        assertEquals("C v/s D", text(row(list, 1), R.id.tvPollMatchName));
        row(list, 0).performClick();
        assertEquals(View.VISIBLE, polls.findViewById(R.id.clPoll).getVisibility());
        assertEquals(polls.getString(R.string.labelPollQuest), text(polls, R.id.tvPollHead));
        assertEquals("B", text(polls, R.id.tvSecTeam));

        // A sign-in the server refuses shows the error and counts nothing.
        polls.findViewById(R.id.tvFirstTeam).performClick();
        shadowOf(polls).receiveResult(shadowOf(polls).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "fan@example.com").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "no-token"));
        ShadowLooper.idleMainLooper();
        assertEquals(polls.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals("7/3", serverValue("poll/" + today + "/1"));

        polls.findViewById(R.id.tvFirstTeam).performClick();
        signIn(polls, 123);
        // Moves the looper clock 1.1 s forward, so work the vote posted with a delay up to that
        // long runs before the result is checked.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals("8/3", serverValue("poll/" + today + "/1"));
        assertEquals("You chose A", text(polls, R.id.tvPollHead));
        // The shares come from the new counts 8 and 3: 8/11 = 72.7 rounds to 73%, and 3/11 = 27.3
        // rounds to 27%.
        assertEquals("73%", text(polls, R.id.tvFirstPercent));
        assertEquals("27%", text(polls, R.id.tvSecPercent));
        assertEquals(R.drawable.ic_joy_emoji, shadowOf(((ImageView) polls.findViewById(R.id.ivEmoji)).getDrawable()).getCreatedFromResId());
        // The choice is kept in Hawk, which outlives this activity, and that is what the reopened
        // screen below relies on.
        assertEquals(1, (int) ((PollData) Hawk.get("poll_data")).getTeamsSelected().get(0));

        // The first back press only closes the poll detail and returns to the list; only the
        // second finishes the activity.
        polls.onBackPressed();
        assertEquals(View.GONE, polls.findViewById(R.id.clPoll).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        polls.onBackPressed();
        assertTrue(polls.isFinishing());

        // Another user votes for B before the poll is opened again.
        FirebaseDatabase.getInstance().getReference("poll/" + today + "/1").setValue("8/4");
        PollActivity again = openPolls();
        row(again.findViewById(R.id.pollsRecycler), 0).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // The remembered choice makes the reopened poll show the result with the server's fresh
        // counts: 8/12 gives 67% and 4/12 gives 33%. The team button is no longer clickable, so no
        // second vote can be cast.
        assertEquals("You have chosen A", text(again, R.id.tvPollHead));
        assertEquals("67%", text(again, R.id.tvFirstPercent));
        assertEquals("33%", text(again, R.id.tvSecPercent));
        assertFalse(again.findViewById(R.id.tvFirstTeam).isClickable());
    }

    @Test
    public void playerVoteCountsOnePerTeamAndShowsShares() {
        uploadTodaysPolls();
        PollActivity polls = openPolls();
        row(polls.findViewById(R.id.pollsRecycler), 0).performClick();
        polls.findViewById(R.id.btnPlayerPoll).performClick();
        signIn(polls, 1234);
        assertEquals(View.VISIBLE, polls.findViewById(R.id.flFragmentPlayerPoll).getVisibility());
        assertEquals("A v/s B", polls.getSupportActionBar().getTitle().toString());

        View team1 = polls.findViewById(R.id.rvTeam1PlayerPoll);
        View team2 = polls.findViewById(R.id.rvTeam2PlayerPoll);
        assertEquals("Q3", text(row(team2, 2), R.id.tvPlayerPollName));
        row(team1, 1).performClick();
        // With a pick in only one team the submit button refuses, shows the toast and writes
        // nothing.
        polls.findViewById(R.id.fabPlayerPolls).performClick();
        assertEquals("Please select player from both teams", ShadowToast.getTextOfLatestToast());

        row(team2, 2).performClick();
        polls.findViewById(R.id.fabPlayerPolls).performClick();
        ShadowLooper.idleMainLooper();
        // Each list gains exactly one vote at the picked index. P2 (index 1) goes from 3 to 4 in
        // team A, and Q3 (index 2) goes from 1 to 2 in team B.
        assertEquals("3/4/3/0/0/0/0/0/0/0/0/0/0/0/0", serverValue("poll/" + today + "/3"));
        assertEquals("1/1/2/0/0/0/0/0/0/0/0/0/0/0/0", serverValue("poll/" + today + "/4"));
        assertEquals(View.GONE, polls.findViewById(R.id.fabPlayerPolls).getVisibility());

        // After voting the lists are sorted by share, highest first. P2 leads team A with 4/10 =
        // ~40% and its former neighbours follow with 3/10 = ~30%; Q3 leads team B with 2/4 = ~50%.
        View first = row(team1, 0);
        assertEquals("P2", text(first, R.id.tvPlayerPollName));
        assertEquals("~40%", text(first, R.id.tvPlayerPollVote));
        assertEquals("~30%", text(row(team1, 1), R.id.tvPlayerPollVote));
        assertEquals("Q3", text(row(team2, 0), R.id.tvPlayerPollName));
        assertEquals("~50%", text(row(team2, 0), R.id.tvPlayerPollVote));
        // The Hawk record maps team B to the index of its picked player, 2 for Q3.
        assertEquals(2, (int) ((PollData) Hawk.get("poll_data")).getPlayersSelected().get("B"));

        // A later match vote in the same screen keeps the player picks: the player poll shows
        // its result again, not the pick lists.
        polls.onBackPressed();
        polls.findViewById(R.id.tvFirstTeam).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals("You chose A", text(polls, R.id.tvPollHead));
        polls.findViewById(R.id.btnPlayerPoll).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, polls.findViewById(R.id.fabPlayerPolls).getVisibility());
        assertEquals("~40%", text(row(polls.findViewById(R.id.rvTeam1PlayerPoll), 0), R.id.tvPlayerPollVote));
    }
}
