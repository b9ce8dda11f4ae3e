/*
 * Shows one party's session bets for a match, working out each row's commission and yes/no result,
 * with a spinner that narrows the list and totals to one over value. setData stores the match and
 * restarts loader 8. onLoadFinished parses each row, computes its commission and result into a
 * parallel PartyRowsData list, gathers the distinct overs for the spinner, and shows all rows via
 * setResults. Spinner position 0 restores the full list and totals; any other position calls
 * calcResultComm, which filters both lists by that over and sums only those rows. The spinner
 * handlers read lists and totals left in fields by onLoadFinished, so a load must finish first.
 */
package com.melvaren.calculator.PartyExpandedFragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Adapters.PartySessAdapter;
import com.melvaren.calculator.Model.MatchData;
import com.melvaren.calculator.Model.PartyRowsData;
import com.melvaren.calculator.Model.SessionData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class PartySessFragment extends Fragment
        implements LoaderManager.LoaderCallbacks, AdapterView.OnItemSelectedListener {

    RecyclerView rvSess;
    PartySessAdapter adapter;
    TextView noData, tvComm, tvRes, tvTotRes, tvSessionStands;
    Spinner spOvers;

    MatchData mData;

    /**
     * sessionData/resultData are the full parallel lists for all rows; overSessions/overResults
     * are the matching subsets for the selected over.
     */
    ArrayList<SessionData> sessionData, overSessions;
    ArrayList<PartyRowsData> resultData, overResults;
    /**
     * Spinner entries: position 0 is the "Overs" label, followed by the distinct overs in
     * ascending order taken from overSet, so spinner position i maps directly to oversList.get(i).
     */
    ArrayList<String> oversList;
    TreeSet<Integer> overSet;

    String partyName = "";

    int index = 0, count =0;
    /**
     * totComm and result cover all rows; overComm and overResult cover only the selected over;
     * totResult is shared and recomputed by whichever view is shown.
     */
    float totComm = 0.0f;
    float result = 0.0f, totResult = 0.0f;
    float overComm = 0.0f, overResult = 0.0f;

    public static PartySessFragment newInstance(String partyName) {
        Bundle bundle = new Bundle();
        bundle.putString("party_name", partyName);

        PartySessFragment fragment = new PartySessFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_party_sess, container, false);
        partyName = getArguments().getString("party_name", "");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noData = view.findViewById(R.id.tvNoSession);
        rvSess = view.findViewById(R.id.rvSessParty);
        tvComm = view.findViewById(R.id.tvSessComm);
        tvRes = view.findViewById(R.id.tvSessFinal);
        tvTotRes = view.findViewById(R.id.tvSessTotal);
        tvSessionStands = view.findViewById(R.id.tvSessionStands);
        spOvers = view.findViewById(R.id.spOvers);
        rvSess.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public void setData(MatchData mData) {
        this.mData = mData;
        LoaderManager.getInstance(this).restartLoader(8,null,this);
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        if (id == 8){
            // Filters by match id and party and sorts newest first, so the first row of any over
            // subset is its newest bet.
            return new CursorLoader(getActivity(), CalculationsContentProvider.CONTENT_URI_SESSIONS,
                    null, "session_m_id =?  AND session_party =? ",
                    new String[]{mData.getId(), partyName}, "session_time DESC ");
        }
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        sessionData = new ArrayList<>();
        resultData =new ArrayList<>();
        oversList = new ArrayList<>();
        overSet = new TreeSet<>();
        // The label goes in first so that the overs added later start at spinner position 1.
        oversList.add("Overs");
        Cursor cursor = (Cursor)data;
        totComm = 0.0f;
        result =0.0f;
        totResult = 0.0f;

        if ((count=cursor.getCount()) >0){
            for (int i = 0; i < count; i++){
                cursor.moveToPosition(i);
                SessionData sd =  new SessionData();
                PartyRowsData prr = new PartyRowsData();

                index = cursor.getColumnIndex("session_comm_value");
                sd.setComm(cursor.getString(index));
                index = cursor.getColumnIndex("s_bet_call");
                sd.setCall(cursor.getString(index));
                index = cursor.getColumnIndex("final_value");
                sd.setFinalValue(cursor.getString(index));
                index = cursor.getColumnIndex("session_amount");
                sd.setAmount(cursor.getString(index));
                index = cursor.getColumnIndex("session_over");
                sd.setOvers(cursor.getString(index));
                // Overs are stored as ints so the TreeSet sorts them numerically, e.g. 6, 10, 20
                // instead of string order 10, 20, 6, and drops duplicates.
                overSet.add(Integer.parseInt(sd.getOvers()));
                index = cursor.getColumnIndex("session_time");
                sd.setDate(cursor.getString(index));
                index = cursor.getColumnIndex("target_value");
                sd.setTargetValue(cursor.getString(index));

                //Calculate commission
                if (mData.getSesscomm() != null && mData.getSesscomm().equalsIgnoreCase("on")){
                    float calcComm = (Float.parseFloat(sd.getComm())/100) * Integer.parseInt(sd.getAmount());
                    totComm = totComm + calcComm;
                    prr.setComm(String.valueOf(calcComm));
                }else{
                    prr.setComm("NA");
                }
                //Calculate Result
                if (sd.getFinalValue() != null && !sd.getFinalValue().isEmpty()){
                    if (sd.getCall().equalsIgnoreCase("yes")){
                        // The score is the text before the first space, compared with the integer
                        // target. For example, with target 50, a yes bet wins the amount at 52 and
                        // loses it at 48, and reaching exactly 50 counts as a yes win.
                        if (Integer.parseInt(sd.getFinalValue().split(Pattern.quote(" "),2)[0]) >= Integer.parseInt(sd.getTargetValue())){
                            //YES and session >= target value
                            float resultValue = Integer.parseInt(sd.getAmount());
                            result = result + resultValue;
                            prr.setResult(String.valueOf(resultValue));
                        }else{
                            //YES and session < target. LOST
                            float resultValue = 0 - Integer.parseInt(sd.getAmount());
                            result = result + resultValue;
                            prr.setResult(String.valueOf(resultValue));
                        }
                    }else{
                        //NO Option selected
                        if (Integer.parseInt(sd.getFinalValue().split(Pattern.quote(" "),2)[0]) < Integer.parseInt(sd.getTargetValue())){
                            //NO and session < target value
                            float resultValue = Integer.parseInt(sd.getAmount());
                            result = result + resultValue;
                            prr.setResult(String.valueOf(resultValue));
                        }else{
                            //NO and session is >= target. LOST
                            float resultValue = 0 - Integer.parseInt(sd.getAmount());
                            result = result + resultValue;
                            prr.setResult(String.valueOf(resultValue));
                        }
                    }
                }else{
                    prr.setResult("NA");
                }
                resultData.add(prr);
                sessionData.add(sd);

            }
            // Called only after the loop, because the totals need every row.
            setResults();

            for (Integer over: overSet){
                oversList.add(String.valueOf(over));
            }
            ArrayAdapter spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_row_layout,
                    R.id.spinnerTV, oversList);
            spOvers.setAdapter(spinnerAdapter);
            spOvers.setOnItemSelectedListener(this);

            adapter = new PartySessAdapter(sessionData, getContext(), resultData);
            rvSess.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            spOvers.setVisibility(View.VISIBLE);
            rvSess.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);

        }else {
            // Empty result: the spinner and list are hidden and all totals and labels are reset to
            // zero.
            spOvers.setVisibility(View.GONE);
            rvSess.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);

            totComm = 0.0f;
            result = 0.0f;
            totResult = 0.0f;

            tvComm.setText("Commission = "+"0");
            tvRes.setText("This session's result="+"0");
            tvTotRes.setText("Total result= "+String.valueOf(totResult));
        }
    }

    /**
     * Shows the totals for all rows: commission (when on) plus result (when any row is settled),
     * e.g. 3.0 + (-200.0) = -197.0.
     */
    private void setResults() {
        // Set Commission
        totResult = 0.0f;
        if (mData.getSesscomm() != null && mData.getSesscomm().equalsIgnoreCase("on")){
            tvComm.setText("Commission= "+String.valueOf(totComm));
            totResult = totComm;
        }else{
            tvComm.setText(getString(R.string.commOFF));
        }

        //Set Result
        // Any settled row counts, not only the newest one; unsettled rows added nothing to result.
        boolean settled = false;
        for (SessionData sd : sessionData)
            if (sd.getFinalValue() != null && !sd.getFinalValue().isEmpty())
                settled = true;
        if (settled){
            tvRes.setText("This session's Result= "+String.valueOf(result));
            totResult = totResult + result;
        }else{
            tvRes.setText(R.string.noFinalSess);
        }

        tvTotRes.setText("Total result= "+String.valueOf(totResult));
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the "Overs" label, so it rebuilds the full list and totals; any other
        // position filters by that over.
        if (i==0){
            adapter = new PartySessAdapter(sessionData, getContext(), resultData);
            rvSess.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            rvSess.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            tvSessionStands.setVisibility(View.GONE);

            setResults();
        }else{
            calcResultComm(oversList.get(i));
        }
    }

    /**
     * Selects rows whose overs string matches case-insensitively, keeping their newest-first
     * order. It reuses the per-row values from onLoadFinished rather than recomputing them.
     */
    private void calcResultComm(String over) {
        overResult = 0.0f;
        overComm = 0.0f;
        totResult =0.0f;
        overSessions = new ArrayList<>();
        overResults = new ArrayList<>();
        for (int i = 0; i< sessionData.size(); i++){
            if (sessionData.get(i).getOvers().equalsIgnoreCase(over)){
                overSessions.add(sessionData.get(i));
                overResults.add(resultData.get(i));
            }
        }

        adapter = new PartySessAdapter(overSessions, getContext(), overResults);
        // "Session ended at" shows the score token from the newest row of this over.
        if (overSessions.size() > 0 && overSessions.get(0).getFinalValue() != null && !overSessions.get(0).getFinalValue().isEmpty()){
            tvSessionStands.setVisibility(View.VISIBLE);
            tvSessionStands.setText("Session ended at: "+overSessions.get(0).getFinalValue().split(Pattern.quote(" "),2)[0]);
        }else
            tvSessionStands.setVisibility(View.GONE);
        rvSess.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        spOvers.setVisibility(View.VISIBLE);
        rvSess.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);

        //Calculate Commission
        if (mData.getSesscomm() != null && mData.getSesscomm().equalsIgnoreCase("on")){
            // Sums the comm strings stored during loading; while the commission flag is on, each
            // of them is a number set in onLoadFinished.
            for (int i=0; i<overResults.size(); i++){
                overComm = overComm + Float.parseFloat(overResults.get(i).getComm());
            }
            totResult = totResult + overComm;
            tvComm.setText("Commission= "+String.valueOf(overComm));
        }else{
            tvComm.setText(getString(R.string.commOFF));
        }


        //Calculate Result
        if (!overResults.get(0).getResult().equalsIgnoreCase("NA")){
            for (int i=0; i< overResults.size(); i++){
                overResult = overResult + Float.parseFloat(overResults.get(i).getResult());
            }
            totResult = totResult + overResult;
            tvRes.setText("This session's result= "+String.valueOf(overResult));
        }else{
            tvRes.setText(R.string.noFinalSess);
        }

        tvTotRes.setText("Total result= "+String.valueOf(totResult));

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
