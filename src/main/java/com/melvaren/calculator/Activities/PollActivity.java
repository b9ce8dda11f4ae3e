/*
 * Shows the current day's match polls, read from Firebase Realtime Database under "poll/<dd-MM>",
 * and lets a signed-in user vote for one side of a match. The match list and the user's choice per
 * match are cached with Hawk under "poll_data", and the cache is used only when its date equals
 * today. onCreate fills the list from the cache or from fetchPoll, and pollClick(pos) opens the
 * detail panel for one match. Voting or opening player polls needs a signed-in user. Without one,
 * a Google sign-in intent is started, then onActivityResult and firebaseAuthWithGoogle resume into
 * submitOption or openPlayerPolls, chosen by the request code. The expanded flag marks that a
 * single match is open, and it gates both the team buttons and the back behaviour.
 */
package com.melvaren.calculator.Activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvaren.calculator.Adapters.PollsAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.PollData;
import com.melvaren.calculator.PollFragments.PlayerPollFragment;
import com.melvaren.calculator.R;
import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * All state lives in fields shared between the click listeners and the asynchronous database and
 * auth callbacks, which all run on the main thread.
 */
public class PollActivity extends AppCompatActivity {

    RecyclerView rvPolls;
    PollData pollData;
    PollsAdapter pollsAdapter;
    /**
     * selectedTeam is 1 for the first team and 2 for the second; selectedPos is an index into
     * pollList and selectedTeamList.
     */
    int selectedTeam, selectedPos = 0;
    TextView header, firstPercent, secPercent, noData;
    Button firstTeam, secTeam, btnPlayerPoll;
    RelativeLayout pollsLoader;
    ProgressBar progressBar;
    ConstraintLayout clPoll;
    FirebaseDatabase database;
    /**
     * Database key for the day, set once in onCreate, e.g. the fifth of March gives "05-03"; an
     * activity left open past midnight keeps the old key.
     */
    String today;
    ImageView emoji;
    Guideline glFirst, glSecond;
    FrameLayout flFragmentPlayerPoll;

    GoogleSignInClient mGoogleSignInClient;
    FirebaseAuth mAuth;
    FirebaseUser currentUser;
    /**
     * Request codes tell onActivityResult which action to resume after sign-in: voting, or opening
     * player polls.
     */
    private final int pollRequestCode = 123;
    private final int playerPollRequestCode = 1234;

    /**
     * Used both to add the player poll fragment and to find it again in onBackPressed.
     */
    private final String fragmentTag = "player_poll_frag";

    Date dateObject = new Date();
    /**
     * Locale.US keeps the digits ASCII so the formatted key matches the database child names.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM", Locale.US);

    LinearLayout llAdView;
    AdView adView;
    /**
     * True while a single match is shown, either the detail panel or the player poll fragment;
     * false while the list is shown.
     */
    boolean expanded = false;

    ValueAnimator firstAnim, secondAnim;

    /**
     * Parallel lists indexed by match: pollList holds "A v/s B", and selectedTeamList holds 0 for
     * not voted, 1 or 2. Database child i+1 holds the votes for match i, and child "0" holds the
     * match list.
     */
    ArrayList<String> pollList = new ArrayList<>();
    ArrayList<Integer> selectedTeamList = new ArrayList<>();

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);

        toolbar = findViewById(R.id.pollsToolbar);
        toolbar.setTitle(getString(R.string.polls_toolbar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_arrow);

        noData = findViewById(R.id.tvNoPollsData);
        clPoll = findViewById(R.id.clPoll);
        rvPolls = findViewById(R.id.pollsRecycler);
        emoji = findViewById(R.id.ivEmoji);

        btnPlayerPoll = findViewById(R.id.btnPlayerPoll);
        header = findViewById(R.id.tvPollHead);
        firstPercent = findViewById(R.id.tvFirstPercent);
        firstTeam = findViewById(R.id.tvFirstTeam);
        secTeam = findViewById(R.id.tvSecTeam);
        secPercent = findViewById(R.id.tvSecPercent);
        glFirst = findViewById(R.id.glPollHF75);
        glSecond = findViewById(R.id.glPollHS75);
        pollsLoader = findViewById(R.id.pollsLoader);
        progressBar = findViewById(R.id.progressBar);
        flFragmentPlayerPoll = findViewById(R.id.flFragmentPlayerPoll);
        today = sdf.format(dateObject);
        rvPolls.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given this pollList object, so mutating it and calling notifyAdapter
        // refreshes the list.
        pollsAdapter = new PollsAdapter(pollList, this);
        rvPolls.setAdapter(pollsAdapter);

        // A cached entry from an earlier day is ignored and refetched, which also resets every
        // choice to 0.
        if (Hawk.contains("poll_data")){
            pollData = Hawk.get("poll_data");
            if (pollData.getDate().equalsIgnoreCase(today)){
                pollList.addAll(pollData.getMatches());
                // selectedTeamList now refers to the cached list object rather than the empty one
                // created with the field.
                selectedTeamList = pollData.getTeamsSelected();
                notifyAdapter();

            } else {
                fetchPoll();

            }
        } else {
            fetchPoll();

        }

        // Without a signed-in user, the Google sign-in flow starts with playerPollRequestCode, and
        // firebaseAuthWithGoogle opens the player polls once auth succeeds.
        btnPlayerPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentUser == null){
                    Toast.makeText(PollActivity.this, getString(R.string.toastSignIn), Toast.LENGTH_LONG).show();
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, playerPollRequestCode);
                } else {
                    openPlayerPolls();

                }
            }
        });

        // Taps count only while a match is open. selectedTeam is stored before sign-in so that
        // submitOption, run after auth, still knows the choice.
        firstTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded){
                    selectedTeam = 1;

                    if (currentUser == null){
                        Toast.makeText(PollActivity.this, getString(R.string.toastSignIn), Toast.LENGTH_LONG).show();
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, pollRequestCode);
                    } else {
                        submitOption();
                    }
                }
            }
        });

        // Same flow as the first team, with value 2 and no toast before sign-in.
        secTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded){
                    selectedTeam = 2;

                    if (currentUser == null){
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, pollRequestCode);
                    } else {
                        submitOption();
                    }
                }
            }
        });

        // Builds mGoogleSignInClient and reads currentUser, both used by the click listeners
        // above; clicks are dispatched only after onCreate returns.
        googleSignIn();

        llAdView = findViewById(R.id.llAdViewPoll);
        // The banner is created and attached here, loaded in onResume and destroyed in onDestroy.
        adView = new AdView(this, getString(R.string.pollsAd), AdSize.BANNER_HEIGHT_50);
        llAdView.addView(adView);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it closes panels step by step
        // instead of always leaving.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back works in three levels. With the player poll fragment showing, it is removed and the
     * detail panel returns, and expanded stays true. With the detail panel showing, the list
     * returns. Otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (expanded){
            if (clPoll.getVisibility() != View.VISIBLE){
                // A missing fragment or a failed transaction is only logged, and the detail panel
                // is restored regardless.
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment fragmentToHide = fragmentManager.findFragmentByTag(fragmentTag);
                    fragmentManager.beginTransaction().setTransition(
                            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).hide(fragmentToHide).remove(
                            fragmentToHide).detach(fragmentToHide).commit();
                } catch (Exception e){
                    FirebaseCrashlytics.getInstance().log(e.toString() + "////// Player poll fragment detach");
                }
                clPoll.setVisibility(View.VISIBLE);
                flFragmentPlayerPoll.setVisibility(View.GONE);
                toolbar.setTitle(getString(R.string.polls_toolbar));
            } else {
                expanded = false;
                clPoll.setVisibility(View.GONE);
                rvPolls.setVisibility(View.VISIBLE);
                pollsLoader.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

        } else {
            finish();
        }
    }

    /**
     * Reads "poll/<today>/0" once. Its value lists matches separated by "?", each as "A/B". For
     * "Red/Blue?Green/Gold", pollList becomes "Red v/s Blue" and "Green v/s Gold",
     * selectedTeamList gains two zeros, and the result is cached in Hawk.
     */
    private void fetchPoll(){
        try {
            pollsLoader.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            database = FirebaseDatabase.getInstance();
            database.getReference("poll").child(today).child("0").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        String matches = snapshot.getValue(String.class);
                        // A missing node gives null, and a blank string is treated the same: the
                        // "no data" view is shown.
                        if (matches == null || Common.isBlank(matches)){
                            noMatches();
                        } else {
                            // Pattern.quote is needed because split takes a regex and "?" is a
                            // regex metacharacter.
                            String[] splitter = matches.split(Pattern.quote("?"));
                            pollList.clear();
                            pollData = new PollData();
                            for (int i=0; i<splitter.length; i++){
                                // Only the first "/" becomes " v/s ", and pollClick later splits
                                // on that separator to get the two team names.
                                String match = splitter[i].replaceFirst("/", " v/s ");
                                pollList.add(match);
                                // Every fetched match starts as not voted.
                                selectedTeamList.add(0);
                            }
                            pollData.setDate(today);
                            pollData.setMatches(pollList);
                            pollData.setTeamsSelected(selectedTeamList);
                            Hawk.put("poll_data", pollData);
                            notifyAdapter();
                        }
                        // The loader is hidden on both the empty path and the filled path.
                        pollsLoader.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e){
                        showError();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    showError();
                }
            });
        } catch (Exception e){
            // A failure before the listener is attached shows the empty view as well as the error
            // toast.
            noMatches();
            showError();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void noMatches(){
        rvPolls.setVisibility(View.GONE);
        noData.setVisibility(View.VISIBLE);
    }

    /**
     * Switches from the "no data" view back to the list and redraws it from pollList.
     */
    private void notifyAdapter(){
        rvPolls.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
        pollsAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the detail panel for match pos. An unvoted match gets active team buttons and a
     * question. A voted match gets disabled buttons and a fresh read of its vote counts.
     */
    public void pollClick(int pos){
        expanded = true;
        selectedPos = pos;
        rvPolls.setVisibility(View.GONE);
        clPoll.setVisibility(View.VISIBLE);
        firstPercent.setVisibility(View.GONE);
        secPercent.setVisibility(View.GONE);
        // The match text must contain " v/s "; without it, index 1 of the split throws.
        firstTeam.setText(pollList.get(selectedPos).split(" v/s ")[0]);
        secTeam.setText(pollList.get(selectedPos).split(" v/s ")[1]);

        // 0 means not yet voted on this device.
        if (selectedTeamList.get(selectedPos) == 0){
            firstPercent.setVisibility(View.GONE);
            secPercent.setVisibility(View.GONE);
            firstTeam.setClickable(true);
            secTeam.setClickable(true);
            header.setText(getString(R.string.labelPollQuest));
            emoji.setImageDrawable(ContextCompat.getDrawable(PollActivity.this, R.drawable.ic_think_emoji));
        } else {
            emoji.setImageDrawable(null);
            firstTeam.setClickable(false);
            secTeam.setClickable(false);
            if (selectedTeamList.get(selectedPos) == 1){
                header.setText("You have chosen " + pollList.get(selectedPos).split(" v/s ")[0]);
            } else {
                header.setText("You have chosen " + pollList.get(selectedPos).split(" v/s ")[1]);
            }
            pollsLoader.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            database = FirebaseDatabase.getInstance();
            // Child selectedPos+1 holds the counts as "first/second", e.g. "30/10", because child
            // "0" holds the match list.
            database.getReference("poll").child(today).child(String.valueOf(selectedPos+1)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        String votes = snapshot.getValue(String.class);
                        String[] splitter = votes.split(Pattern.quote("/"));
                        float firstPoll = Float.parseFloat(splitter[0]);
                        float secPoll = Float.parseFloat(splitter[1]);
                        showVoteShares(firstPoll, secPoll);
                        pollsLoader.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(e);
                        showError();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    showError();
                }
            });
        }
    }

    /**
     * Reads the counts for the open match, adds one to the chosen side and writes them back as
     * whole numbers, e.g. "30/10" with team 2 becomes "30/11". The buttons are disabled first so a
     * second tap can't submit again while the read is pending.
     */
    private void submitOption(){
        firstTeam.setClickable(false);
        secTeam.setClickable(false);
        pollsLoader.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        database = FirebaseDatabase.getInstance();
        database.getReference("poll").child(today).child(String.valueOf(selectedPos+1)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    String votes = snapshot.getValue(String.class);
                    String[] splitter = votes.split(Pattern.quote("/"));
                    float firstPoll = Float.parseFloat(splitter[0]);
                    float secPoll = Float.parseFloat(splitter[1]);
                    // selectedTeam is 1 or 2 here; any value other than 1 counts for the second
                    // team.
                    if (selectedTeam == 1){
                        firstPoll += 1f;
                    } else {
                        secPoll += 1f;
                    }
                    String result = String.valueOf(Math.round(firstPoll)) + "/" + String.valueOf(Math.round(secPoll));
                    // Effectively-final copies are needed so the success listener can capture the
                    // updated counts.
                    float finalFirstPoll = firstPoll;
                    float finalSecPoll = secPoll;
                    database.getReference("poll").child(today).child(String.valueOf(selectedPos+1)).setValue(result).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            // The cache is reread from Hawk, and selectedTeamList is pointed at it
                            // before showVoteShares, which picks the emoji from the new choice.
                            pollData = Hawk.get("poll_data");
                            selectedTeamList = pollData.getTeamsSelected();
                            // This writes the choice into the same list selectedTeamList now
                            // refers to, so memory and the persisted cache agree after the put.
                            pollData.getTeamsSelected().set(selectedPos, selectedTeam);
                            showVoteShares(finalFirstPoll, finalSecPoll);
                            Hawk.put("poll_data", pollData);
                            if (selectedTeam == 1){
                                header.setText("You chose " + pollList.get(selectedPos).split(" v/s ")[0]);
                            } else {
                                header.setText("You chose " + pollList.get(selectedPos).split(" v/s ")[1]);
                            }
                        }
                    });
                    // The loader hides as soon as the write is issued; the header and shares
                    // change only on success.
                    pollsLoader.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                } catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                    showError();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                showError();
            }
        });
    }

    /**
     * requestIdToken with the web client id makes the sign-in result carry the ID token that
     * firebaseAuthWithGoogle exchanges for a Firebase credential. currentUser stays null until
     * someone has signed in.
     */
    private void googleSignIn(){
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
    }

    /**
     * Continues the sign-in started by either button; the request code is passed on so the right
     * action resumes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if(resultCode == RESULT_OK && (requestCode == pollRequestCode || requestCode == playerPollRequestCode)) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                firebaseAuthWithGoogle(account, requestCode);
            } catch (ApiException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                showError();
            }
        } else {
            // A cancelled sign-in, or any other result or request code, ends here with a short
            // toast.
            pollsLoader.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Unsuccessful sign-in", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. On success it continues with the
     * action named by requestCode, using selectedTeam and selectedPos as set before sign-in.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct, int requestCode) {
        pollsLoader.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            currentUser = mAuth.getCurrentUser();
                            // submitOption manages the loader itself, so it is left visible here.
                            if (requestCode == pollRequestCode){
                                submitOption();
                            } else {
                                pollsLoader.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                openPlayerPolls();
                            }
                        } else {
                            // Failure is reported both here and by the failure listener below.
                            showError();
                            // If sign in fails, display a message to the user.
                            FirebaseCrashlytics.getInstance().log(task.getException().toString());

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showError();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    /**
     * Each share is rounded on its own, so the two can sum to 99 or 101. For 30 and 11, total 41
     * gives 73 and 27. For 1 and 7, 12.5 and 87.5 round half up to 13 and 88.
     */
    private void showVoteShares(float firstPoll, float secPoll){
        float total = firstPoll + secPoll;
        int firstPollPercent = Math.round((firstPoll/total)*100);
        int secPollPercent = Math.round((secPoll/total)*100);

        firstPercent.setVisibility(View.VISIBLE);
        secPercent.setVisibility(View.VISIBLE);

        setUpAnim(firstPollPercent, secPollPercent);

        // The emoji follows the share of the team the user picked: below 21 dead, 21 to 40 sad, 41
        // to 60 shy, 61 to 79 joy, 80 and up love. A second-team pick at 27% shows sad.
        if (selectedTeamList.get(selectedPos) == 1){
            if (firstPollPercent < 21){
                emoji.setImageDrawable(ContextCompat.getDrawable(PollActivity.this,
                        R.drawable.ic_dead_emoji));
            } else if (firstPollPercent < 41){
                emoji.setImageDrawable(ContextCompat.getDrawable(PollActivity.this,
                        R.drawable.ic_sad_emoji));
            } else if (firstPollPercent < 61){
                emoji.setImageDrawable(ContextCompat.getDrawable(PollActivity.this,
                        R.drawable.ic_shy_emoji));
            } else if (firstPollPercent < 80){
                emoji.setImageDrawable(ContextCompat.getDrawable(PollActivity.this,
                        R.drawable.ic_joy_emoji));
            } else {
                emoji.setImageDrawable(ContextCompat.getDrawable(PollActivity.this,
                        R.drawable.ic_love_emoji));
            }
        } else {
            if (secPollPercent < 21){
                emoji.setImageDrawable(ContextCompat.getDrawable(PollActivity.this,
                        R.drawable.ic_dead_emoji));
            } else if (secPollPercent < 41){
                emoji.setImageDrawable(ContextCompat.getDrawable(PollActivity.this,
                        R.drawable.ic_sad_emoji));
            } else if (secPollPercent < 61){
                emoji.setImageDrawable(ContextCompat.getDrawable(PollActivity.this,
                        R.drawable.ic_shy_emoji));
            } else if (secPollPercent < 80){
                emoji.setImageDrawable(ContextCompat.getDrawable(PollActivity.this,
                        R.drawable.ic_joy_emoji));
            } else {
                emoji.setImageDrawable(ContextCompat.getDrawable(PollActivity.this,
                        R.drawable.ic_love_emoji));
            }
        }
    }

    /**
     * Each guideline starts at 0.75 of the parent and moves up by half its percentage, e.g. 73%
     * ends at 0.75 - 0.365 = 0.385.
     */
    private void setUpAnim(float firstPollPercent, float secPollPercent){

        ConstraintLayout.LayoutParams glFirstLP = (ConstraintLayout.LayoutParams) glFirst.getLayoutParams();
        ConstraintLayout.LayoutParams glSecondLP = (ConstraintLayout.LayoutParams) glSecond.getLayoutParams();

        // Below 10% the offset is fixed at 0.05 and the label is set once to the exact percentage.
        // At 10% and above, the label counts up during the animation.
        if (firstPollPercent < 10){
            firstAnim = ValueAnimator.ofFloat(0f, (float) 0.05);
            firstAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    Float value = (Float) animation.getAnimatedValue();

                    glFirstLP.guidePercent = (float) 0.75 - value;

                    glFirst.setLayoutParams(glFirstLP);
                    glFirst.requestLayout();
                }
            });
            firstPercent.setText(firstPollPercent + "%");
        } else {
            firstAnim = ValueAnimator.ofFloat(0f, firstPollPercent/200f);
            firstAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    Float value = (Float) animation.getAnimatedValue();

                    glFirstLP.guidePercent = (float) 0.75 - value;

                    glFirst.setLayoutParams(glFirstLP);
                    glFirst.requestLayout();
                    // value*200 turns the animated offset back into a percentage, so the label
                    // ends exactly at firstPollPercent.
                    firstPercent.setText(Math.round(value*200) + "%");
                }
            });
        }

        if (secPollPercent < 10){
            secondAnim = ValueAnimator.ofFloat(0f, (float) 0.05);
            secondAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    Float value = (Float) animation.getAnimatedValue();

                    glSecondLP.guidePercent = (float) 0.75 - value;

                    glSecond.setLayoutParams(glSecondLP);
                    glSecond.requestLayout();
                }
            });
            secPercent.setText(secPollPercent + "%");
        } else {
            secondAnim = ValueAnimator.ofFloat(0f, secPollPercent/200f);
            secondAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    Float value = (Float) animation.getAnimatedValue();

                    glSecondLP.guidePercent = (float) 0.75 - value;

                    glSecond.setLayoutParams(glSecondLP);
                    glSecond.requestLayout();
                    // Same conversion as the first team: the label ends at secPollPercent.
                    secPercent.setText(Math.round(value*200) + "%");
                }
            });
        }

        // Both guidelines animate at the same time over one second.
        firstAnim.setDuration(1000).start();
        secondAnim.setDuration(1000).start();
    }

    /**
     * Shared failure path: it clears the loader and shows a generic error toast.
     */
    private void showError(){
        pollsLoader.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A new ad load is requested on every resume; a failure is only printed.
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(Common.getAdListener()).build());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad view is released, and the loader is hidden in case a callback left it showing.
        super.onDestroy();
        if (adView != null){
            adView.destroy();
        }
        if (pollsLoader != null){
            pollsLoader.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the detail panel and shows PlayerPollFragment for selectedPos under fragmentTag, which
     * onBackPressed uses to find and remove it. expanded is not changed, so back returns to the
     * detail panel.
     */
    private void openPlayerPolls(){
        clPoll.setVisibility(View.GONE);
        flFragmentPlayerPoll.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().setTransition(
                FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.flFragmentPlayerPoll,
                PlayerPollFragment.newInstance(selectedPos), fragmentTag).commit();
        // The toolbar shows the match text taken from pollData, which was filled from the cache or
        // by fetchPoll.
        toolbar.setTitle(pollData.getMatches().get(selectedPos));
    }
}
