/*
 * Shows the session bets of one match, lets the user save each over's end score, and writes the
 * resulting profit or loss back through the content provider. A cursor loader reads the match's
 * session rows newest first, and onLoadFinished turns them into SessionData, sums each over's
 * saved net into the match result and fills the over spinner. The rows then narrow in two steps:
 * filteredParty selects from sessionList into filterList, and the chosen over selects from
 * filterList into sessionOverList. Choosing an over or changing the party filter runs setAdapter,
 * which for a single over has createGraph build a net value for every end score into amount.
 * Saving an end score looks its net up in amount and stores "score net" on every row of that over.
 */
package com.melvaren.calculator.MatchExpandedFragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvaren.calculator.Activities.CreateMatch;
import com.melvaren.calculator.Activities.MatchExpanded;
import com.melvaren.calculator.Adapters.ResultScoreAdapter;
import com.melvaren.calculator.Adapters.SessionsListAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.SessionData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;
import com.melvaren.calculator.interfaces.DeleteFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Implements the loader callbacks for its one session query, the spinner listener for the over
 * choice, and DeleteFunctions, whose rotate and clear methods switch the add and delete buttons
 * between normal and selection mode.
 */
public class SessionExpandedFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemSelectedListener, DeleteFunctions {
    /**
     * Read from the arguments in onCreateView; matchId keys both the session query and the match
     * result update.
     */
    String matchId, matchName, matchFormat;
    /**
     * Last cursor delivered by the loader; count is its row count.
     */
    Cursor data;
    RecyclerView sessionRecycler, scoreRecycler;
    SessionsListAdapter sessionAdapter;
    ResultScoreAdapter scoreAdapter;

    Animation anim;
    FloatingActionButton sessionFab, sessionDelFab;
    View view;
    int count;
    Spinner oversSpinner;
    /**
     * selectedOvers holds the spinner label in use, either "All Overs" or an over number as text;
     * when empty, the next load selects spinnerRow, the over of the newest row. An empty
     * filteredParty means no party filter.
     */
    String selectedOvers = "", spinnerRow, filteredParty = "";
    ImageView ivFinalValue;
    EditText etFinalValue;
    TextView result, selectOversTv, noSessionBet;
    /**
     * finalValue is the net looked up for the last saved end score, filterFinalVal the end score
     * read back for the selected over, and filterResultValue the filtered party's net at that
     * score.
     */
    int finalValue = 0;
    int filterFinalVal = 0;
    int filterResultValue = 0;
    ArrayList<String> spinnerArray = new ArrayList<>();
    /**
     * Overs whose net has already been added to calcFinalValue during a load, so each over counts
     * once.
     */
    ArrayList<String> prevOverSession = new ArrayList<>();
    /**
     * Score that amount's index 0 stands for, so index i is the net at score countStart + i.
     */
    int countStart = 0;
    /**
     * filterList is sessionList narrowed to filteredParty, or all of it when no party is set.
     */
    List<SessionData> filterList = new ArrayList<>();
    List<SessionData> sessionList = new ArrayList<>();
    /**
     * Rows of filterList in the selected over; empty while "All Overs" is selected.
     */
    List<SessionData> sessionOverList = new ArrayList<>();
    /**
     * Net for each end score from countStart upward, one entry per score, rebuilt by createGraph.
     */
    ArrayList<Integer> amount = new ArrayList<Integer>();

    /**
     * The arguments set here are read back in onCreateView, so a fragment made any other way has
     * no bundle to read.
     */
    public static SessionExpandedFragment newInstance(String id, String name, String format) {
        Bundle args = new Bundle();
        args.putString("match_id", id);
        args.putString("match_name", name);
        args.putString("match_format", format);
        SessionExpandedFragment fragment = new SessionExpandedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        oversSpinner = view.findViewById(R.id.overSelection);
        etFinalValue = view.findViewById(R.id.etFinalValue);
        ivFinalValue = view.findViewById(R.id.ivFinalValue);
        sessionRecycler = view.findViewById(R.id.sessionsRowRecycler);
        sessionRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        scoreRecycler = view.findViewById(R.id.scoreRecycler);
        scoreRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        sessionFab = view.findViewById(R.id.sessionFab);
        sessionDelFab = view.findViewById(R.id.sessionFabDelete);
        result = view.findViewById(R.id.tvSessionResult);
        selectOversTv = view.findViewById(R.id.tvSelectOvers);
        noSessionBet = view.findViewById(R.id.tvNoSessionBet);

        // Cancel leaves selection mode and drops the chosen positions; continue has the adapter
        // delete the selected sessions, then leaves selection mode.
        sessionDelFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).
                        setMessage(R.string.alertDeleteSessions).
                        setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                clearAnimation();
                                sessionAdapter.selPos = new ArrayList<>();
                                sessionAdapter.longClick = false;
                                sessionAdapter.notifyDataSetChanged();
                            }
                        }).
                        setPositiveButton("continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                sessionAdapter.deleteSessions();
                                clearAnimation();
                                sessionAdapter.longClick = false;
                            }
                        }).create().show();
            }
        });

        // In selection mode a press only cancels the selection; otherwise it opens CreateMatch to
        // add a session bet to this match.
        sessionFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionAdapter != null && sessionAdapter.longClick) {
                    clearAnimation();
                    sessionAdapter.notifyDataSetChanged();
                    sessionAdapter.selPos = new ArrayList<>();
                    sessionAdapter.longClick = false;
                }
                else {
                    MatchExpanded matchExpanded = (MatchExpanded) getActivity();
                    Intent addMatchIntent = new Intent(getActivity().getApplicationContext(), CreateMatch.class);
                    addMatchIntent.putExtra("added", true);
                    // matchId is kept as text but passed as a long, so it must parse as a number.
                    addMatchIntent.putExtra("match_id", Long.parseLong(matchId));
                    // matchName must hold two team names joined by " v/s "; the halves become
                    // team1 and team2.
                    String[] team = matchName.split(Pattern.quote(" v/s "));
                    addMatchIntent.putExtra("team1", team[0]);
                    addMatchIntent.putExtra("team2", team[1]);
                    addMatchIntent.putExtra("match_format", matchFormat);
                    addMatchIntent.putExtra("card", "session");
                    addMatchIntent.putExtra("matchbet_win", matchExpanded.getMatchWinner());
                    // Clearing the choice makes the next load select the over of the newest row
                    // instead of the one shown before.
                    selectedOvers = "";
                    // Started from the activity, so the result with Common.reqSession goes to the
                    // activity, not to this fragment.
                    getActivity().startActivityForResult(addMatchIntent, Common.reqSession);
                }
            }
        });

        ivFinalValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before reading the score; a failure here is only printed and
                // the save goes on.
                try {
                    if (getActivity().getCurrentFocus() != null) {
                        etFinalValue.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String value = etFinalValue.getText().toString();
                // With a party filter, amount holds only that party's bets, so the save is refused
                // until the user removes the filter.
                if (filteredParty.isEmpty()) {
                    if (value.isEmpty())
                        Toast.makeText(getActivity().getApplicationContext(), "Enter this session's end score", Toast.LENGTH_SHORT).show();
                    else {
                        // sessionOverList is filled only when a single over is selected, so with
                        // "All Overs" the save is refused.
                        if (sessionOverList != null && sessionOverList.size() > 0) {
                            // The entered score is clamped into amount. With yes 100 at 50 and no
                            // 200 at 60, countStart is 25 and amount covers scores 25 to 84: 57
                            // reads index 32 and gives 300, 20 gives the first entry, 100, and 90
                            // the last, -100.
                            finalValue = Integer.parseInt(value);
                            if (finalValue <= countStart)
                                finalValue = amount.get(0);
                            else if (finalValue >= amount.size() + countStart - 1)
                                finalValue = amount.get(amount.size() - 1);
                            else
                                finalValue = amount.get(finalValue - countStart);
                            ContentValues values = new ContentValues();
                            // Stored as the entered score, a space, then its net, e.g. "57 300";
                            // onLoadFinished and setAdapter split it at the first space.
                            values.put("final_value", value + " " + finalValue);
                            String[] ids = new String[sessionOverList.size()];
                            for (int i = 0; i < sessionOverList.size(); i++) {
                                ids[i] = sessionOverList.get(i).getId();
                            }
                            // Updates exactly the shown rows of this over by row id, with one
                            // placeholder per id.
                            getActivity().getContentResolver().update(CalculationsContentProvider.CONTENT_URI_SESSIONS, values, "session_row_id IN (" + Common.makePlaceHolders(sessionOverList.size()) + " )", ids);
                        } else Toast.makeText(getActivity().getApplicationContext(), "Session list is not available..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The dialog can't be dismissed by tapping outside or back; YES clears the
                    // filter and rebuilds every list so the save can be repeated on all parties'
                    // bets, NO leaves everything as it was.
                    new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).setCancelable(false).
                            setMessage(R.string.alertRemoveSessionFilter).
                            setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            filteredParty = "";
                            fillFilterList();
                            Toast.makeText(getActivity().getApplicationContext(), "Now you may save the End score.", Toast.LENGTH_SHORT).show();
                        }
                    }).
                            setNegativeButton("NO", null).
                            create().show();
                }
            }
        });

        // Started after the views and listeners exist, since onLoadFinished writes to them;
        // onCreateView has already set matchId for the query.
        LoaderManager.getInstance(this).initLoader(Common.sessionExpandedLoaderId, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_session, container, false);
        // getArguments is only set by newInstance; without it this read fails.
        Bundle bundle = this.getArguments();
        matchId = bundle.getString("match_id");
        matchName = bundle.getString("match_name");
        matchFormat = bundle.getString("match_format");
        return view;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle bundle) {
        // Sorting by row id descending puts the newest session at cursor position 0, which
        // onLoadFinished uses for spinnerRow.
        if (id == Common.sessionExpandedLoaderId) {
            String sortOrderOver = "session_row_id DESC";
            String selectionClauseSession = "session_m_id=?";
            String[] argsSession = {matchId};
            return new CursorLoader(getActivity(), CalculationsContentProvider.CONTENT_URI_SESSIONS, null, selectionClauseSession, argsSession, sortOrderOver);
        } else return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object o) {
        // Reset on every load so a reload doesn't add the same nets twice.
        sessionList = new ArrayList();
        calcFinalValue = 0;
        prevOverSession = new ArrayList<>();
        // If the add button still carries its rotation from selection mode, it is turned back and
        // the delete button hidden.
        if (sessionFab.getAnimation() != null)
            clearAnimation();

        data = (Cursor) o;
        count = data.getCount();
        if (count > 0) {
            String thisOver;
            spinnerArray = new ArrayList<>();
            Set<Integer> overSet = new TreeSet<>();
            data.moveToPosition(0);
            int index = data.getColumnIndex("session_over");
            // Over of the newest row, selected when no over was chosen before.
            spinnerRow = data.getString(index);
            for (int i = 0; i < count; i++) {
                data.moveToPosition(i);
                SessionData sessionData = new SessionData();
                index = data.getColumnIndex("session_over");
                thisOver = data.getString(index);
                // session_over must be integer text; the TreeSet keeps each over once and in
                // numeric order for the spinner.
                overSet.add(Integer.parseInt(thisOver));
                sessionData.setOvers(thisOver);
                index = data.getColumnIndex("session_amount");
                sessionData.setAmount(data.getString(index));
                index = data.getColumnIndex("session_time");
                sessionData.setDate(data.getString(index));
                index = data.getColumnIndex("target_value");
                sessionData.setTargetValue(data.getString(index));
                index = data.getColumnIndex("final_value");
                sessionData.setFinalValue(data.getString(index));
                // For each over only the first row in cursor order with a non-empty final_value
                // adds its net, the part after the first space; two rows of over 10 holding "57
                // 300" add 300 once.
                if (sessionData.getFinalValue() != null && !sessionData.getFinalValue().isEmpty()) {
                    if (!prevOverSession.contains(sessionData.getOvers())) {
                        calcFinalValue = calcFinalValue + Integer.parseInt(sessionData.getFinalValue().split(Pattern.quote(" "), 2)[1]);
                        prevOverSession.add(sessionData.getOvers());
                    }
                }
                index = data.getColumnIndex("s_bet_call");
                sessionData.setCall(data.getString(index));
                index = data.getColumnIndex("session_row_id");
                sessionData.setId(data.getString(index));
                index = data.getColumnIndex("session_party");
                sessionData.setParty(data.getString(index));
                index = data.getColumnIndex("session_comm_value");
                sessionData.setComm(data.getString(index));
                sessionList.add(sessionData);
            }
            // This runs setAdapter with the previous selectedOvers, before the spinner below is
            // rebuilt and selected.
            fillFilterList();
            spinnerArray.add("All Overs");
            for (Object obj : overSet) {
                spinnerArray.add(obj.toString());
            }
            ArrayAdapter adapter = new ArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_row_layout, R.id.spinnerTV, spinnerArray);
            oversSpinner.setAdapter(adapter);
            oversSpinner.setOnItemSelectedListener(this);
            // Keeps the over chosen before the reload, or falls back to the newest row's over.
            if (selectedOvers.isEmpty()) oversSpinner.setSelection(spinnerArray.indexOf(spinnerRow));
            else oversSpinner.setSelection(spinnerArray.indexOf(selectedOvers));
            oversSpinner.setVisibility(View.VISIBLE);
            scoreRecycler.setVisibility(View.VISIBLE);
            sessionRecycler.setVisibility(View.VISIBLE);
            noSessionBet.setVisibility(View.GONE);
            // The summed net of all overs is written to the match row on every load, and 0 when
            // there are no rows.
            updateMatchResult(calcFinalValue);
        } else {
            updateMatchResult(calcFinalValue);
            scoreRecycler.setVisibility(View.GONE);
            sessionRecycler.setVisibility(View.GONE);
            noSessionBet.setVisibility(View.VISIBLE);
            oversSpinner.setVisibility(View.INVISIBLE);
            ivFinalValue.setVisibility(View.INVISIBLE);
            result.setText("");
            etFinalValue.setText("");
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
        // Spinner positions line up with spinnerArray, so the label is the over number or "All
        // Overs".
        selectedOvers = spinnerArray.get(position);
        setAdapter();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Rebuilds the session list for the current over and party and, for a single over, the score
     * table and the saved end score. Any exception closes the activity and is reported to
     * Crashlytics.
     */
    public void setAdapter() {
        try {
            sessionOverList = new ArrayList<>();
            if (selectedOvers.equalsIgnoreCase("All Overs")) {
                etFinalValue.setText("");
                // Shows the load's total, which comes from all rows, not only the filtered
                // party's.
                result.setText(calcFinalValue + " " + getContext().getString(R.string.Rs));
                ivFinalValue.setVisibility(View.INVISIBLE);
                scoreRecycler.setVisibility(View.INVISIBLE);
                selectOversTv.setVisibility(View.VISIBLE);
                sessionAdapter = new SessionsListAdapter(this, filterList, matchFormat);
            } else {
                scoreRecycler.setVisibility(View.VISIBLE);
                selectOversTv.setVisibility(View.INVISIBLE);
                ivFinalValue.setVisibility(View.VISIBLE);
                for (int i = 0; i < filterList.size(); i++) {
                    if (filterList.get(i).getOvers().equalsIgnoreCase(selectedOvers)) {
                        sessionOverList.add(filterList.get(i));
                    }
                }
                if (sessionOverList.size() > 0) {
                    // A saved "score net" pair is split back: the score into the field, the net
                    // into the result, and the score into filterFinalVal for createGraph.
                    if (sessionOverList.get(0).getFinalValue() != null && !sessionOverList.get(0).getFinalValue().isEmpty()) {
                        try {
                            etFinalValue.setText(sessionOverList.get(0).getFinalValue().split(Pattern.quote(" "), 2)[0]);
                            result.setText(sessionOverList.get(0).getFinalValue().split(Pattern.quote(" "), 2)[1] + " " + getContext().getString(R.string.Rs));
                            if (!etFinalValue.getText().toString().isEmpty())
                                filterFinalVal = Integer.parseInt(etFinalValue.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        etFinalValue.setText("");
                        result.setText("");
                    }
                } else {
                    etFinalValue.setText("");
                    result.setText("");
                }
                sessionAdapter = new SessionsListAdapter(this, sessionOverList, matchFormat);
                createGraph();
            }
            sessionRecycler.setAdapter(sessionAdapter);
            sessionAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            getActivity().finish();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Scratch values shared by createGraph's loops; calcFinalValue holds the summed net of the
     * last load.
     */
    Integer value;
    Integer calcFinalValue;
    Integer newValue;

    // Builds the profit/loss for every possible end score of the selected over.
    public void createGraph() {
        TreeMap<Integer, Integer> stakes = new TreeMap<>();
        TreeMap<Integer, Integer> graphMap = new TreeMap<>();
        amount = new ArrayList<Integer>();
        if (sessionOverList != null && sessionOverList.size() > 0) {
            // Each target gets the signed sum of its stakes: a yes amount adds, a no amount
            // subtracts, and bets on the same target are summed.
            for (SessionData sessionData : sessionOverList) {
                if (sessionData.getCall().equalsIgnoreCase("yes"))
                    value = Integer.parseInt(sessionData.getAmount());
                else
                    value = -Integer.parseInt(sessionData.getAmount());
                if (stakes.containsKey(Integer.parseInt(sessionData.getTargetValue())))
                    value = value + stakes.get(Integer.parseInt(sessionData.getTargetValue()));
                stakes.put(Integer.parseInt(sessionData.getTargetValue()), value);
            }
            int prev = 0;
            value = 0;
            // Running sum in ascending target order, so each target holds the signed stakes of
            // itself and every lower target.
            for (Map.Entry<Integer, Integer> m : stakes.entrySet()) {
                value = value + m.getValue();
                graphMap.put(m.getKey(), value);
            }
            value = 0;
            newValue = 0;
            // Walking from the highest target down, each point becomes its prefix sum minus the
            // signed stakes of all higher targets. That is the net for an end score at or past
            // that target but below the next one, with higher-target bets counted reversed.
            // Example: yes 100 at 50 and no 200 at 60 give stakes {50:100, 60:-200}, prefix sums
            // {50:100, 60:-100}, and after this loop {50:300, 60:-100}.
            for (Map.Entry<Integer, Integer> m : graphMap.descendingMap().entrySet()) {
                newValue = newValue - stakes.get(m.getKey());
                graphMap.put(m.getKey(), value + m.getValue());
                value = newValue;
            }
            int diff = 0;
            // The table starts 25 scores below the lowest target but not below 0, and an extra
            // point 25 above the highest target repeats its net so scores past it still read that
            // net.
            countStart = graphMap.firstKey() - 25;
            if (countStart < 0) countStart = 0;
            graphMap.put(graphMap.lastKey() + 25, graphMap.lastEntry().getValue());
            prev = countStart;
            // After the descending loop value holds minus the sum of all stakes, the net below the
            // lowest target. Each key fills the scores from the previous key up to one below
            // itself with the preceding net; the example gives 25 entries of 100, 10 of 300 and 25
            // of -100, 60 in all.
            for (Map.Entry<Integer, Integer> m : graphMap.entrySet()) {
                diff = m.getKey() - prev;
                for (int i = 0; i < diff; i++) {
                    amount.add(value);
                }
                value = m.getValue();
                prev = m.getKey();
            }
            scoreAdapter = new ResultScoreAdapter(amount, countStart, getActivity());
            scoreRecycler.setAdapter(scoreAdapter);
            scoreAdapter.notifyDataSetChanged();
            // When the table starts above 0, it scrolls to position 10, 15 scores below the lowest
            // target.
            if (countStart > 0)
                scoreRecycler.scrollToPosition(10);
            try {
                // This is the net for the filtered party alone at the saved score, shown by
                // fillFilterList. It is computed here only when a single over is selected. Scores
                // outside the list clamp to its ends, as when the score is saved.
                if (!etFinalValue.getText().toString().isEmpty() && !filteredParty.isEmpty())
                    filterResultValue = amount.get(Math.min(Math.max(filterFinalVal - countStart, 0), amount.size() - 1));
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    @Override
    public void rotateAnimation() {
        // Turns the add button 45 degrees about its centre over 500 ms, kept at the end angle by
        // fillAfter, then shows the delete button if selection mode is on.
        anim = new RotateAnimation(0, 45, sessionFab.getWidth() / 2, sessionFab.getHeight() / 2);
        anim.setDuration(500);
        anim.setFillAfter(true);
        sessionFab.clearAnimation();
        sessionFab.startAnimation(anim);
        showFab();
    }

    @Override
    public void clearAnimation() {
        // Hides the delete button and turns the add button back from 45 to 0 degrees.
        sessionDelFab.hide();
        anim = new RotateAnimation(45, 0, sessionFab.getWidth() / 2, sessionFab.getHeight() / 2);
        anim.setDuration(500);
        anim.setFillAfter(true);
        sessionFab.clearAnimation();
        sessionFab.startAnimation(anim);
    }

    @Override
    public void updateResult(ArrayList<String> overs) {
        // Clears the saved end score of every row of this match in the given overs, so their net
        // has to be entered again.
        ContentValues values = new ContentValues();
        values.put("final_value", "");
        // The overs fill the IN placeholders first and the match id goes last, matching the
        // trailing session_m_id=?. When the fragment is detached the update runs through
        // Common.appContext instead.
        ArrayList<String> args = new ArrayList<>(overs);
        args.add(matchId);
        if (getActivity() != null)
            getActivity().getContentResolver().update(CalculationsContentProvider.CONTENT_URI_SESSIONS, values, "session_over IN (" + Common.makePlaceHolders(overs.size()) + " ) AND session_m_id=?", args.toArray(new String[args.size()]));
        else if (Common.appContext != null)
            Common.appContext.getContentResolver().update(CalculationsContentProvider.CONTENT_URI_SESSIONS, values, "session_over IN (" + Common.makePlaceHolders(overs.size()) + " ) AND session_m_id=?", args.toArray(new String[args.size()]));
    }

    public void showFab() {
        // The delete button appears only in selection mode; sessionAdapter must already exist.
        if (sessionAdapter.longClick)
            sessionDelFab.show();
    }

    /**
     * Writes the summed net into the match row's result column, through Common.appContext if the
     * fragment is detached.
     */
    private void updateMatchResult(Integer result) {
        ContentValues values = new ContentValues();
        values.put("result", result);
        if (getActivity() != null)
            getActivity().getContentResolver().update(CalculationsContentProvider.CONTENT_URI_MATCHES, values, "match_row_id=?", new String[]{matchId});
        else if (Common.appContext != null)
            Common.appContext.getContentResolver().update(CalculationsContentProvider.CONTENT_URI_MATCHES, values, "match_row_id=?", new String[]{matchId});
    }

    /**
     * The party is compared ignoring case; an empty party removes the filter.
     */
    public void filterSessions(String party) {
        filteredParty = party;
        fillFilterList();
    }

    /**
     * A null over becomes an empty string so the IN list still has one placeholder; it then clears
     * only rows whose over is empty text.
     */
    public void activityForResult(String over) {
        ArrayList<String> overs = new ArrayList<>();
        if (over != null)
            overs.add(over);
        else overs.add("");
        updateResult(overs);
    }

    private void fillFilterList() {
        filterList = new ArrayList<>();
        // With no party set, every row of the match passes the filter.
        if (filteredParty.isEmpty()) {
            filterList.addAll(sessionList);
            setAdapter();
        } else {
            for (int i = 0; i < sessionList.size(); i++) {
                if (sessionList.get(i).getParty() != null && sessionList.get(i).getParty().equalsIgnoreCase(filteredParty)) {
                    filterList.add(sessionList.get(i));
                }
            }
            setAdapter();
            // setAdapter above must run first, since it recomputes filterResultValue through
            // createGraph, which it does only for an over with a saved end score; other views keep
            // the text setAdapter gave them.
            if (!etFinalValue.getText().toString().isEmpty())
                result.setText(String.valueOf(filterResultValue) + " " + getContext().getString(R.string.Rs));
        }
    }
}
