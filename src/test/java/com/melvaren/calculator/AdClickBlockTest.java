/*
 * Checks the app's guard against rapid ad clicks. The shared listener from Common keeps a click
 * count in Hawk, and reaching 7 starts BlockActivity, whose code field appears only after ten
 * background taps. The second test stores a count of 10 before the application's onCreate and
 * expects the block screen at launch.
 */
package com.melvaren.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.melvaren.calculator.Activities.BlockActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdClickBlockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getBooleanExtra defaults to true here, so a block intent that lacks should_shut_app fails
     * just as one carrying true does.
     */
    private static void assertBlockScreen(Intent intent) {
        assertEquals(BlockActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("should_shut_app", true));
    }

    @Test
    public void seventhRapidAdClickOpensTheBlockScreen() {
        AdView banner = new AdView(app, app.getString(R.string.homeScreenAd), AdSize.BANNER_HEIGHT_50);
        AdListener listener = Common.getAdListener();
        // The first click only stamps the time; each later one within 10 s counts.
        for (int click = 0; click <= 6; click++) {
            listener.onAdClicked(banner);
        }
        // Seven calls in the loop leave the count at 6 with nothing started; the eighth call
        // brings it to 7 and starts the block screen.
        assertEquals(6, (int) Hawk.get(Common.AD_CLICK_COUNT));
        assertNull(shadowOf(app).getNextStartedActivity());
        listener.onAdClicked(banner);
        assertEquals(7, (int) Hawk.get(Common.AD_CLICK_COUNT));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertBlockScreen(intent);

        // Ten taps on the background show the code field. Each such tap posts a remote-config
        // fetch 100 ms later whose failure ends the process (System.exit), so the looper's
        // clock is never moved past it here.
        BlockActivity block = Robolectric.buildActivity(BlockActivity.class, intent).setup().get();
        View background = block.findViewById(R.id.adBlockParentLayout);
        for (int tap = 1; tap <= 9; tap++) {
            background.performClick();
        }
        assertEquals(View.GONE, block.findViewById(R.id.etAdBlock).getVisibility());
        background.performClick();
        assertEquals(View.VISIBLE, block.findViewById(R.id.etAdBlock).getVisibility());
        assertEquals(View.VISIBLE, block.findViewById(R.id.buttonAdBlock).getVisibility());

        // Nothing was fetched, so a submitted code unlocks nothing.
        block.findViewById(R.id.buttonAdBlock).performClick();
        assertEquals("Check your network connection", ShadowToast.getTextOfLatestToast());
        assertFalse(block.isFinishing());
        // The failed submission leaves the count at 7 and keeps the block screen open.
        assertEquals(7, (int) Hawk.get(Common.AD_CLICK_COUNT));
    }

    @Test
    public void launchWithAStoredCountPastNineOpensTheBlockScreen() {
        Hawk.put(Common.AD_CLICK_COUNT, 10);
        ((BaseApplication) app).onCreate();
        assertBlockScreen(shadowOf(app).getNextStartedActivity());
        // Opening the block screen at launch does not reset the stored count.
        assertEquals(10, (int) Hawk.get(Common.AD_CLICK_COUNT));
    }
}
