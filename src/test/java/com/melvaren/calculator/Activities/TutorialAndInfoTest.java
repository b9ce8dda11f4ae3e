/*
 * Drives the tutorial and info screens under Robolectric. The tutorial test opens the player-ratio
 * dialog, checks its six facts and the first fact's text, then taps four video entries, each of
 * which must start a view intent for its own link string. The info test reads the name and version
 * labels, then taps the toolbar button to leave.
 */
package com.melvaren.calculator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.BuildConfig;
import com.melvaren.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialAndInfoTest {

    @Test
    public void tutorialExplainsPlayerRatioAndOpensTheFourVideos() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertEquals("Tutorial", tutorial.getSupportActionBar().getTitle());

        tutorial.findViewById(R.id.playerRatioExplain).performClick();
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is fetched.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView facts = dialog.findViewById(R.id.analyticsRecycler);
        assertEquals(6, facts.getAdapter().getItemCount());
        TextView first = facts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvPollMatchName);
        assertEquals("Select equal number of batsman and bowler with your friend", first.getText().toString());

        // entries and links are parallel arrays: the view at index i must open the link string at
        // the same index.
        int[] entries = {R.id.fullPartyVideo, R.id.filterPartyVideo, R.id.commPartyVideo, R.id.allPartyVideo};
        int[] links = {R.string.partyVideoLink, R.string.filterVideoLink, R.string.commVideoLink, R.string.allVideoLink};
        for (int i = 0; i < entries.length; i++) {
            tutorial.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the oldest intent not yet taken, so each click is
            // checked against its own intent, in order.
            Intent opened = shadowOf(tutorial).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(tutorial.getString(links[i]), opened.getDataString());
        }
    }

    @Test
    public void infoShowsNameAndVersionAndGoesBack() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("Calculator", ((TextView) info.findViewById(R.id.tvInfoName)).getText().toString());
        String version = ((TextView) info.findViewById(R.id.tvInfoVersion)).getText().toString();
        // The version text only needs to contain the build's version name; the text itself is the
        // failure message.
        assertTrue(version, version.contains(BuildConfig.VERSION_NAME));

        Toolbar toolbar = info.findViewById(R.id.infoToolbar);
        // Each ImageButton child of the toolbar is clicked, which takes in the navigation button;
        // that tap must finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(info.isFinishing());
    }
}
