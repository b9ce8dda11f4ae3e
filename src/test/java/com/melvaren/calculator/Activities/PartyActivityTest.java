/*
 * Robolectric tests of the party screen. Parties are added, edited and deleted through one dialog
 * and stored in Hawk under "party_list" and "party_count", and a second pane sums player-ratio
 * results per opponent from the content provider. Each test opens the screen with open(), fills
 * the latest dialog with fill(), then checks the toast, the stored list through stored(), and the
 * shown rows through rows() and row(). rows() and row() reuse the layout helpers of
 * PartyExpandedActivityTest. Anything put into Hawk before open() is what the screen lists when it
 * starts.
 */
package com.melvaren.calculator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.calculator.Model.PartyData;
import com.melvaren.calculator.Model.PlayerMatchData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.Screens;
import com.melvaren.calculator.database.CalculationsContentProvider;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PartyActivityTest {

    /**
     * Takes the screen through its full start-up with a plain intent and runs Screens.settle
     * before returning it, so assertions see the state after start-up.
     */
    private static PartyActivity open() {
        PartyActivity activity = Robolectric.buildActivity(PartyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartyActivity.class)).setup().get();
        Screens.settle();
        return activity;
    }

    /**
     * The id must name a TextView or a subclass, or the cast throws.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Fills the open party dialog (null leaves a field as it is) and taps the given button. */
    private static Dialog fill(String name, String big, String small, int typeId, int buttonId) {
        // Works on whichever dialog was shown last, so the caller must have just opened the party
        // dialog. A dialog left open after a refused save keeps the text typed earlier, and
        // passing null relies on that.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (name != null) ((EditText) dialog.findViewById(R.id.etPartyName)).setText(name);
        if (big != null) ((EditText) dialog.findViewById(R.id.etCommBig)).setText(big);
        if (small != null) ((EditText) dialog.findViewById(R.id.etCommSmall)).setText(small);
        // A typeId of 0 taps no type label, so the dialog keeps its current choice.
        if (typeId != 0) dialog.findViewById(typeId).performClick();
        dialog.findViewById(buttonId).performClick();
        return dialog;
    }

    /**
     * Gives "name percent type;" for each entry in list order; for example, Ravi with 2.5 and take
     * gives "Ravi 2.5 take;". With nothing stored, the default empty list gives "".
     */
    private static String stored() {
        StringBuilder parties = new StringBuilder();
        for (PartyData party : Hawk.get("party_list", new ArrayList<PartyData>())) {
            parties.append(party.getName()).append(' ').append(party.getPercent()).append(' ').append(party.getType()).append(';');
        }
        return parties.toString();
    }

    /**
     * Lays the list out first, so every row has a bound view whose texts can be read.
     */
    private static String rows(PartyActivity activity, int listId, int... ids) {
        return PartyExpandedActivityTest.rows(activity.getWindow().getDecorView(), listId, ids);
    }

    /**
     * Throws if the row at that position has no view holder after layout.
     */
    private static View row(PartyActivity activity, int listId, int position) {
        return PartyExpandedActivityTest.laidOut(activity.getWindow().getDecorView(), listId)
                .findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addPartyRefusesBlankPartsAndDuplicateNames() {
        PartyActivity activity = open();
        // An empty store shows the "no party" label, which is also the way into the add dialog
        // below.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoPartyData).getVisibility());
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.partyCount));

        activity.findViewById(R.id.tvNoPartyData).performClick();
        // A name made only of a space counts as blank and is refused.
        fill(" ", "2", "5", 0, R.id.addParty);
        assertEquals("Add player name", ShadowToast.getTextOfLatestToast());
        // Both commission parts are needed: an empty small part is refused with the
        // full-commission message.
        fill("Ravi", "2", "", 0, R.id.addParty);
        assertEquals("Enter Full Commission value", ShadowToast.getTextOfLatestToast());
        // Neither refusal wrote anything to Hawk.
        assertFalse(Hawk.contains("party_list"));
        // The same dialog still holds Ravi and 2, so only the small part is set. The stored list
        // shows that 2 and 5 are saved as 2.5.
        Dialog added = fill(null, null, "5", 0, R.id.addParty);
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertFalse(added.isShowing());

        activity.findViewById(R.id.partyFab).performClick();
        // 1 and 0 are saved as 1.0, with the give label tapped.
        fill("Mohan", "1", "0", R.id.labelGive, R.id.addParty);
        activity.findViewById(R.id.partyFab).performClick();
        // Names are compared without regard to case, so rAVI clashes with Ravi.
        fill("rAVI", "3", "0", 0, R.id.addParty);
        assertEquals("Same name player already exist", ShadowToast.getTextOfLatestToast());

        // Ravi had no type tapped but is stored as take, the dialog's starting choice. The refused
        // rAVI left no entry.
        assertEquals("Ravi 2.5 take;Mohan 1.0 give;", stored());
        assertEquals(2, (int) (Integer) Hawk.get("party_count"));
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.partyCount));
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoPartyData).getVisibility());
        assertEquals("Ravi 2.5 take;Mohan 1.0 give;", rows(activity, R.id.rvParty, R.id.partyName, R.id.partyComm));

        // Tapping a row opens the detail screen, passing the party's name as "party_name".
        row(activity, R.id.rvParty, 1).performClick();
        Intent party = shadowOf(activity).getNextStartedActivity();
        assertEquals(PartyExpandedActivity.class.getName(), party.getComponent().getClassName());
        assertEquals("Mohan", party.getStringExtra("party_name"));
    }

    @Test
    public void editUpdatesAndDeletesAParty() {
        // Seeds Hawk directly: the four-letter Ravi gets 2.5 and take, and Mohan gets 1.0 and
        // give.
        ArrayList<PartyData> parties = new ArrayList<>();
        for (String name : new String[]{"Ravi", "Mohan"}) {
            PartyData party = new PartyData();
            party.setName(name);
            party.setPercent(name.length() == 4 ? 2.5f : 1.0f);
            party.setType(name.length() == 4 ? "take" : "give");
            parties.add(party);
        }
        Hawk.put("party_list", parties);
        Hawk.put("party_count", 2);
        PartyActivity activity = open();

        // Editing reuses the party dialog with its buttons relabelled Update and Delete and its
        // fields prefilled, with 1.0 split into 1 and 0.
        row(activity, R.id.rvParty, 1).findViewById(R.id.editParty).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Update Delete Mohan 1 0", text(dialog, R.id.addParty) + " " + text(dialog, R.id.cancelParty) + " "
                + text(dialog, R.id.etPartyName) + " " + text(dialog, R.id.etCommBig) + " " + text(dialog, R.id.etCommSmall));
        // An empty full part is refused even with a new name and a type tapped.
        fill("Mohan K", "", null, R.id.labelTake, R.id.addParty);
        assertEquals("Enter Full Commission value", ShadowToast.getTextOfLatestToast());
        // A cleared name is also refused; after both refusals the store is unchanged.
        fill("", "1", null, 0, R.id.addParty);
        assertEquals("Add player name", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi 2.5 take;Mohan 1.0 give;", stored());
        // The full part 1 typed earlier, the small part 75 and the take label tapped earlier give
        // Mohan K 1.75 take, replacing the entry in place at position 1.
        fill("Mohan K", null, "75", 0, R.id.addParty);
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi 2.5 take;Mohan K 1.75 take;", stored());
        assertEquals("Ravi 2.5 take;Mohan K 1.75 take;", rows(activity, R.id.rvParty, R.id.partyName, R.id.partyComm));

        row(activity, R.id.rvParty, 0).findViewById(R.id.editParty).performClick();
        // In edit mode the cancel button deletes the party, so Ravi goes and the count label reads
        // 1.
        fill(null, null, null, 0, R.id.cancelParty);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Mohan K 1.75 take;", stored());
        assertEquals("Mohan K 1.75 take;", rows(activity, R.id.rvParty, R.id.partyName, R.id.partyComm));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.partyCount));

        // After a rename the add dialog refuses the new name and takes the old one again.
        row(activity, R.id.rvParty, 0).findViewById(R.id.editParty).performClick();
        // The rename keeps the percent and type.
        fill("Mohit", null, null, 0, R.id.addParty);
        activity.findViewById(R.id.partyFab).performClick();
        // mohit clashes with Mohit. The same dialog then accepts Mohan K, reusing the 1 and 0
        // already typed and the take starting choice.
        fill("mohit", "1", "0", 0, R.id.addParty);
        assertEquals("Same name player already exist", ShadowToast.getTextOfLatestToast());
        fill("Mohan K", null, null, 0, R.id.addParty);
        assertEquals("Mohit 1.75 take;Mohan K 1.0 take;", stored());
    }

    /**
     * Stores a player-ratio match against the given opponent, with that result and time; the other
     * columns are fixed.
     */
    private static void playerMatch(String opponent, String result, String time) {
        ContentValues values = new ContentValues();
        values.put("player_match_name", "India v/s Australia");
        values.put("player_match_format", "ODI");
        values.put("run_value", "10");
        values.put("wicket_value", "100");
        values.put("opponent", opponent);
        values.put("player_result", result);
        values.put("player_time", time);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalculationsContentProvider.CONTENT_URI_PLAYER_MATCHES, values);
    }

    @Test
    public void playerPaneSumsResultsPerOpponentAndOpensTheirMatches() {
        // RAHUL's results, 50 and -5, sum to 45; VIRAT's single result is -20.
        playerMatch("RAHUL", "50", "2024-03-01 10:00:00");
        playerMatch("VIRAT", "-20", "2024-03-02 10:00:00");
        playerMatch("RAHUL", "-5", "2024-03-03 10:00:00");
        PartyActivity activity = open();

        // The player tab shows the player pane and hides the party pane.
        activity.findViewById(R.id.tv_player_ratio_tb).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flPlayer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlParty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoPlayerData).getVisibility());
        assertEquals("Opponent: RAHUL Total result: 45;Opponent: VIRAT Total result: -20;",
                rows(activity, R.id.rvPlayer, R.id.tvPlayerListName, R.id.tvResultPlayerList));

        // Row 1 is VIRAT. Tapping it opens that opponent's match list, passing the name as
        // "player_ratio_data".
        row(activity, R.id.rvPlayer, 1).performClick();
        Intent matches = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerWiseMatchListActivity.class.getName(), matches.getComponent().getClassName());
        assertEquals("VIRAT", matches.getStringExtra("player_ratio_data"));

        activity.findViewById(R.id.tv_party_tb).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlParty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.flPlayer).getVisibility());
    }

    @Test
    public void emptyPlayerPaneStartsANewPlayerRatioMatch() {
        PartyActivity activity = open();
        View empty = activity.findViewById(R.id.tvNoPlayerData);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no player matches stored, tapping the empty label starts a new match. It passes a
        // PlayerMatchData with a default name, the ODI format and an empty id.
        empty.performClick();
        Intent match = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerRatioActivity.class.getName(), match.getComponent().getClassName());
        PlayerMatchData data = match.getParcelableExtra("player_ratio_data");
        assertEquals("Team A v/s Team B", data.getName());
        assertEquals("ODI", data.getFormat());
        assertTrue(data.getId().isEmpty());
    }
}
