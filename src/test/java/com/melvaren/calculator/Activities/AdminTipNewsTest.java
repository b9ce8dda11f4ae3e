/*
 * Robolectric tests that drive the admin screen, TipActivity and NewsActivity end to end against
 * the server started by FirebaseHost. Admin tests sign in through signIn, which clicks the login
 * text, answers the started sign-in request with a result built by FirebaseHost, and idles the
 * main looper so the resulting work runs. The tests then post tips, news or analytics, open the
 * reader screens that fetch them, and check rows, Hawk keys, dialogs, toasts and the clipboard.
 * Hawk state written by one screen is read by the next within the same test. The helpers type,
 * row, latestDialog and confirmLatestDialog keep each step to one line.
 */
package com.melvaren.calculator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.melvaren.calculator.FirebaseHost;
import com.melvaren.calculator.Model.NewsData;
import com.melvaren.calculator.R;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdminTipNewsTest {

    @Before
    public void startServer() {
        // Runs before every test, so the server is up before any screen reads Firebase.
        FirebaseHost.startServer();
    }

    /** Opens the admin screen and returns the sign-in screen's result for email. */
    private AdminActivity signIn(String email) {
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        // The admin panel stays hidden until a sign-in result has been accepted.
        assertEquals(View.GONE, admin.findViewById(R.id.svAdmin).getVisibility());
        admin.findViewById(R.id.tvAdminLogin).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(admin).getNextStartedActivityForResult();
        assertEquals(1234, signIn.requestCode);
        // receiveResult delivers the result to the request that this intent was started with.
        shadowOf(admin).receiveResult(signIn.intent, Activity.RESULT_OK, FirebaseHost.signInResult(email));
        // Idling runs the main-thread work queued by the result before callers assert on
        // visibility or toasts.
        ShadowLooper.idleMainLooper();
        return admin;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls findViewByPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirmLatestDialog() {
        // Clicks the positive button of the most recent dialog, such as a delete confirmation, and
        // then runs the queued work.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void adminPostsTipThenTipsShowsItAndDeletesIt() {
        AdminActivity admin = signIn("admin@calc.example");
        assertEquals(View.VISIBLE, admin.findViewById(R.id.svAdmin).getVisibility());
        assertEquals(View.GONE, admin.findViewById(R.id.tvAdminLogin).getVisibility());
        // A tip counter never written yet counts from 0.
        FirebaseDatabase.getInstance().getReference("a").setValue(null);
        type(admin, R.id.etTipAdmin, "A to win the toss");
        admin.findViewById(R.id.ivPostTipAdmin).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        TipActivity tips = Robolectric.buildActivity(TipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipActivity.class).putExtra("tip_type", "firebase")).setup().get();
        ShadowLooper.idleMainLooper();
        View tipRow = row(tips, R.id.tipRecycler, 0);
        assertEquals("A to win the toss", ((TextView) tipRow.findViewById(R.id.tvTip)).getText().toString());
        // The fetched count is stored in Hawk: one post from an empty counter leaves 1.
        assertEquals(1, (int) Hawk.get("tip_count"));
        assertEquals(View.GONE, tips.findViewById(R.id.tipLoader).getVisibility());

        // ivTip on a row opens the delete confirmation, and confirming it empties the stored list
        // and shows the empty-state text.
        tipRow.findViewById(R.id.ivTip).performClick();
        confirmLatestDialog();
        assertTrue(((ArrayList<?>) Hawk.get("tip_list")).isEmpty());
        assertEquals(View.VISIBLE, tips.findViewById(R.id.tvNoTipData).getVisibility());
    }

    @Test
    public void equalTipCountFetchesNothingAndNotificationTipIsAddedDirectly() {
        TipActivity tips = Robolectric.buildActivity(TipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipActivity.class).putExtra("tip_type", "firebase")).setup().get();
        ShadowLooper.idleMainLooper();
        // With no post in this test the remote and stored counts are equal, so nothing is fetched
        // and the toast says so.
        assertEquals("You have already updated", ShadowToast.getTextOfLatestToast());
        assertTrue(((ArrayList<?>) Hawk.get("tip_list")).isEmpty());
        assertEquals(View.VISIBLE, tips.findViewById(R.id.tvNoTipData).getVisibility());

        ActivityController<TipActivity> fromNotification = Robolectric.buildActivity(TipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipActivity.class)
                        .putExtra("tip_type", "notification").putExtra("tip_value", "B to win")).setup();
        assertEquals("B to win", ((TextView) row(fromNotification.get(), R.id.tipRecycler, 0).findViewById(R.id.tvTip)).getText().toString());
        // Recreated (e.g. rotated), the screen keeps the tip once.
        fromNotification.recreate();
        // Exactly one stored entry after recreate, so replaying the notification intent does not
        // add the tip a second time.
        assertEquals(1, ((ArrayList<?>) Hawk.get("tip_list")).size());
        assertEquals("B to win", ((TextView) row(fromNotification.get(), R.id.tipRecycler, 0).findViewById(R.id.tvTip)).getText().toString());
    }

    @Test
    public void nonAdminAccountIsRefused() {
        // An account outside the admin set gets the refusal toast, the panel stays hidden, and no
        // Firebase user is left signed in.
        AdminActivity admin = signIn("someone@example.com");
        assertEquals("Access Denied", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, admin.findViewById(R.id.svAdmin).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void adminPostsNewsThenNewsShowsExpandsAndDeletesIt() {
        AdminActivity admin = signIn("admin@calc.example");
        type(admin, R.id.etHeaderAdmin, "Rain delay");
        type(admin, R.id.etNewsAdmin, "Play starts at 3 pm");
        admin.findViewById(R.id.ivPostNewsAdmin).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        View newsRow = row(news, R.id.newsRecycler, 0);
        // News rows reuse the tip row's view ids tvTip and ivTip; the list shows only the header,
        // so the content is checked in Hawk.
        assertEquals("Rain delay", ((TextView) newsRow.findViewById(R.id.tvTip)).getText().toString());
        assertEquals(1, (int) Hawk.get("news_count"));
        assertEquals("Play starts at 3 pm", ((ArrayList<NewsData>) Hawk.get("news_list")).get(0).getContent());

        // Tapping the row body opens the expand dialog; alertTitle and android.R.id.message are
        // the AlertDialog's own title and message views.
        newsRow.performClick();
        AlertDialog expanded = latestDialog();
        assertEquals("Rain delay", ((TextView) expanded.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Play starts at 3 pm", ((TextView) expanded.findViewById(android.R.id.message)).getText().toString());
        // Dismissed so that the delete confirmation becomes the latest dialog for
        // confirmLatestDialog.
        expanded.dismiss();

        newsRow.findViewById(R.id.ivTip).performClick();
        confirmLatestDialog();
        assertTrue(((ArrayList<?>) Hawk.get("news_list")).isEmpty());
        assertEquals(View.VISIBLE, news.findViewById(R.id.tvNoNewsData).getVisibility());
    }

    @Test
    public void analyticsAllBlankGivesErrorElseIsCopied() {
        AdminActivity admin = signIn("admin@calc.example");
        admin.findViewById(R.id.tvAnalyzeAdmin).performClick();
        assertEquals(View.VISIBLE, admin.findViewById(R.id.rlAnalytics).getVisibility());
        admin.findViewById(R.id.tvCreateAdminAnalytics).performClick();
        // With every analytics field blank, the create button only shows the error toast and
        // copies nothing.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());

        type(admin, R.id.team1Matches, "3");
        type(admin, R.id.team2Matches, "2");
        type(admin, R.id.commentType1, "good pitch");
        admin.findViewById(R.id.tvCreateAdminAnalytics).performClick();
        ClipboardManager clipboard = (ClipboardManager) admin.getSystemService(Context.CLIPBOARD_SERVICE);
        // The whole copied text is compared as the clipboard's first item, so any change to the
        // format the admin screen builds fails this line.
        assertEquals("an:\"[{a:[1,5,3,2,good_pitch]}]\"", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
