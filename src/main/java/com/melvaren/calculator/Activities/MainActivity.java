/*
 * Runs the app's home screen. A bottom navigation bar switches between four fragments that share
 * one container, by hiding one and showing another. Tapping the toolbar slides two guidelines to
 * open or close a panel of tiles that launch other activities, and a filter dialog hands its
 * choices to the visible fragment through FilterCallBacks. onCreate must bind the dialog's views
 * before attaching listeners, and onClick then serves the tiles, the toolbar and the dialog by
 * view id. The down flag and activeFrag are shared state: switching tabs, pressing back and
 * applying a filter all close the panel by replaying a toolbar click.
 */
package com.melvaren.calculator.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.MainFragments.MatchbetFragment;
import com.melvaren.calculator.MainFragments.PlayerRatioFragment;
import com.melvaren.calculator.MainFragments.ScheduleFragment;
import com.melvaren.calculator.MainFragments.SessionFragment;
import com.melvaren.calculator.R;
import com.melvaren.calculator.interfaces.FilterCallBacks;

import java.util.Calendar;

/**
 * Implements View.OnClickListener itself, so one onClick method serves the menu tiles, the
 * toolbar, the filter icon and the controls inside the filter dialog.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    Guideline gl0, gl10;
    ValueAnimator downAnim, upAnim;
    /**
     * True while the menu panel is open. Each toolbar click flips it and picks which animator
     * runs, and other paths close the panel by clicking the toolbar only when it is true.
     */
    boolean down = false;
    BottomNavigationView bottomNavigationView;
    /**
     * The fragment now shown. openFragment hides it before showing the next one, and
     * initializeDialog uses its type to pick the filter target. It becomes null when openFragment
     * gets an unknown item id.
     */
    Fragment activeFrag;
    LinearLayout llCalc, llInfo, llNews, llPolls, llParty, llRemind, llChat, llShare, llWoc, llTip, llTutorial;
    LinearLayout llAdViewMain;
    AdView adView;
    FragmentManager fragmentManager = getSupportFragmentManager();
    ConstraintLayout clMain;
    Dialog dialog;
    ImageView ivMenu, ivFilter, ivCross;
    /**
     * The four fragments are never removed, only hidden and shown, so each keeps its state while
     * another tab is open.
     */
    Fragment matchBet, session, playerRatio, schedule;
    EditText team1, team2, date;
    TextView tvODI, tvT20, tvTest, tvProfit, tvLoss, tvApply, tvClear, tvFilterTitle;
    boolean isFiltered = false;
    /**
     * Filter choices, where an empty string means nothing is chosen for that field. filterFormat
     * holds at most one of ODI, T20 or TEST, and filterResult at most one of profit or loss.
     */
    String filterFormat = "", filterResult = "", filterTeam1 = "", filterTeam2 = "", filterDate = "";
    DatePickerDialog datePickerDialog;
    /**
     * Today's date from onResume, with Calendar's zero-based month, used as the date picker's
     * starting date. A picked date overwrites them with a one-based month.
     */
    int mYear, mMonth, mDay;
    /**
     * The fragment that receives apply and clear, set each time the dialog opens for a fragment
     * other than the schedule.
     */
    FilterCallBacks filterCallBacks;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        ivMenu = findViewById(R.id.toolbarImage);
        ivFilter = findViewById(R.id.filterImage);
        gl0 = findViewById(R.id.glMain0);
        gl10 = findViewById(R.id.glMain10);
        llCalc = findViewById(R.id.calcLayout);
        llInfo = findViewById(R.id.infoLayout);
        llNews = findViewById(R.id.newsLayout);
        llPolls = findViewById(R.id.pollLayout);
        llParty = findViewById(R.id.partyLayout);
        llRemind = findViewById(R.id.remindLayout);
        llChat = findViewById(R.id.chatLayout);
        llShare = findViewById(R.id.shareLayout);
        llWoc = findViewById(R.id.woc_layout);
        llTip = findViewById(R.id.tipLayout);
        llTutorial = findViewById(R.id.tutorialLayout);
        llAdViewMain = findViewById(R.id.llAdViewMain);
        clMain = findViewById(R.id.mainConst);
        bottomNavigationView = findViewById(R.id.bottom_main_navigation);

        // Clipping the toolbar to its outline and colouring the status bar both need API 21, so
        // older devices keep the default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setClipToOutline(true);

            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorGradientStart));
        }
        tabSetup();
        setUpAnim();
        // The dialog must be built before setClickListener, because that method attaches listeners
        // to views found inside the dialog, and they are null until this call.
        initializeDialog();
        setClickListener();
        // The notification's screen opens once, not again when the activity is recreated.
        if (savedInstanceState == null)
            handleNotification();

        // The banner is only created and attached here; its first load happens in onResume, which
        // runs after onCreate.
        adView = new AdView(this, getString(R.string.homeScreenAd), AdSize.BANNER_HEIGHT_50);
        llAdViewMain.addView(adView);
    }

    public void tabSetup() {

        // After a recreation the fragment manager holds the restored fragments: they are found by
        // tag, and the shown one is active, instead of adding new ones on top of them.
        if (fragmentManager.findFragmentByTag("schedule") != null) {
            session = fragmentManager.findFragmentByTag("session");
            matchBet = fragmentManager.findFragmentByTag("matchBet");
            schedule = fragmentManager.findFragmentByTag("schedule");
            playerRatio = fragmentManager.findFragmentByTag("playerRatio");
            // Only one fragment is shown at a time, so the one that is not hidden is the active
            // one. If several were shown, the last in this order would win.
            for (Fragment fragment : new Fragment[]{session, matchBet, schedule, playerRatio})
                if (!fragment.isHidden()) activeFrag = fragment;
            // The filter icon follows the restored tab, since the schedule has no filter.
            ivFilter.setVisibility(activeFrag == schedule ? View.GONE : View.VISIBLE);
            return;
        }
        session = new SessionFragment();
        matchBet = new MatchbetFragment();
        schedule = new ScheduleFragment();
        playerRatio = new PlayerRatioFragment();

        //initializing active fragment
        activeFrag = schedule;

        // The other three are added hidden, each in its own transaction, so only the schedule
        // shows at first. Their tags are what the restore branch above looks them up by.
        fragmentManager.beginTransaction().add(R.id.main_container, playerRatio, "playerRatio").hide(playerRatio).commit();
        fragmentManager.beginTransaction().add(R.id.main_container, session, "session").hide(session).commit();
        fragmentManager.beginTransaction().add(R.id.main_container, matchBet, "matchBet").hide(matchBet).commit();
        fragmentManager.beginTransaction().add(R.id.main_container, schedule, "schedule").commit();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh ad request is sent on every resume, using the shared listener from Common.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(Common.getAdListener()).build());

        // These values only matter until the date picker is first built, since it reads them once
        // when it is constructed.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


    }

    //setting up toolbar animations
    private void setUpAnim() {

        // Both animators move gl0 between 0.03 and 0.88 of the layout, and gl10 stays 0.12 further
        // along. At the end of downAnim gl0 sits at 0.88 and gl10 at 1.00, and upAnim takes them
        // back to 0.03 and 0.15.
        downAnim = ValueAnimator.ofFloat(0.03f, 0.88f);
        upAnim = ValueAnimator.ofFloat(0.88f, 0.03f);


        // The same LayoutParams objects are captured once and changed on every frame;
        // setLayoutParams then applies the new guidePercent.
        final ConstraintLayout.LayoutParams gl0LP = (ConstraintLayout.LayoutParams) gl0.getLayoutParams();
        final ConstraintLayout.LayoutParams gl10LP = (ConstraintLayout.LayoutParams) gl10.getLayoutParams();


        downAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float progress = (Float) animation.getAnimatedValue();

                gl0LP.guidePercent = progress;
                gl10LP.guidePercent = progress + 0.12f;

                gl0.setLayoutParams(gl0LP);
                gl10.setLayoutParams(gl10LP);

                gl0.requestLayout();
                gl10.requestLayout();
            }
        });

        upAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float progress = (Float) animation.getAnimatedValue();

                gl0LP.guidePercent = progress;
                gl10LP.guidePercent = progress + 0.12f;


                gl0.setLayoutParams(gl0LP);
                gl10.setLayoutParams(gl10LP);
                gl0.requestLayout();
                gl10.requestLayout();
            }
        });

        // Both take 300 ms, the same length as the panel's fade-out in onClick.
        downAnim.setDuration(300);
        upAnim.setDuration(300);

    }

    private void setClickListener() {

        // Every tile, the toolbar, the filter icon and the dialog controls share onClick, which
        // tells them apart by view id.
        llPolls.setOnClickListener(this);
        llInfo.setOnClickListener(this);
        llNews.setOnClickListener(this);
        llParty.setOnClickListener(this);
        llCalc.setOnClickListener(this);
        llRemind.setOnClickListener(this);
        llTip.setOnClickListener(this);
        llTutorial.setOnClickListener(this);
        llChat.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llWoc.setOnClickListener(this);


        toolbar.setOnClickListener(this);
        ivFilter.setOnClickListener(this);


        tvApply.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        date.setOnClickListener(this);
        tvProfit.setOnClickListener(this);
        tvLoss.setOnClickListener(this);
        tvTest.setOnClickListener(this);
        tvODI.setOnClickListener(this);
        tvT20.setOnClickListener(this);
        ivCross.setOnClickListener(this);


        // Selecting a tab only switches fragments; returning true lets the bar mark the item as
        // selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                openFragment(item.getItemId());
                return true;
            }
        });

        // Reselecting the current tab still runs openFragment, which shows the same fragment again
        // and closes the panel if it is open.
        bottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                openFragment(item.getItemId());
            }
        });
    }

    //opening selected fragment
    private void openFragment(int itemId) {
        Fragment selectedFrag;
        // Each known tab hides the previous fragment and shows its own in one transaction. The
        // filter icon shows for every tab except the schedule.
        switch (itemId) {
            case R.id.action_matchbet:
                selectedFrag = matchBet;
                ivFilter.setVisibility(View.VISIBLE);
                fragmentManager.beginTransaction().hide(activeFrag).show(selectedFrag).commit();
                activeFrag = selectedFrag;
                break;
            case R.id.action_session:
                selectedFrag = session;
                ivFilter.setVisibility(View.VISIBLE);
                fragmentManager.beginTransaction().hide(activeFrag).show(selectedFrag).commit();
                activeFrag = selectedFrag;
                break;
            case R.id.action_player:
                selectedFrag = playerRatio;
                ivFilter.setVisibility(View.VISIBLE);
                fragmentManager.beginTransaction().hide(activeFrag).show(selectedFrag).commit();
                activeFrag = selectedFrag;
                break;
            case R.id.action_schedule:
                selectedFrag = schedule;
                ivFilter.setVisibility(View.GONE);
                fragmentManager.beginTransaction().hide(activeFrag).show(selectedFrag).commit();
                activeFrag = selectedFrag;
                break;
            default:
                // An unknown id changes no fragment and leaves activeFrag null until another tab
                // is chosen.
                activeFrag = null;
                break;
        }
        // Switching tabs closes the menu panel by replaying a toolbar click, which runs the same
        // up animation and fade.
        if (down)
            toolbar.performClick();
    }

    @Override
    public void onBackPressed() {


        // Back first closes an open panel, then returns to the schedule tab, and only leaves the
        // activity when the schedule is already showing.
        if (down) {
            toolbar.performClick();

        } else {
            if (activeFrag != schedule) {
                ivFilter.setVisibility(View.GONE);
                // Setting the selected item fires the selection listener, so openFragment does the
                // actual fragment switch.
                bottomNavigationView.setSelectedItemId(R.id.action_schedule);
            } else {
                finish();
            }

        }
    }

    /**
     * Has two roles. The first call, from onCreate, only builds the dialog and binds its views;
     * each later call, from the filter icon, picks the filter target and shows the dialog.
     */
    private void initializeDialog() {
        if (dialog == null) {
            dialog = new Dialog(this);
            // The transparent window background lets the layout's own background show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_filter_main);
            tvODI = dialog.findViewById(R.id.tvODIFilter);
            tvT20 = dialog.findViewById(R.id.tvT20Filter);
            tvTest = dialog.findViewById(R.id.tvTESTFilter);
            tvProfit = dialog.findViewById(R.id.tvProfitFilter);
            tvLoss = dialog.findViewById(R.id.tvLossFilter);
            tvApply = dialog.findViewById(R.id.tvApplyFilter);
            tvClear = dialog.findViewById(R.id.tvClearFilter);
            ivCross = dialog.findViewById(R.id.ivCancelMainFilter);
            team1 = dialog.findViewById(R.id.etTeam1Filter);
            team2 = dialog.findViewById(R.id.etTeam2Filter);
            date = dialog.findViewById(R.id.etDateFilter);
            tvFilterTitle = dialog.findViewById(R.id.tvFilterTitle);
        } else {

            // On the schedule tab the dialog is not shown, and a toast explains why.
            if (activeFrag instanceof ScheduleFragment) {
                Toast.makeText(this, "Filter cannot be applied on schedule", Toast.LENGTH_SHORT).show();
                return;
            } else if (activeFrag instanceof MatchbetFragment) {
                tvFilterTitle.setText("MatchBet filter");
                // The cast needs each filterable fragment to implement FilterCallBacks; one that
                // does not would throw ClassCastException here.
                filterCallBacks = (FilterCallBacks) matchBet;
            } else if (activeFrag instanceof SessionFragment) {
                tvFilterTitle.setText("Session filter");
                filterCallBacks = (FilterCallBacks) session;
            } else if (activeFrag instanceof PlayerRatioFragment) {
                filterCallBacks = (FilterCallBacks) playerRatio;
                tvFilterTitle.setText("Player ratio filter");
            }

            // The choices stay in the activity's fields, so selections made for one fragment
            // appear again when the dialog opens for another.
            dialog.show();
        }
    }


    /**
     * Marks options as not chosen by removing the highlight background and using the dark text
     * colour. It does not touch the filter fields.
     */
    private void setUnselected(TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setBackground(null);
            textView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    private void setSelected(TextView textView) {
        textView.setBackground(ContextCompat.getDrawable(this, R.drawable.curved_background_track));
        textView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            //opening calculator
            case R.id.calcLayout:
                startActivity(new Intent(this, Calculator.class));
                break;

            //opening information activity
            case R.id.infoLayout:
                startActivity(new Intent(this, InfoActivity.class));
                break;

            //opening news activity
            case R.id.newsLayout:
                startActivity(new Intent(this, NewsActivity.class));
                break;

            //opening poll activity
            case R.id.pollLayout:
                startActivity(new Intent(this, PollActivity.class));
                break;

            //opening Tutorial activity
            case R.id.tutorialLayout:
                startActivity(new Intent(this, TutorialActivity.class));
                break;

            //opening party activity
            case R.id.partyLayout:
                startActivity(new Intent(this, PartyActivity.class));
                break;

            //opening Reminder activity
            case R.id.remindLayout:
                startActivity(new Intent(this, BookActivity.class));
                break;

            //opening chat list activity
            case R.id.chatLayout:
                startActivity(new Intent(this, ChatListActivity.class));
                break;

            //sharing App with available Platforms
            case R.id.shareLayout:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareMsg));
                sendIntent.setType("text/plain");
                // A null chooser title leaves the system's default heading.
                startActivity(Intent.createChooser(sendIntent, null));
                break;

            case R.id.woc_layout:
                // Opens another app's store listing by its package name.
                openStorePage("com.msquarenine.whatsoncards");
                break;


            case R.id.etDateFilter:
                // The picker is built once and reused, so later taps reopen it on the date last
                // set in it, not on a newly read date.
                if (datePickerDialog == null) {
                    datePickerDialog = new DatePickerDialog(this,
                            R.style.MyDialogTheme,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    mYear = year;
                                    // DatePicker months are zero-based, so one is added: a picked
                                    // monthOfYear of 2 is stored and shown as month 3.
                                    mMonth = monthOfYear + 1;
                                    mDay = dayOfMonth;
                                    // The text is year, month and day joined by hyphens, with
                                    // month and day passed through Common.getTwoDigitString. This
                                    // text is what Apply sends as the date.
                                    date.setText(mYear + "-" + Common.getTwoDigitString(String.valueOf(mMonth)) + "-" + Common.getTwoDigitString(String.valueOf(mDay)));

                                }
                            }, mYear, mMonth, mDay);
                }
                datePickerDialog.show();
                break;

            //opening tip activity
            case R.id.tipLayout:
                intent = new Intent(this, TipActivity.class);
                // The tip screen learns its source from tip_type. From this tile the type is
                // always firebase and no tip_value is sent.
                intent.putExtra("tip_type", "firebase");
                startActivity(intent);
                break;

            //performing animation of toolbar when any options are opened
            case R.id.main_toolbar:

                // Closing: the guidelines slide back while the panel fades out over 300 ms, and
                // the panel is set to GONE when the fade ends, so it no longer takes touches.
                if (down) {
                    down = false;
                    upAnim.start();
                    ivMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_toolbar));
                    clMain.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            clMain.setVisibility(View.GONE);
                        }
                    }).start();
                } else {
                    // Opening: the panel is made VISIBLE before fading in, since a GONE view would
                    // not show the fade.
                    down = true;
                    downAnim.start();
                    ivMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_grid));
                    clMain.setVisibility(View.VISIBLE);
                    // The listener is replaced with an empty one because a view's animate() reuses
                    // one animator, and its listener persists. Otherwise the GONE listener from
                    // closing would fire at the end of this fade-in and hide the panel again.
                    clMain.animate().alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }
                    }).start();
                }
                break;

            case R.id.filterImage:
                // The dialog is already built, so this call takes the branch that picks the target
                // fragment and shows the dialog.
                initializeDialog();
                break;


            case R.id.ivCancelMainFilter:
                // Dismissing with the cross keeps all choices and typed text for the next opening.
                dialog.dismiss();
                break;

            case R.id.tvODIFilter:
                // The three format options act as one choice. Tapping the chosen one clears it;
                // tapping another selects it and removes the highlight from the other two.
                if (filterFormat.equalsIgnoreCase("ODI")) {
                    setUnselected(tvODI);
                    filterFormat = "";
                } else {
                    filterFormat = "ODI";
                    setSelected(tvODI);
                    setUnselected(tvTest, tvT20);
                }

                break;

            case R.id.tvT20Filter:
                if (filterFormat.equalsIgnoreCase("T20")) {
                    setUnselected(tvT20);
                    filterFormat = "";
                } else {
                    filterFormat = "T20";
                    setSelected(tvT20);
                    setUnselected(tvODI, tvTest);
                }
                break;

            case R.id.tvTESTFilter:
                if (filterFormat.equalsIgnoreCase("TEST")) {
                    setUnselected(tvTest);
                    filterFormat = "";
                } else {
                    filterFormat = "TEST";
                    setSelected(tvTest);
                    setUnselected(tvODI, tvT20);
                }
                break;

            case R.id.tvProfitFilter:
                // Profit and loss work the same way as a pair.
                if (filterResult.equalsIgnoreCase("profit")) {
                    setUnselected(tvProfit);
                    filterResult = "";
                } else {
                    filterResult = "profit";
                    setUnselected(tvLoss);
                    setSelected(tvProfit);
                }

                break;

            case R.id.tvLossFilter:
                if (filterResult.equalsIgnoreCase("loss")) {
                    setUnselected(tvLoss);
                    filterResult = "";
                } else {
                    filterResult = "loss";
                    setUnselected(tvProfit);
                    setSelected(tvLoss);
                }
                break;

            case R.id.tvClearFilter:
                // Tells the target fragment to drop its filter, then resets the highlights, the
                // text fields and the format and result choices.
                filterCallBacks.clearFilter();
                setUnselected(tvODI);
                setUnselected(tvTest);
                setUnselected(tvT20);
                setUnselected(tvProfit);
                setUnselected(tvLoss);

                team1.setText("");
                team2.setText("");
                date.setText("");
                filterResult = "";
                filterFormat = "";
                isFiltered = false;
                dialog.dismiss();
                break;

            case R.id.tvApplyFilter:
                // The team and date texts are read only now, while format and result were already
                // set by the option taps. Options left unchosen are passed as empty strings.
                isFiltered = true;
                filterTeam1 = team1.getText().toString();
                filterTeam2 = team2.getText().toString();
                filterDate = date.getText().toString();
                filterCallBacks.applyFilter(filterTeam1, filterTeam2, filterDate, filterFormat, filterResult);
                dialog.dismiss();
                // Also closes the menu panel if it is open.
                if (down) {
                    toolbar.performClick();
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The filter and date dialogs are closed with the activity, so their windows don't leak.
        dialog.dismiss();
        if (datePickerDialog != null)
            datePickerDialog.dismiss();
        dialog = null;
        if (adView != null) {
            adView.destroy();
        }
    }


    /**
     * Reads the launch intent's action extra, compared without regard to case, and opens the
     * matching screen for tip, news, poll, reminder, chat, update or link. Any other value opens
     * nothing.
     */
    private void handleNotification() {

        // Any exception here is caught and ignored, so a malformed notification does not end
        // onCreate. For example, a missing action extra makes toString throw, and nothing opens.
        try {
            Intent intent;
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().get("action").toString().equalsIgnoreCase("tip")) {

                    intent = new Intent(this, TipActivity.class);

                    // With a value, the tip screen gets it directly as tip_value with type
                    // notification. Without one it falls back to the firebase type that the tile
                    // uses.
                    if (getIntent().getExtras().get("value") != null) {
                        intent.putExtra("tip_type", "notification");
                        intent.putExtra("tip_value", getIntent().getExtras().get("value").toString());
                    } else {
                        intent.putExtra("tip_type", "firebase");
                    }
                    startActivity(intent);
                } else if (getIntent().getExtras().get("action").toString().equalsIgnoreCase("news")) {

                    startActivity(new Intent(MainActivity.this, NewsActivity.class));

                } else if (getIntent().getExtras().get("action").toString().equalsIgnoreCase("poll")) {

                    startActivity(new Intent(MainActivity.this, PollActivity.class));

                } else if (getIntent().getExtras().get("action").toString().equalsIgnoreCase("reminder")) {

                    startActivity(new Intent(MainActivity.this, CalendarActivity.class));

                } else if (getIntent().getExtras().get("action").toString().equalsIgnoreCase("chat")) {

                    startActivity(new Intent(MainActivity.this, ChatListActivity.class));

                } else if (getIntent().getExtras().get("action").toString().equalsIgnoreCase("update")) {

                    // update opens this app's own store listing.
                    openStorePage(this.getPackageName());
                } else if (getIntent().getExtras().get("action").toString().equalsIgnoreCase("link") && getIntent().getExtras().get("value") != null) {

                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getIntent().getExtras().get("value").toString()));
                    startActivity(i);

                }
            }


        } catch (Exception e) {
        }
    }

    /**
     * Tries the store app's market scheme first. If no activity can handle it, startActivity
     * throws ActivityNotFoundException and the same listing opens as a web page instead.
     */
    private void openStorePage(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
