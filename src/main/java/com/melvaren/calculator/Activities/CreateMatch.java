/*
 * Runs a three-card screen that creates a match and then its first session bet or match bet, or
 * adds or edits a bet on a match that already exists. The team-and-format card leads through
 * goForward to either the session card or the match-bet card, changeTV toggles between those two,
 * and current_card records which one is active. The intent extras read in onCreate choose the
 * mode: added skips past the team card, editing prefills the chosen card, and match_upcoming
 * prefills the teams and the format. Saving goes through the content provider. addMatch inserts
 * the match row first, then addSession or addMatchBet inserts the bet under the new match_id,
 * while edits update the row whose id is in edit_id. Party names and their commission values come
 * from the party_list stored with Hawk.
 */
package com.melvaren.calculator.Activities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.PartyData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;
import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import static com.melvaren.calculator.Common.isBlank;

/**
 * Acts as the click listener for every view registered in setClickListeners and as the item
 * listener for the four spinners, and dispatches on the view id in both cases.
 */
public class CreateMatch extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    ImageView fabForward, fabBackward, fabDone, fabBackMatch, fabDoneMatch , ivSwap;
    /**
     * Resource id of the overs list shown in spinnerOvers. It starts on the ODI list and changes
     * through the format labels or through selectOversList.
     */
    int selectedFormatOversId = R.array.odiOvers;
    TextView labelOdi, labelT20, labelTest, labelNot, labelYes,
            labelYesMatch, labelNotMatch, changeCard, tvEditTarget, tvEditAmt;
    EditText edtOvers, edtAmt, edtTarget, edtComments, edtTeam1, edtTeam2, edtMatchAmt, edtRs, edtPaise;
    ConstraintLayout matchConstraint, sessionConstraint, matchBetConstraint;
    String[] partyArray;
    Animation slide;
    String[] spinnerArray;
    Spinner spinnerOvers, spinnerFav, spinSessParty, spinMatchParty;
    Intent intent;
    /**
     * match_added means a match row already exists, either passed in the intent or set after
     * addMatch succeeds, so saves attach to match_id instead of creating a match. match_edit means
     * an existing bet row is being changed.
     */
    boolean match_added = false, match_edit = false, match_upcoming = false;
    /**
     * Previous values of the bet being edited, read from intent extras. edit_id picks the row that
     * the update calls target.
     */
    String edit_amt, edit_target, edit_overs, edit_call, edit_id, edit_fav, edit_odds;
    long match_id;
    /**
     * team1 and team2 start as placeholder strings, not names. overs stays empty until an overs
     * value is picked, and holds "edit" while a session is being edited.
     */
    String date, format = "ODI", bet_call = "YES", matchbet_call = "BACK", team1 = "_(:", team2 = ":)_", favTeam = "", winTeam = "", overs = "";
    TextView tvCreateParty;
    ArrayList<PartyData> partyList;
    LinearLayout llAdView;
    AdView adView;
    /**
     * Either "session" or "matchbet". It decides which card goForward shows and which insert
     * addMatch runs after the match row.
     */
    String current_card = "session";
    /**
     * Backing array for the favourite spinner: index 0 is the header, 1 and 2 are the teams, and 3
     * is "Draw" for Test matches or empty otherwise.
     */
    String[] favArray = {"Fav team*", "", "", ""};
    /**
     * An empty string means no party is chosen on that card.
     */
    String partySession = "", partyMatch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_match);

        findView();
        setClickListeners();
        intent = getIntent();
        current_card = intent.getStringExtra("card");
        match_added = intent.getBooleanExtra("added", false);
        match_edit = intent.getBooleanExtra("editing", false);
        match_upcoming = intent.getBooleanExtra("match_upcoming", false);

        // The party spinners get their adapter before the forward click below, so both already
        // have their list when a bet card appears.
        fillPartySpinner();
        if (match_added) {
            match_id = intent.getLongExtra("match_id", 0);
            team1 = intent.getStringExtra("team1");
            team2 = intent.getStringExtra("team2");
            format = intent.getStringExtra("match_format");
            winTeam = intent.getStringExtra("matchbet_win");
            // Picks the overs list for the passed format. ODI and any unmatched format keep the
            // default ODI list.
            selectOversList();

            // With a match already saved, the team card is skipped. Both back buttons are hidden,
            // and the simulated forward click goes straight to the bet card named by the card
            // extra.
            fabBackMatch.setVisibility(View.INVISIBLE);
            fabBackward.setVisibility(View.INVISIBLE);
            fabForward.performClick();
        }
        if (match_upcoming) {
            team1 = intent.getStringExtra("team1");
            team2 = intent.getStringExtra("team2");
            format = intent.getStringExtra("match_format");
            edtTeam1.setText(team1);
            edtTeam2.setText(team2);
            // Format matching ignores case. Anything other than t20 or test falls back to ODI, and
            // the value is stored in the upper-case form that the format labels also use.
            if (format.equalsIgnoreCase("t20")) {
                format = "T20";
                edtOvers.setText("");
                selectedFormatOversId = R.array.t20Overs;
                setSelected(labelT20);
                setUnselected(labelOdi);
                setUnselected(labelTest);
            } else if (format.equalsIgnoreCase("test")) {
                format = "TEST";
                edtOvers.setText("");
                selectedFormatOversId = R.array.testOvers;
                setSelected(labelTest);
                setUnselected(labelOdi);
                setUnselected(labelT20);
            } else {
                format = "ODI";
                edtOvers.setText("");
                selectedFormatOversId = R.array.odiOvers;
                setSelected(labelOdi);
                setUnselected(labelT20);
                setUnselected(labelTest);
            }
        }
        llAdView = findViewById(R.id.llAdViewCreateMatch);
        // The banner is only created and attached here. onResume, which runs after onCreate,
        // requests the ad.
        adView = new AdView(this, getString(R.string.createMatchAd), AdSize.BANNER_HEIGHT_50);
        llAdView.addView(adView);
    }


    /**
     * Builds one adapter shared by both party spinners, with "Party name?" at index 0, so spinner
     * position i maps to partyList entry i-1. With an empty stored list only the header is
     * offered.
     */
    private void fillPartySpinner() {
        partyList = Hawk.get("party_list", new ArrayList<PartyData>());
        if (partyList.size() > 0) {
            partyArray = new String[partyList.size() + 1];
            partyArray[0] = "Party name?";
            for (int i = 1; i <= partyList.size(); i++) {
                partyArray[i] = partyList.get(i - 1).getName();
            }
        } else {
            partyArray = new String[1];
            partyArray[0] = "Party name?";
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_row_layout, R.id.spinnerTV, partyArray);
        adapter.setDropDownViewResource(R.layout.spinner_row_layout);
        spinSessParty.setAdapter(adapter);
        spinSessParty.setOnItemSelectedListener(this);

        spinMatchParty.setAdapter(adapter);
        spinMatchParty.setOnItemSelectedListener(this);
    }

    public void setClickListeners() {
        fabForward.setOnClickListener(this);
        fabBackward.setOnClickListener(this);
        fabDone.setOnClickListener(this);
        fabDoneMatch.setOnClickListener(this);
        fabBackMatch.setOnClickListener(this);
        labelT20.setOnClickListener(this);
        labelTest.setOnClickListener(this);
        labelOdi.setOnClickListener(this);
        labelYes.setOnClickListener(this);
        labelNot.setOnClickListener(this);
        labelYesMatch.setOnClickListener(this);
        labelNotMatch.setOnClickListener(this);
        changeCard.setOnClickListener(this);
        ivSwap.setOnClickListener(this);
        tvCreateParty.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one view registered in setClickListeners. Labels clicked through
        // performClick elsewhere also come through here.
        switch (v.getId()) {
            case R.id.fabForward:
                // For a new match the names are checked first. Blank fields count as Team A and
                // Team B, and two names that are equal when case is ignored are refused with a
                // toast. The comparison here uses the untrimmed text.
                if (!match_added) {
                    if (isBlank(edtTeam1.getText().toString())) {
                        team1 = "Team A";
                    } else {
                        team1 = edtTeam1.getText().toString();
                    }

                    if (isBlank(edtTeam2.getText().toString())) {
                        team2 = "Team B";
                    } else {
                        team2 = edtTeam2.getText().toString();
                    }
                    if (team1.equalsIgnoreCase(team2)) {
                        Toast.makeText(getApplicationContext(), "Please enter 2 different team names", Toast.LENGTH_SHORT).show();
                    } else {
                        // Resetting to the placeholders makes openSpinner's comparison with the
                        // edit texts see a change. On the match-bet card it then re-reads the
                        // trimmed names through setTeamName and rebuilds the favourite list.
                        team1 = "_(:";
                        team2 = ":)_";
                        goForward();
                    }
                } else {
                    goForward();
                }
                break;
            // Going back to the team card also hides the switch and create-party links, which only
            // belong on the bet cards.
            case R.id.fabBackward:
                slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right);
                sessionConstraint.startAnimation(slide);
                sessionConstraint.setVisibility(View.GONE);
                slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_left);
                matchConstraint.setVisibility(View.VISIBLE);
                matchConstraint.startAnimation(slide);
                changeCard.setVisibility(View.GONE);
                tvCreateParty.setVisibility(View.GONE);
                break;
            case R.id.fabBackMatchbet:
                slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right);
                matchBetConstraint.startAnimation(slide);
                matchBetConstraint.setVisibility(View.GONE);
                slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_left);
                matchConstraint.setVisibility(View.VISIBLE);
                matchConstraint.startAnimation(slide);
                changeCard.setVisibility(View.GONE);
                tvCreateParty.setVisibility(View.GONE);
                break;
            case R.id.fabDone:
                // A typed custom overs value goes through parseInt so leading zeros drop, for
                // example "08" is stored as "8". Text that is not an integer throws
                // NumberFormatException here.
                if (edtOvers.getVisibility() == View.VISIBLE && !Common.isBlank(edtOvers.getText().toString())) {
                    overs = String.valueOf(Integer.parseInt(edtOvers.getText().toString()));
                }
                // && binds tighter than ||, so an edit skips every field check, and blank fields
                // then keep their old values in addSession. A new session needs overs, target and
                // amount.
                if (match_edit || !isBlank(overs) && !isBlank(edtTarget.getText().toString()) && !isBlank(edtAmt.getText().toString())) {
                    // A match that already exists only gets a new or edited session. Otherwise
                    // addMatch creates the match first and then saves the session.
                    if (match_added) {
                        addSession("update");
                    } else {
                        addMatch();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "please fill the * marked fields", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fabDoneMatchbet:
                // A match bet needs a favourite, the paise part of the odds and an amount. The
                // rupee part may be blank, which addMatchBet treats as zero.
                if (!isBlank(favTeam) && !isBlank(edtPaise.getText().toString()) &&
                        !isBlank(edtMatchAmt.getText().toString())) {
                    if (match_added) {
                        addMatchBet("update");
                    } else {
                        addMatch();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "please fill the * marked fields", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.labelVS:
                // Swaps the two typed team names through a temporary string. team1 and team2 are
                // re-read later, when the user moves forward.
                String ex = edtTeam2.getText().toString();
                edtTeam2.setText(edtTeam1.getText().toString());
                edtTeam1.setText(ex);
                break;
            case R.id.labelODI:
                format = "ODI";
                // Switching format clears the picked or custom overs because the valid range
                // depends on the format.
                edtOvers.setText("");
                overs = "";
                selectedFormatOversId = R.array.odiOvers;
                setSelected(labelOdi);
                setUnselected(labelT20);
                setUnselected(labelTest);
                break;
            case R.id.labelT20:
                format = "T20";
                edtOvers.setText("");
                overs = "";
                selectedFormatOversId = R.array.t20Overs;
                setSelected(labelT20);
                setUnselected(labelOdi);
                setUnselected(labelTest);
                break;
            case R.id.labelTest:
                format = "TEST";
                edtOvers.setText("");
                overs = "";
                selectedFormatOversId = R.array.testOvers;
                setSelected(labelTest);
                setUnselected(labelT20);
                setUnselected(labelOdi);
                break;
            case R.id.labelYes:
                // bet_call and matchbet_call are stored as they are, in s_bet_call and m_bet_call.
                bet_call = "YES";
                setSelected(labelYes);
                setUnselected(labelNot);
                break;
            case R.id.labelNot:
                bet_call = "NOT";
                setSelected(labelNot);
                setUnselected(labelYes);
                break;
            case R.id.labelYesMatchbet:
                matchbet_call = "BACK";
                setSelected(labelYesMatch);
                setUnselected(labelNotMatch);
                break;
            case R.id.labelNotMatchbet:
                matchbet_call = "LAY";
                setSelected(labelNotMatch);
                setUnselected(labelYesMatch);
                break;
            case R.id.changeTV:
                // Each toggle rebuilds the spinner of the card being shown: the favourite list
                // from the current team names, or the overs list for the current format.
                if (current_card.equalsIgnoreCase("session")) {
                    current_card = "matchbet";
                    fillMatchBetArray();
                    sessionConstraint.setVisibility(View.GONE);
                    matchBetConstraint.setVisibility(View.VISIBLE);
                    changeCard.setText(R.string.labelSwitchSessions);
                } else {
                    current_card = "session";
                    fillOversSpinner();
                    matchBetConstraint.setVisibility(View.GONE);
                    sessionConstraint.setVisibility(View.VISIBLE);
                    changeCard.setText(R.string.labelSwitchMatch);
                }
                break;
            case R.id.tvCreateParty:
                // Continuing finishes this screen before the party screen opens, so anything typed
                // here is dropped.
                AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                        .setMessage(R.string.alertTextCreateParty)
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent  = new Intent(CreateMatch.this, PartyActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .create();
                dialog.show();
                break;
        }
    }

    /**
     * Prefills the match-bet card from the matchbet_* extras. performClick on the call label runs
     * the same onClick case as a tap, so matchbet_call and the highlight are set together.
     */
    private void setMatchBetEditView() {
        changeCard.setVisibility(View.GONE);
        tvCreateParty.setVisibility(View.GONE);
        spinMatchParty.setVisibility(View.GONE);
        edit_amt = intent.getStringExtra("matchbet_amt");
        edit_fav = intent.getStringExtra("matchbet_fav");
        edit_call = intent.getStringExtra("matchbet_call");
        edit_odds = intent.getStringExtra("matchbet_odds");
        edit_id = intent.getStringExtra("matchbet_id");
        edtMatchAmt.setText(edit_amt);
        if (edit_call.equalsIgnoreCase("back")) {
            labelYesMatch.performClick();
        } else {
            labelNotMatch.performClick();
        }
        // The odds string is split at the dot into rupees and paise, so it must contain a dot, as
        // the two-decimal strings from addMatchBet do. For example, "2.50" gives 2 and "50".
        // "0.85" gives 0, which is shown as "1", and "85"; addMatchBet reads that back as 0.85.
        String[] split = edit_odds.split(Pattern.quote("."));
        int r = Integer.parseInt(split[0]);
        if (r > 0) {
            edtRs.setText(String.valueOf(r));
        } else {
            edtRs.setText("1");
        }
        edtPaise.setText(split[1]);
    }

    /**
     * Prefills the session card for editing. The overs and party inputs are hidden because the
     * update path writes neither column. The old amount and target appear only as hints, so a
     * blank field keeps the old value.
     */
    private void setSessionEditView() {
        changeCard.setVisibility(View.GONE);
        tvCreateParty.setVisibility(View.GONE);
        tvEditTarget.setVisibility(View.VISIBLE);
        tvEditAmt.setVisibility(View.VISIBLE);
        edit_amt = intent.getStringExtra("session_amt");
        edit_call = intent.getStringExtra("session_call");
        edit_target = intent.getStringExtra("session_target");
        edit_id = intent.getStringExtra("session_id");
        edit_overs = intent.getStringExtra("session_overs");
        spinnerOvers.setVisibility(View.GONE);
        edtOvers.setVisibility(View.GONE);
        spinSessParty.setVisibility(View.GONE);

        // A non-blank marker: it lets the overs check in fabDone pass and stops openSpinner from
        // filling the overs spinner. The update path puts no session_over value, so this marker is
        // not saved.
        overs = "edit";

        edtAmt.setHint(edit_amt + getString(R.string.Rs));
        edtTarget.setHint(edit_target);
        if (edit_call.equalsIgnoreCase("yes")) {
            labelYes.performClick();
        } else {
            labelNot.performClick();
        }
    }

    /**
     * Paired with setUnselected to show which label of a toggle group is active. Only the colours
     * change; the chosen value lives in fields such as format and bet_call.
     */
    public void setSelected(TextView tv) {
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
    }

    public void setUnselected(TextView tv) {
        tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.hintColor));
        tv.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Must run before setClickListeners and before any other step in onCreate that touches these
     * views.
     */
    public void findView() {
        matchConstraint = findViewById(R.id.matchConstraint);
        sessionConstraint = findViewById(R.id.createSessionCard);
        matchBetConstraint = findViewById(R.id.createMatchBetCard);
        fabForward = findViewById(R.id.fabForward);
        fabBackward = findViewById(R.id.fabBackward);
        fabDone = findViewById(R.id.fabDone);
        fabBackMatch = findViewById(R.id.fabBackMatchbet);
        fabDoneMatch = findViewById(R.id.fabDoneMatchbet);
        labelOdi = findViewById(R.id.labelODI);
        labelT20 = findViewById(R.id.labelT20);
        labelTest = findViewById(R.id.labelTest);
        labelYes = findViewById(R.id.labelYes);
        labelNot = findViewById(R.id.labelNot);
        labelYesMatch = findViewById(R.id.labelYesMatchbet);
        labelNotMatch = findViewById(R.id.labelNotMatchbet);
        changeCard = findViewById(R.id.changeTV);
        tvCreateParty = findViewById(R.id.tvCreateParty);
        edtOvers = findViewById(R.id.edtOvers);
        edtAmt = findViewById(R.id.edtAmount);
        edtTarget = findViewById(R.id.edtTarget);
        edtComments = findViewById(R.id.edtComment);
        edtTeam1 = findViewById(R.id.edtTeam1);
        edtTeam2 = findViewById(R.id.edtTeam2);
        edtMatchAmt = findViewById(R.id.edtAmountMatchbet);
        edtRs = findViewById(R.id.edtRsMatchbet);
        edtPaise = findViewById(R.id.edtPsMatchbet);
        spinnerOvers = findViewById(R.id.spinnerOvers);
        spinnerFav = findViewById(R.id.spinnerFav);
        spinSessParty = findViewById(R.id.spinnerParty);
        spinMatchParty = findViewById(R.id.spinnerMatchParty);
        tvEditTarget = findViewById(R.id.tvEditTarget);
        tvEditAmt = findViewById(R.id.tvEditAmt);

        // The swap icon uses the labelVS id, which is the onClick case that swaps the team names.
        ivSwap = findViewById(R.id.labelVS);

    }

    /**
     * Called at the end of goForward to prepare the bet card that is showing. On the session card
     * it focuses the target, records the team names and opens the overs list unless overs is
     * already set. On the match-bet card it rebuilds the favourite list only when the typed names
     * differ from team1 or team2, ignoring case.
     */
    public void openSpinner() {
        if (current_card.equalsIgnoreCase("session")) {
            edtTarget.requestFocus();
            setTeamName();
            if (isBlank(overs)) {
                fillOversSpinner();
            }
        } else {
            if (!team1.equalsIgnoreCase(edtTeam1.getText().toString().trim()) ||
                    !team2.equalsIgnoreCase(edtTeam2.getText().toString().trim())) {
                setTeamName();
                fillMatchBetArray();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation first. On yes, the caller receives Common.noResult.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setMessage(R.string.alertTextCreateMatch)
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Common.noResult);
                        finish();
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Dispatches on the spinner id. Position 0 is never stored as a choice: the overs and
        // favourite cases ignore it, and the party cases clear their value.
        switch (parent.getId()) {
            case R.id.spinnerOvers:
                // Choosing custom swaps the spinner for the edit text. overs keeps any earlier
                // pick until fabDone parses the typed value.
                if (spinnerArray[pos].equalsIgnoreCase("custom")) {
                    spinnerOvers.setVisibility(View.GONE);
                    edtOvers.setVisibility(View.VISIBLE);
                    edtOvers.requestFocus();
                } else if (pos != 0) {
                    overs = spinnerArray[pos];
                }
                break;
            case R.id.spinnerFav:
                // Position 3 means Draw only in a Test. Otherwise its empty entry clears favTeam,
                // so fabDoneMatch refuses to save.
                if (pos == 1) {
                    favTeam = team1;
                } else if (pos == 2) {
                    favTeam = team2;
                } else if (pos == 3) {
                    if (format.equalsIgnoreCase("test")) {
                        favTeam = "Draw";
                    } else {
                        favTeam = "";
                    }
                }
                break;
            case R.id.spinnerParty:
                // The header maps to an empty string, meaning no party. Other positions read the
                // same partyArray that feeds the adapter.
                if (pos < 1) {
                    partySession = "";
                } else {
                    partySession = partyArray[pos];
                }
                break;
            case R.id.spinnerMatchParty:
                if (pos < 1) {
                    partyMatch = "";
                } else {
                    partyMatch = partyArray[pos];
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Inserts the match row, named "team1 v/s team2" with both commissions off, then saves the
     * current card's bet against the new id through the add path. A returned URI whose text
     * contains -1 is treated as a failed insert.
     */
    public void addMatch() {
        ContentValues values = new ContentValues();
        values.put("match_name", team1 + " v/s " + team2);
        values.put("comment", edtComments.getText().toString());
        values.put("match_format", format);
        values.put("session_comm", "off");
        values.put("matchbet_comm", "off");
        Uri uri = getContentResolver().insert(CalculationsContentProvider.CONTENT_URI_MATCHES, values);
        if (uri.toString().contains("-1")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        } else {
            match_id = ContentUris.parseId(uri);
            // Set before the bet insert, so if the bet save fails, another tap on done takes the
            // match_added branch instead of creating a second match.
            match_added = true;
            if (current_card.equalsIgnoreCase("session")) {
                addSession("add");
            } else {
                addMatchBet("add");
            }
        }
    }

    /**
     * In edit mode, blank fields keep the edit_* values, the row is updated and the caller gets
     * Common.updateResult with the original overs. Otherwise the party, commission, target and
     * amount go through insertSession. After that, either MatchExpanded opens (add) or
     * Common.createResult is returned with the chosen overs (update).
     */
    public void addSession(String action) {
        // date must be set here because insertSession reads this field and does not stamp its own
        // time.
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        ContentValues values = new ContentValues();
        values.put("s_bet_call", bet_call);
        if (match_edit) {
            if (isBlank(edtAmt.getText().toString())) {
                values.put("session_amount", edit_amt);
            } else {
                // Typed amounts and targets are stored as integers. parseInt throws on any other
                // text.
                values.put("session_amount", Integer.parseInt(edtAmt.getText().toString()));
            }
            if (isBlank(edtTarget.getText().toString())) {
                values.put("target_value", edit_target);
            } else {
                values.put("target_value", Integer.parseInt(edtTarget.getText().toString()));
            }
            updateSession(values);
            setResult(Common.updateResult, new Intent().putExtra("session_overs", edit_overs).putExtra("card", "session"));
            finish();
        } else {
            if (partySession != null && !isBlank(partySession)) {
                values.put("session_party", partySession);
                // Commission comes from the party's stored percent through getCommValue. With no
                // party it is "0.0".
                values.put("session_comm_value", getCommValue(partySession));
            } else {
                values.put("session_party", "");
                values.put("session_comm_value", "0.0");
            }
            values.put("target_value", Integer.parseInt(edtTarget.getText().toString()));
            values.put("session_amount", Integer.parseInt(edtAmt.getText().toString()));
            if (insertSession(values).toString().contains("-1")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            } else {
                if (action.equalsIgnoreCase("add")) {
                    matchExpandedActivity("session");
                } else {
                    setResult(Common.createResult, new Intent().putExtra("session_overs", overs).putExtra("card", "session"));
                }
                finish();
            }
        }
    }

    public void addMatchBet(String action) {
        String finalOdds;
        // The odds are paise/100, plus the rupee field unless that field is blank or "1". For
        // example, rupees 2 and paise 50 give "2.50", while rupees 1 and paise 45 give "0.45".
        // Both branches format with two decimals and a dot through Locale.US.
        float odds = (Float.parseFloat(edtPaise.getText().toString()) / 100);
        if (!edtRs.getText().toString().equalsIgnoreCase("1") && !isBlank(edtRs.getText().toString())) {
            odds = (Float.parseFloat(edtRs.getText().toString())) + odds;
            finalOdds = String.format(Locale.US, "%.2f", odds);
        } else {
            finalOdds = String.format(Locale.US, "%.2f", odds);
        }

        ContentValues values = new ContentValues();

        values.put("m_bet_call", matchbet_call);
        values.put("matchBet_amount", Integer.parseInt(edtMatchAmt.getText().toString()));
        values.put("fav_team", favTeam);
        values.put("odds", finalOdds);
        if (match_edit) {
            updateMatchbet(values);
            // In edit mode the incoming intent is sent back as the result, with card set to
            // matchbet.
            intent.putExtra("card", "matchbet");
            setResult(Common.updateResult, intent);
            finish();
        } else {
            if (partyMatch != null && !isBlank(partyMatch)) {
                values.put("matchbet_party", partyMatch);
                values.put("mb_comm_value", getCommValue(partyMatch));
            } else {
                values.put("matchbet_party", "");
                values.put("mb_comm_value", "0.0");
            }
            // win_team is written only when a non-blank matchbet_win extra was passed, which
            // onCreate reads only for an existing match.
            if (!isBlank(winTeam)) {
                values.put("win_team", winTeam);
            }
            if (insertMatchbet(values).toString().contains("-1")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            } else {
                // Unlike addSession, the update path sets no result before finishing.
                if (action.equalsIgnoreCase("add")) {
                    matchExpandedActivity("matchbet");
                }
                finish();
            }
        }
    }

    /**
     * Saves the current card's bet through its update path.
     */
    public void updateMatch() {
        if (current_card.equalsIgnoreCase("session")) {
            addSession("update");
        } else {
            addMatchBet("update");
        }
    }

    /**
     * Opens the match detail screen on the given tab. The commission extras are "off", matching
     * the defaults that addMatch stores.
     */
    public void matchExpandedActivity(String fragment) {
        Intent intent = new Intent(getApplicationContext(), MatchExpanded.class);
        intent.putExtra("fragment", fragment);
        intent.putExtra("match_id", String.valueOf(match_id));
        intent.putExtra("match_name", team1 + " v/s " + team2);
        intent.putExtra("match_format", format);
        intent.putExtra("match_mb_comm", "off");
        intent.putExtra("match_sess_comm", "off");
        startActivity(intent);
    }

    /**
     * Only a new match takes its names from the edit texts, trimmed, with Team A and Team B for
     * blank fields. An existing match keeps the names from the intent.
     */
    public void setTeamName() {
        if (!match_added) {
            if (isBlank(edtTeam1.getText().toString())) {
                team1 = "Team A";
            } else {
                team1 = edtTeam1.getText().toString().trim();
            }
            if (isBlank(edtTeam2.getText().toString())) {
                team2 = "Team B";
            } else {
                team2 = edtTeam2.getText().toString().trim();
            }
        }
    }

    public void fillMatchBetArray() {
        // Rebuilds the favourite entries from the current team names and format each time, so the
        // list reflects any renamed teams.
        favArray[0] = "Fav Team*";
        favArray[1] = team1;
        favArray[2] = team2;
        if (format.equalsIgnoreCase("test")) {
            favArray[3] = "Draw";
        } else {
            favArray[3] = "";
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_row_layout, R.id.spinnerTV, favArray);
        spinnerFav.setAdapter(adapter);
        spinnerFav.setOnItemSelectedListener(this);
        // The dropdown opens by itself only for a new match.
        if (!match_added) {
            spinnerFav.performClick();
        }
        // setSelection triggers onItemSelected, which sets favTeam from the preselected entry. A
        // stored favourite matching neither team nor draw leaves the header selected.
        if (match_edit) {
            if (edit_fav.equalsIgnoreCase(team1)) {
                spinnerFav.setSelection(1);
            } else if (edit_fav.equalsIgnoreCase(team2)) {
                spinnerFav.setSelection(2);
            } else if (edit_fav.equalsIgnoreCase("draw")) {
                spinnerFav.setSelection(3);
            }
        }
    }

    public void fillOversSpinner() {
        // Reloads the overs list for the current format into spinnerOvers and shows the spinner
        // again, even if a custom entry had replaced it.
        spinnerArray = getResources().getStringArray(selectedFormatOversId);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_row_layout,
                R.id.spinnerTV,
                spinnerArray);
        adapter.setDropDownViewResource(R.layout.spinner_row_layout);
        spinnerOvers.setAdapter(adapter);
        spinnerOvers.setOnItemSelectedListener(this);
        spinnerOvers.setVisibility(View.VISIBLE);
        // The overs dropdown opens by itself only for a new match.
        if (!match_added) {
            spinnerOvers.performClick();
        }
    }

    /**
     * Maps the format from the intent to its overs list. No else branch exists, so ODI relies on
     * the field's initial value.
     */
    public void selectOversList() {
        if (format.equalsIgnoreCase("t20")) {
            selectedFormatOversId = R.array.t20Overs;
        } else if (format.equalsIgnoreCase("test")) {
            selectedFormatOversId = R.array.testOvers;
        }

    }

    /***
     * start of Database Operations
     ***/

    private Uri insertMatchbet(ContentValues values) {
        // Stamps its own time and links the bet to match_id before inserting.
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        values.put("matchbet_m_id", match_id);
        values.put("matchbet_time", date);
        return getContentResolver().insert(CalculationsContentProvider.CONTENT_URI_MATCHBETS, values);
    }

    /**
     * Updates the match-bet row whose matchbet_row_id equals edit_id.
     */
    private int updateMatchbet(ContentValues values) {
        return getContentResolver().update(CalculationsContentProvider.CONTENT_URI_MATCHBETS,
                values, "matchbet_row_id =? ",
                new String[]{String.valueOf(edit_id)});
    }

    /**
     * Adds the chosen overs, the time set by addSession and the match id, then inserts the session
     * row.
     */
    private Uri insertSession(ContentValues values) {
        values.put("session_over", overs);
        values.put("session_time", date);
        values.put("session_m_id", match_id);
        return getContentResolver().insert(CalculationsContentProvider.CONTENT_URI_SESSIONS, values);
    }

    /**
     * Updates the session row whose session_row_id equals edit_id.
     */
    private int updateSession(ContentValues values) {
        return getContentResolver().update(CalculationsContentProvider.CONTENT_URI_SESSIONS,
                values, "session_row_id =? ",
                new String[]{String.valueOf(edit_id)});
    }

    /** end of database operations **/

    private void goForward() {
        // Slides the team card out and the current bet card in, shows the switch and create-party
        // links, applies any edit prefill, then calls openSpinner. The prefill must come first so
        // openSpinner already sees overs set to "edit".
        slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_left);
        matchConstraint.startAnimation(slide);
        matchConstraint.setVisibility(View.GONE);

        slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_right);
        changeCard.setVisibility(View.VISIBLE);
        tvCreateParty.setVisibility(View.VISIBLE);
        if (current_card.equalsIgnoreCase("session")) {
            changeCard.setText(R.string.labelSwitchMatch);
            sessionConstraint.setVisibility(View.VISIBLE);
            sessionConstraint.startAnimation(slide);
            if (match_edit) {
                setSessionEditView();
            }
        } else {
            changeCard.setText(R.string.labelSwitchSessions);
            matchBetConstraint.setVisibility(View.VISIBLE);
            matchBetConstraint.startAnimation(slide);
            if (match_edit) {
                setMatchBetEditView();
            }
        }
        openSpinner();
    }

    /**
     * Finds the party by name, ignoring case. A "take" party yields its percent, any other type
     * yields the negated percent, and an unknown name yields "0.0".
     */
    protected String getCommValue(String name) {
        for (PartyData pd : partyList) {
            if (name.equalsIgnoreCase(pd.getName())) {
                if (pd.getType().equalsIgnoreCase("take")) {
                    return String.valueOf(pd.getPercent());
                }
                return String.valueOf(-(pd.getPercent()));
            }
        }
        return "0.0";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception while requesting the ad is printed and ignored, so an ad failure does not
        // stop the screen.
        try {
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(Common.getAdListener()).build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is created in onCreate; the null check guards destroy.
        if (adView != null) {
            adView.destroy();
        }
    }
}
