/*
 * Shows one party's match bets for a chosen match and computes per-bet commission and win/loss,
 * plus overall totals. newInstance stores the party name, and the view is bound in onViewCreated.
 * setData then stores the MatchData and restarts loader 9, which queries that match's bets for the
 * party, newest first. onLoadFinished builds a bet list and a matching per-row result list, then
 * calcResults fills both and the summary TextViews. setData must come after the view exists,
 * because the loader callbacks read mData and write to the views.
 */
package com.melvaren.calculator.PartyExpandedFragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Adapters.PartyMbAdapter;
import com.melvaren.calculator.Model.MatchBetData;
import com.melvaren.calculator.Model.MatchData;
import com.melvaren.calculator.Model.PartyRowsData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;

import java.util.ArrayList;

public class PartyMatchFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    RecyclerView rvMatch;
    PartyMbAdapter adapter;
    TextView noData, tvComm, tvTotRes, tvResult, tvWinnerDeclare;

    /**
     * matchbetData and resultData are parallel: index i of resultData holds the computed
     * commission and result strings for bet i, and the adapter receives both.
     */
    ArrayList<MatchBetData> matchbetData;
    MatchData mData;
    ArrayList<PartyRowsData> resultData;
    /**
     * Running totals; onLoadFinished resets all three to zero before each recalculation so reloads
     * do not accumulate.
     */
    float totResult = 0.0f;
    float comm =0.0f;
    float result = 0.0f;

    String partyName = "";

    /**
     * Scratch fields reused by the cursor loop: count is the row count and index the current
     * column index.
     */
    int count = 0, index =0;

    /**
     * Puts the party name in the fragment arguments, which onCreateView reads back.
     */
    public static PartyMatchFragment newInstance(String partyName) {
        Bundle bundle = new Bundle();
        bundle.putString("party_name", partyName);

        PartyMatchFragment fragment = new PartyMatchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_party_match, container, false);
        partyName = getArguments().getString("party_name", "");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noData = view.findViewById(R.id.tvNoMB);
        tvComm = view.findViewById(R.id.tvMBComm);
        tvTotRes = view.findViewById(R.id.tvMBTotal);
        tvResult = view.findViewById(R.id.tvMBFinal);
        tvWinnerDeclare = view.findViewById(R.id.tvWinnerDeclare);
        rvMatch = view.findViewById(R.id.rvMatchBetParty);
        rvMatch.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * restartLoader drops any earlier load with id 9 and queries again using the new mData, so
     * calling it again with another match refreshes the list.
     */
    public void setData(MatchData mData) {
        this.mData = mData;
        LoaderManager.getInstance(this).restartLoader(9,null,this);
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // Only id 9 is handled; any other id gets null.
        if (id == 9){
            // Match id and party are bound as selection args; descending time makes row 0 the
            // newest bet, which calcResults relies on for the winner.
            return new CursorLoader(getActivity(), CalculationsContentProvider.CONTENT_URI_MATCHBETS,
                    null, "matchbet_m_id =?  AND matchbet_party =? ",
                    new String[]{mData.getId(), partyName},"matchbet_time DESC ");
        }
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // New lists on every load, so results from a previous match or party are never mixed in.
        matchbetData = new ArrayList<>();
        resultData = new ArrayList<>();
        Cursor cursor = (Cursor) data;
        result = 0.0f;
        comm = 0.0f;
        totResult = 0.0f;

        if ((count = cursor.getCount()) > 0) {
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                MatchBetData mb = new MatchBetData();
                PartyRowsData prData = new PartyRowsData();

                index = cursor.getColumnIndex("mb_comm_value");
                mb.setComm(cursor.getString(index));
                index = cursor.getColumnIndex("fav_team");
                mb.setFavTeam(cursor.getString(index));
                index = cursor.getColumnIndex("matchBet_amount");
                mb.setAmount(cursor.getString(index));
                index = cursor.getColumnIndex("m_bet_call");
                mb.setCall(cursor.getString(index));
                index = cursor.getColumnIndex("matchbet_time");
                mb.setTime(cursor.getString(index));
                index = cursor.getColumnIndex("odds");
                mb.setOdds(cursor.getString(index));
                index = cursor.getColumnIndex("win_team");
                mb.setWinTeam(cursor.getString(index));

                // Defaults shown when commission is off or no winner is set; calcResults
                // overwrites them otherwise.
                prData.setResult("NA");
                prData.setComm("NA");

                matchbetData.add(mb);
                resultData.add(prData);

            }
            // Runs before the adapter is built so the rows display the computed values; it needs
            // at least one bet, which this branch guarantees.
            calcResults();
            adapter = new PartyMbAdapter(matchbetData, getContext(), resultData);
            rvMatch.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            rvMatch.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }else {
            // Empty result: the list is hidden and every summary line is reset to zero.
            rvMatch.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);

            tvWinnerDeclare.setVisibility(View.GONE);
            tvResult.setText("Bets Result= "+"0");
            tvTotRes.setText("Total Result= "+String.valueOf(totResult));
            tvComm.setText("Commission= "+"0");

        }


    }

    /**
     * Commission per bet is comm / 100 * amount, e.g. comm "2" and amount "500" give 0.02 * 500 =
     * 10.0. The values are summed into comm, which is added to the bet result at the end.
     */
    private void calcResults() {

        //Calculate Commission
        if (mData.getMatchComm() != null && mData.getMatchComm().equalsIgnoreCase("on")){
            for (int i = 0; i< matchbetData.size(); i++){
                // The amount must parse as an int and comm as a float here; this loop has no try
                // block.
                float calcComm = (Float.parseFloat(matchbetData.get(i).getComm())/100) * Integer.parseInt(matchbetData.get(i).getAmount());
                resultData.get(i).setComm(String.valueOf(calcComm));
                comm = comm + calcComm;
            }
            tvComm.setText("Commission= "+String.valueOf(comm));

        }else {
            comm = 0.0f;
            tvComm.setText(getString(R.string.commOFF));
        }

        //Calculate net result
        if (matchbetData.get(0).getWinTeam() != null && !matchbetData.get(0).getWinTeam().isEmpty()) {
            tvWinnerDeclare.setVisibility(View.VISIBLE);
            tvWinnerDeclare.setText("Winner: "+ matchbetData.get(0).getWinTeam());
            for (int i = 0; i < matchbetData.size(); i ++) {
                MatchBetData mb = matchbetData.get(i);
                // If a row fails to parse or has a null call or team, the exception is printed and
                // that row keeps "NA" and adds nothing to result.
                try {
                    if (mb.getCall().equalsIgnoreCase("Back")) {
                        if (mb.getWinTeam().equalsIgnoreCase(mb.getFavTeam())) {
                            // Back bet on the winning side gains amount * odds, e.g. 100 at odds
                            // 0.8 gives +80.0; on a losing side it gives -amount.
                            float value = Integer.parseInt(mb.getAmount()) * Float.parseFloat(mb.getOdds());
                            resultData.get(i).setResult(String.valueOf(value));
                            result = result + value;
                        } else {
                            float value = 0 - Integer.parseInt(mb.getAmount());
                            resultData.get(i).setResult(String.valueOf(value));
                            result = result + value;
                        }
                    } else {
                        //Lay option
                        if (mb.getWinTeam().equalsIgnoreCase(mb.getFavTeam())) {
                            // Lay bet: when the favoured team wins the party loses amount * odds,
                            // otherwise it gains the amount.
                            float value = 0 - (Integer.parseInt(mb.getAmount()) * Float.parseFloat(mb.getOdds()));
                            resultData.get(i).setResult(String.valueOf(value));
                            result = result + value;
                        } else {
                            float value = Integer.parseInt(mb.getAmount());
                            resultData.get(i).setResult(String.valueOf(value));
                            result = result + value;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            tvResult.setText("Bets Result= "+String.valueOf(result));
        }else{
            result =0.0f;
            tvResult.setText(getString(R.string.noWinTeam));
            tvWinnerDeclare.setVisibility(View.GONE);
        }
        // Commission is added to the bet result, e.g. commission 10.0 and result -100.0 give
        // -90.0.
        totResult = comm+ result;
        tvTotRes.setText("Total result= "+String.valueOf(totResult));
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }
}
