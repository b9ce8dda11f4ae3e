/*
 * Shows every bet stored for one match, works out each bet's profit or loss for every possible
 * result, and lets the user record the winner. newInstance stores the match id, name and format as
 * arguments. onCreateView reads them and splits the name into the two team names, so it must run
 * before onViewCreated, which binds the views, fills the winner spinner and starts the
 * CursorLoader. Each onLoadFinished rebuilds matchBetList through calcTest or calcNonTest,
 * refreshes the shared totals, restores the saved winner and writes the winning side's total back
 * to the match row.
 */
package com.melvaren.calculator.MatchExpandedFragments;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvaren.calculator.Activities.CreateMatch;
import com.melvaren.calculator.Adapters.MatchBetListAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.MatchBetData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;
import com.melvaren.calculator.interfaces.DeleteFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as the loader callback for its own bet query, as the DeleteFunctions target that drives the
 * two buttons' selection-mode animation, and as the winner spinner's listener.
 */
public class MatchBetExpandedFragment extends Fragment implements
        LoaderManager.LoaderCallbacks, DeleteFunctions, AdapterView.OnItemSelectedListener {

    /**
     * matchBetFab has two jobs: it adds a bet normally and cancels the selection while
     * adapter.longClick is set. matchBetDelFab is shown only in selection mode.
     */
    FloatingActionButton matchBetFab, matchBetDelFab;

    Cursor data;
    RecyclerView matchBetRecycler;
    MatchBetListAdapter adapter;
    TextView team1Name, team2Name, team1Value, team2Value, drawName, drawValue;
    Animation anim;
    Spinner resultWin;
    /**
     * The label chosen in the spinner, written to every loaded bet on submit; it holds the
     * placeholder text while index 0 is chosen.
     */
    String winTeam = "";
    /**
     * Placeholder at index 0 of winArray; getWinTeam treats it like no winner.
     */
    String selectWinner = "Select winner?";
    ImageView ivSubmitWin, ivWinTeam1, ivWinTeam2, ivWinTeamDraw;
    String[] winArray;
    /**
     * winner is the win_team of the first row of the latest load, and is reset to empty when the
     * match has no bets.
     */
    String matchId, team1, team2, winner = "";
    String format, matchName;
    TextView noMatchBet;
    /**
     * count and index are scratch values reused while reading the cursor: row count and current
     * column position.
     */
    int count;
    int index;
    View view;
    /**
     * Current party filter, empty when unfiltered; it is reapplied after every reload, and saving
     * a winner is refused while it is non-empty.
     */
    String filteredParty = "";
    List<MatchBetData> matchBetList = new ArrayList<>();
    /**
     * tot1amt, tot2amt and totDrawAmt sum the rounded per-bet results over one load. team1Amount,
     * team2Amount and drawAmount are per-bet scratch values. odds is parsed from each row just
     * before the calc methods read it.
     */
    Float team1Amount = 0f, team2Amount = 0f, tot1amt = 0f, tot2amt = 0f, drawAmount = 0f, totDrawAmt = 0f, odds = 0f;

    /**
     * matchName must contain " v/s " with a team on each side, because onCreateView and the add
     * button both take parts 0 and 1 of the split. matchId must parse as a long for the add
     * button.
     */
    public static MatchBetExpandedFragment newInstance(String matchId, String matchName, String format) {
        Bundle args = new Bundle();

        args.putString("match_id", matchId);
        args.putString("match_name", matchName);
        args.putString("match_format", format);

        MatchBetExpandedFragment fragment = new MatchBetExpandedFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Draw views exist only in the test layout, so they are looked up only for that format.
        // The order of winArray (placeholder, team1, team2, Draw) matches the spinner positions 1,
        // 2 and 3 that onLoadFinished selects.
        if (format.equalsIgnoreCase("test")) {
            drawName = view.findViewById(R.id.drawLabel);
            drawValue = view.findViewById(R.id.drawValue);
            ivWinTeamDraw = view.findViewById(R.id.ivWinteamDraw);
            drawName.setText("Draw");
            winArray = new String[]{selectWinner, team1, team2, "Draw"};
        } else
            winArray = new String[]{selectWinner, team1, team2};

        team1Name = view.findViewById(R.id.team1Label);
        team2Name = view.findViewById(R.id.team2Label);
        team1Value = view.findViewById(R.id.team1Value);
        team2Value = view.findViewById(R.id.team2Value);

        matchBetRecycler = view.findViewById(R.id.matchBetRecycler);
        matchBetRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        matchBetFab = view.findViewById(R.id.matchBetFab);
        matchBetDelFab = view.findViewById(R.id.matchBetFabDelete);

        resultWin = view.findViewById(R.id.spResultWin);
        ivSubmitWin = view.findViewById(R.id.ivSubmitWin);

        ivWinTeam1 = view.findViewById(R.id.ivWinteam1);
        ivWinTeam2 = view.findViewById(R.id.ivWinteam2);

        noMatchBet = view.findViewById(R.id.tvNoMatchBet);

        // The spinner shows winArray through a custom row layout; this fragment handles its
        // selections.
        ArrayAdapter winAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row_layout, R.id.spinnerTV, winArray);
        resultWin.setAdapter(winAdapter);
        resultWin.setOnItemSelectedListener(this);

        team1Name.setText(team1);
        team2Name.setText(team2);

        // Query results arrive in onLoadFinished, which is where the list and totals are built.
        LoaderManager.getInstance(this).initLoader(Common.matchBetExpandedLoaderId, null, this);

        // Deletes the bets the adapter has marked, then rotates the add button back, hides this
        // button and leaves selection mode.
        matchBetDelFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.deleteMatchBets();
                clearAnimation();
                adapter.longClick = false;
            }
        });

        matchBetFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In selection mode this tap cancels the selection: it reverses the rotation,
                // clears the selected positions and redraws the rows.
                if (adapter != null && adapter.longClick) {
                    clearAnimation();
                    adapter.notifyDataSetChanged();
                    adapter.selPos = new ArrayList<>();
                    adapter.longClick = false;
                }else {
                    // Otherwise it opens CreateMatch to add a bet to this match. It passes the
                    // team names split again from matchName, the format, and the saved winner from
                    // getWinTeam. The request is started on the activity, so the activity receives
                    // the result under Common.reqMatchbet.
                    Intent intent = new Intent(getActivity().getApplicationContext(), CreateMatch.class);
                    intent.putExtra("added", true);
                    intent.putExtra("match_id", Long.parseLong(matchId));

                    String[] arr = matchName.split(Pattern.quote(" v/s "));
                    intent.putExtra("team1", arr[0]);
                    intent.putExtra("team2", arr[1]);
                    intent.putExtra("match_format", format);
                    intent.putExtra("matchbet_win", getWinTeam());
                    intent.putExtra("card", "matchbet");
                    getActivity().startActivityForResult(intent, Common.reqMatchbet);
                }
            }
        });

        ivSubmitWin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is saved when the match has no loaded bets.
                if (matchBetList != null && matchBetList.size() > 0) {

                    // Writes the chosen label to win_team of every loaded bet in one update.
                    // matchBetList holds all rows of the load, not only the filtered ones. With
                    // three bets the clause is "matchbet_row_id IN (?,?,? )", bound to their ids.
                    if (filteredParty.isEmpty()) {
                        ContentValues values = new ContentValues();
                        values.put("win_team", winTeam);

                        String[] betIds = new String[matchBetList.size()];
                        for (int i = 0; i < matchBetList.size(); i++)
                            betIds[i] = matchBetList.get(i).getId();

                        getActivity().getContentResolver()
                                .update(CalculationsContentProvider.CONTENT_URI_MATCHBETS, values,
                                        "matchbet_row_id IN (" +
                                                makePlaceHolders(matchBetList.size()) + " )", betIds);
                    } else {
                        // While a party filter is active, the user is asked to clear it instead of
                        // saving, and the winner is not stored.
                        new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                                .setCancelable(false)
                                .setMessage(R.string.alertRemoveMBFilter)
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Clearing the filter does not save anything; the user has
                                        // to tap submit again.
                                        filterMatchBets("");

                                        Toast.makeText(getActivity().getApplicationContext(),
                                                "Now you may save the Winner.", Toast.LENGTH_SHORT).show();

                                    }
                                })
                                .setNegativeButton("NO", null)
                                .create().show();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        // Restores the match id, name and format from the arguments set by newInstance. The name
        // is split into team1 and team2, which onViewCreated and the calc methods rely on.
        Bundle arg = getArguments();
        matchId = arg.getString("match_id");
        matchName = arg.getString("match_name");
        format = arg.getString("match_format");

        String[] arr = matchName.split(Pattern.quote(" v/s "));
        team1 = arr[0];
        team2 = arr[1];


        // The test layout adds the draw column and icon; every other format uses the two-team
        // layout.
        if (format.equalsIgnoreCase("test")) {
            view = inflater.inflate(R.layout.frag_match_bet_test, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_match_bet, container, false);
        }

        return view;
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        Loader loader = null;

        // Selects only this match's bets, newest first by row id. Any other loader id gets null.
        if (id == Common.matchBetExpandedLoaderId) {
            loader = new CursorLoader(getActivity(), CalculationsContentProvider.CONTENT_URI_MATCHBETS,
                    null, "matchbet_m_id=?", new String[]{matchId}, "matchbet_row_id DESC ");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object o) {

        // Totals and the list are rebuilt from scratch on each load, so a reload never counts a
        // bet twice.
        tot1amt = 0f;
        tot2amt = 0f;
        totDrawAmt = 0f;

        matchBetList = new ArrayList<>();

        data = (Cursor) o;

        // A new adapter is created below, which ends any selection in progress, so a rotated add
        // button is turned back.
        if (matchBetFab.getAnimation() != null)
            clearAnimation();

        count = data.getCount();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                data.moveToPosition(i);

                MatchBetData matchBet = new MatchBetData();

                // Each column is looked up by name. The amount must be an integer string, because
                // the calc methods multiply it with Integer.parseInt.
                index = data.getColumnIndex("matchbet_row_id");
                matchBet.setId(data.getString(index));

                index = data.getColumnIndex("odds");
                matchBet.setOdds(data.getString(index));
                // odds is stored in a field because calcTest and calcNonTest read it rather than
                // taking it as a parameter.
                odds = Float.parseFloat(matchBet.getOdds());

                index = data.getColumnIndex("matchbet_time");
                matchBet.setTime(data.getString(index));

                index = data.getColumnIndex("fav_team");
                matchBet.setFavTeam(data.getString(index));

                index = data.getColumnIndex("win_team");
                matchBet.setWinTeam(data.getString(index));

                index = data.getColumnIndex("matchBet_amount");
                matchBet.setAmount(data.getString(index));

                index = data.getColumnIndex("m_bet_call");
                matchBet.setCall(data.getString(index));

                index = data.getColumnIndex("matchbet_party");
                matchBet.setParty(data.getString(index));

                index = data.getColumnIndex("mb_comm_value");
                matchBet.setComm(data.getString(index));

                // Test matches track three results (team1, team2, draw); other formats track two.
                if (format.equalsIgnoreCase("test")) {
                    calcTest(matchBet);
                } else {
                    calcNonTest(matchBet);
                }
            }

            // Passing false shows the totals just summed; the numeric arguments are ignored.
            setResults(0, 0, 0, false);

            // The adapter is replaced on each load and receives this fragment so it can call back
            // for deletes, animation and results.
            adapter = new MatchBetListAdapter(this, matchBetList, format, team1, team2);
            matchBetRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            matchBetRecycler.setVisibility(View.VISIBLE);
            noMatchBet.setVisibility(View.GONE);

            // The first row is the newest bet, because of the descending sort, and its win_team is
            // taken as the match's saved winner.
            winner = matchBetList.get(0).getWinTeam();

            // With no winner, the match result stored is 0. With a winner, that side's total
            // becomes the match result, its icon is shown and the others are made invisible. A
            // winner that matches no label changes neither.
            if (winner == null || winner.isEmpty()) {
                setImageVisibility(View.GONE, View.GONE, View.GONE);
                updateMatchResult(0);
            } else if (winner.equalsIgnoreCase(team1)) {
                resultWin.setSelection(1, false);
                setImageVisibility(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
                updateMatchResult(tot1amt.intValue());
            } else if (winner.equalsIgnoreCase(team2)) {
                resultWin.setSelection(2, false);
                setImageVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                updateMatchResult(tot2amt.intValue());
            } else if (winner.equalsIgnoreCase("draw")) {
                resultWin.setSelection(3, false);
                setImageVisibility(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
                updateMatchResult(totDrawAmt.intValue());
            }

            // Applies the remembered party filter again to the fresh adapter.
            if (!filteredParty.isEmpty())
                filterMatchBets(filteredParty);

        } else {
            // With no bets, the stored match result is zeroed, the empty message is shown and the
            // value labels and winner are cleared.
            updateMatchResult(0);
            matchBetRecycler.setVisibility(View.GONE);
            noMatchBet.setVisibility(View.VISIBLE);
            team1Value.setText("");
            team2Value.setText("");

            if (format.equalsIgnoreCase("test")) {
                drawValue.setText("");
            }

            winner = "";
            setImageVisibility(View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Writes the given amount into result_matchbet of this fragment's row in the matches table.
     */
    private void updateMatchResult(Integer result) {
        ContentValues values = new ContentValues();
        values.put("result_matchbet", result);
        getActivity().getContentResolver()
                .update(CalculationsContentProvider.CONTENT_URI_MATCHES, values, "match_row_id=?"
                        , new String[]{matchId});
    }

    /**
     * The query has no other listeners to release; data still refers to the last cursor.
     */
    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

    @Override
    public void updateResult(ArrayList<String> res) {
    }

    /**
     * Rotates the add button 45 degrees about its centre over 500 ms and keeps it there with
     * fillAfter. It then shows the delete button if the adapter is in long-click mode.
     */
    @Override
    public void rotateAnimation() {
        anim = new RotateAnimation(0f, 45f, matchBetFab.getWidth() / 2, matchBetFab.getHeight() / 2);
        anim.setDuration(500);
        anim.setFillAfter(true);
        matchBetFab.clearAnimation();
        matchBetFab.startAnimation(anim);
        showFab();
    }

    @Override
    public void clearAnimation() {
        // Reverses rotateAnimation: it hides the delete button and turns the add button from 45
        // back to 0 degrees.
        matchBetDelFab.hide();
        anim = new RotateAnimation(45f, 0f, matchBetFab.getWidth() / 2, matchBetFab.getHeight() / 2);
        anim.setDuration(500);
        anim.setFillAfter(true);
        matchBetFab.clearAnimation();
        matchBetFab.startAnimation(anim);
    }

    /**
     * Requires a non-null adapter; the delete button appears only while the adapter is in
     * long-click mode.
     */
    public void showFab() {
        if (adapter.longClick)
            matchBetDelFab.show();
    }


    /**
     * A "back" bet wins amount × odds if the favoured result happens and loses the amount
     * otherwise. Any other call is a lay bet, with the signs reversed. A favourite matching
     * neither team counts as the draw. For example, backing team1 with amount 100 at odds 1.5
     * gives team1 +150, team2 -100 and draw -100. Each value is rounded before it is stored and
     * added, so the totals are sums of whole numbers.
     */
    public void calcTest(MatchBetData matchBet) {
        if (matchBet.getCall().equalsIgnoreCase("back")) {
            if (matchBet.getFavTeam().equalsIgnoreCase(team1)) {
                team1Amount = Integer.parseInt(matchBet.getAmount()) * odds;
                matchBet.setTeam1amt(String.valueOf(Math.round(team1Amount)));
                tot1amt += Math.round(team1Amount);

                team2Amount = -Float.parseFloat(matchBet.getAmount());
                matchBet.setTeam2amt(String.valueOf(Math.round(team2Amount)));
                tot2amt += Math.round(team2Amount);

                drawAmount = -Float.parseFloat(matchBet.getAmount());
                matchBet.setDrawAmt(String.valueOf(Math.round(drawAmount)));
                totDrawAmt += Math.round(drawAmount);
            } else if (matchBet.getFavTeam().equalsIgnoreCase(team2)) {
                team2Amount = Integer.parseInt(matchBet.getAmount()) * odds;
                matchBet.setTeam2amt(String.valueOf(Math.round(team2Amount)));
                tot2amt += Math.round(team2Amount);

                team1Amount = -Float.parseFloat(matchBet.getAmount());
                matchBet.setTeam1amt(String.valueOf(Math.round(team1Amount)));
                tot1amt += Math.round(team1Amount);

                drawAmount = -Float.parseFloat(matchBet.getAmount());
                matchBet.setDrawAmt(String.valueOf(Math.round(drawAmount)));
                totDrawAmt += Math.round(drawAmount);
            } else {
                drawAmount = Integer.parseInt(matchBet.getAmount()) * odds;
                matchBet.setDrawAmt(String.valueOf(Math.round(drawAmount)));
                totDrawAmt += Math.round(drawAmount);

                team1Amount = -Float.parseFloat(matchBet.getAmount());
                matchBet.setTeam1amt(String.valueOf(Math.round(team1Amount)));
                tot1amt += Math.round(team1Amount);

                team2Amount = -Float.parseFloat(matchBet.getAmount());
                matchBet.setTeam2amt(String.valueOf(Math.round(team2Amount)));
                tot2amt += Math.round(team2Amount);
            }
        } else {
            // Lay case: the favoured outcome loses amount × odds and the other two gain the plain
            // amount.
            if (matchBet.getFavTeam().equalsIgnoreCase(team1)) {
                team1Amount = -(Integer.parseInt(matchBet.getAmount()) * odds);
                matchBet.setTeam1amt(String.valueOf(Math.round(team1Amount)));
                tot1amt += Math.round(team1Amount);

                team2Amount = Float.parseFloat(matchBet.getAmount());
                matchBet.setTeam2amt(String.valueOf(Math.round(team2Amount)));
                tot2amt += Math.round(team2Amount);

                drawAmount = Float.parseFloat(matchBet.getAmount());
                matchBet.setDrawAmt(String.valueOf(Math.round(drawAmount)));
                totDrawAmt += Math.round(drawAmount);
            } else if (matchBet.getFavTeam().equalsIgnoreCase(team2)) {
                team2Amount = -(Integer.parseInt(matchBet.getAmount()) * odds);
                matchBet.setTeam2amt(String.valueOf(Math.round(team2Amount)));
                tot2amt += Math.round(team2Amount);

                team1Amount = Float.parseFloat(matchBet.getAmount());
                matchBet.setTeam1amt(String.valueOf(Math.round(team1Amount)));
                tot1amt += Math.round(team1Amount);

                drawAmount = Float.parseFloat(matchBet.getAmount());
                matchBet.setDrawAmt(String.valueOf(Math.round(drawAmount)));
                totDrawAmt += Math.round(drawAmount);
            } else {
                drawAmount = -(Integer.parseInt(matchBet.getAmount()) * odds);
                matchBet.setDrawAmt(String.valueOf(Math.round(drawAmount)));
                totDrawAmt += Math.round(drawAmount);

                team1Amount = Float.parseFloat(matchBet.getAmount());
                matchBet.setTeam1amt(String.valueOf(Math.round(team1Amount)));
                tot1amt += Math.round(team1Amount);

                team2Amount = Float.parseFloat(matchBet.getAmount());
                matchBet.setTeam2amt(String.valueOf(Math.round(team2Amount)));
                tot2amt += Math.round(team2Amount);
            }
        }
        // The bet is added after its three amounts are set, and the scratch fields are zeroed for
        // the next row.
        matchBetList.add(matchBet);
        team1Amount = 0f;
        team2Amount = 0f;
        drawAmount = 0f;
    }

    /**
     * Two-result version of calcTest: any favourite other than team1 is treated as team2. For
     * example, laying team2 with amount 200 at odds 0.8 gives team2 -160 and team1 +200, both
     * rounded before being added to the totals.
     */
    public void calcNonTest(MatchBetData matchBet) {
        if (matchBet.getCall().equalsIgnoreCase("back")) {
            if (matchBet.getFavTeam().equalsIgnoreCase(team1)) {
                team1Amount = Integer.parseInt(matchBet.getAmount()) * odds;
                matchBet.setTeam1amt(String.valueOf(Math.round(team1Amount)));
                tot1amt += Math.round(team1Amount);

                team2Amount = -Float.parseFloat(matchBet.getAmount());
                matchBet.setTeam2amt(String.valueOf(Math.round(team2Amount)));
                tot2amt += Math.round(team2Amount);
            } else {
                team2Amount = Integer.parseInt(matchBet.getAmount()) * odds;
                matchBet.setTeam2amt(String.valueOf(Math.round(team2Amount)));
                tot2amt += Math.round(team2Amount);

                team1Amount = -Float.parseFloat(matchBet.getAmount());
                matchBet.setTeam1amt(String.valueOf(Math.round(team1Amount)));
                tot1amt += Math.round(team1Amount);
            }
        } else {
            if (matchBet.getFavTeam().equalsIgnoreCase(team1)) {
                team1Amount = -(Integer.parseInt(matchBet.getAmount()) * odds);
                matchBet.setTeam1amt(String.valueOf(Math.round(team1Amount)));
                tot1amt += Math.round(team1Amount);

                team2Amount = Float.parseFloat(matchBet.getAmount());
                matchBet.setTeam2amt(String.valueOf(Math.round(team2Amount)));
                tot2amt += Math.round(team2Amount);
            } else {
                team2Amount = -(Integer.parseInt(matchBet.getAmount()) * odds);
                matchBet.setTeam2amt(String.valueOf(Math.round(team2Amount)));
                tot2amt += Math.round(team2Amount);

                team1Amount = Float.parseFloat(matchBet.getAmount());
                matchBet.setTeam1amt(String.valueOf(Math.round(team1Amount)));
                tot1amt += Math.round(team1Amount);
            }
        }
        matchBetList.add(matchBet);
        team1Amount = 0f;
        team2Amount = 0f;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        // Position 0 is the placeholder, so the submit icon stays hidden until a real result is
        // chosen.
        if (pos > 0) {
            ivSubmitWin.setVisibility(View.VISIBLE);
        } else {
            ivSubmitWin.setVisibility(View.INVISIBLE);
        }

        // Stores the label, not the position, so the saved win_team is a team name or "Draw".
        winTeam = winArray[pos];
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Builds one "?" per argument, joined by commas; len 3 gives "?,?,?" once the trailing comma
     * is cut. len must be at least 1, since with 0 setLength(-1) throws; the submit handler only
     * calls it for a non-empty list.
     */
    public String makePlaceHolders(int len) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            builder.append("?,");
        }
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }

    /**
     * The draw icon exists only in the test layout, so drawVisibility is ignored for other formats.
     */
    public void setImageVisibility(int team1Visibility, int team2Visibility, int drawVisibility) {
        // onLoadFinished passes GONE when there is no winner, and INVISIBLE for the losing sides
        // so the icon space stays reserved.
        ivWinTeam1.setVisibility(team1Visibility);
        ivWinTeam2.setVisibility(team2Visibility);

        if (format.equalsIgnoreCase("test")) {
            ivWinTeamDraw.setVisibility(drawVisibility);
        }
    }

    /**
     * Reports the winner saved at the last load, not the current spinner choice; null or the
     * placeholder becomes an empty string.
     */
    public String getWinTeam() {
        if (winner == null || winner.equalsIgnoreCase(selectWinner))
            return "";
        else
            return winner;
    }

    /**
     * The filter is remembered even when no adapter exists yet, because onLoadFinished applies it
     * to the next adapter.
     */
    public void filterMatchBets(String party) {
        filteredParty = party;

        if (adapter != null)
            adapter.getFilter().filter(filteredParty);
    }

    /**
     * With filtered false, the stored totals are shown and the arguments are ignored. With filtered
     * true, the given values are shown instead. Only values below zero get the loss colour; zero
     * does not.
     */
    public void setResults(int team1Total, int team2Total, int drawTotal, boolean filtered){
        // The totals are sums of rounded values, so intValue drops nothing while they stay within
        // float's exact integer range, about 16.7 million.
        if (!filtered) {
            team1Value.setText(String.valueOf(tot1amt.intValue()));
            team2Value.setText(String.valueOf(tot2amt.intValue()));

            if (tot1amt.intValue() < 0)
                team1Value.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.loss));
            else
                team1Value.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorPrimaryDark));

            if (tot2amt.intValue() < 0)
                team2Value.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.loss));
            else
                team2Value.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorPrimaryDark));

            // Only the test layout has a draw value, so it is set only for that format.
            if (format.equalsIgnoreCase("test")) {
                drawValue.setText(String.valueOf(totDrawAmt.intValue()));

                if (totDrawAmt.intValue() < 0)
                    drawValue.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.loss));
                else
                    drawValue.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorPrimaryDark));
            }
        }
        else {
            // Shows the caller's values in place of the stored totals, with the same colouring
            // rule.
            team1Value.setText(String.valueOf(team1Total));
            team2Value.setText(String.valueOf(team2Total));

            if (team1Total < 0)
                team1Value.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.loss));
            else
                team1Value.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorPrimaryDark));

            if (team2Total < 0)
                team2Value.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.loss));
            else
                team2Value.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorPrimaryDark));

            // The draw value is again skipped for formats without a draw column.
            if (format.equalsIgnoreCase("test")) {
                drawValue.setText(String.valueOf(drawTotal));

                if (drawTotal < 0)
                    drawValue.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.loss));
                else
                    drawValue.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorPrimaryDark));
            }
        }
    }
}
