/*
 * Shows one row per match bet for a party, pairing each MatchBetData entry with the PartyRowsData
 * entry at the same position, which supplies the result and commission amount. The RecyclerView
 * calls onCreateViewHolder to inflate the row and cache its four text views, then onBindViewHolder
 * to fill them for a position. getItemCount counts dataList alone. Both date formatters and
 * dateObject are shared by every bind.
 */
package com.melvaren.calculator.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Model.MatchBetData;
import com.melvaren.calculator.Model.PartyRowsData;
import com.melvaren.calculator.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PartyMbAdapter extends RecyclerView.Adapter<PartyMbAdapter.PartyMbViewHolder>{

    ArrayList<MatchBetData> dataList;
    /**
     * Read with the same index as dataList, so it must hold at least as many entries, or binding
     * throws IndexOutOfBoundsException.
     */
    ArrayList<PartyRowsData> resultData;
    Date dateObject = new Date();
    /**
     * Parses the stored 24-hour time. newSdf then rewrites it as month abbreviation, day, year and
     * a 12-hour clock with an AM/PM marker, both in the device locale.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    SimpleDateFormat newSdf =
            new SimpleDateFormat( "MMM dd, yyyy  hh:mm a", Locale.getDefault());
    Context context;

    public PartyMbAdapter(ArrayList<MatchBetData> dataList, Context context, ArrayList<PartyRowsData> resultData) {
        this.dataList = dataList;
        this.resultData = resultData;
        this.context = context;
    }

    @Override
    public PartyMbAdapter.PartyMbViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_matchbet_party, viewGroup, false);
        return new PartyMbAdapter.PartyMbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PartyMbAdapter.PartyMbViewHolder holder, int position) {
        MatchBetData data = dataList.get(position);
        // The call text gets "ED" appended, followed by the favoured team and the odds after the
        // rupee symbol taken from string resources.
        holder.bet.setText(data.getCall() +"ED "+data.getFavTeam()+ " @"+context.getString(R.string.Rs)+data.getOdds());
        // The time must match "yyyy-MM-dd HH:mm:ss". If it doesn't parse, the stack trace is
        // printed and the date view shows the stored time as it is, not a recycled row's date.
        try {
            dateObject = sdf.parse(data.getTime());
            holder.date.setText(newSdf.format(dateObject));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.date.setText(data.getTime());
        }
        holder.amt.setText("Amt= "+data.getAmount()+"  Result= "+resultData.get(position).getResult());
        // A negative commission means commission is given. The sign is dropped and the label reads
        // Give, so "-2" shows as "Commission 2.0% Give = …". Zero or positive keeps the stored
        // text and reads Take. A non-numeric value throws NumberFormatException out of the bind.
        if(Float.parseFloat(data.getComm())<0) {
            holder.comm.setText("Commission " + Math.abs(Float.parseFloat(data.getComm())) + "% Give = " + resultData.get(position).getComm());
        }else {
            holder.comm.setText("Commission " + data.getComm() + "% Take = " + resultData.get(position).getComm());
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class PartyMbViewHolder extends RecyclerView.ViewHolder
    {
        TextView amt;
        TextView bet;
        TextView date;
        TextView comm;
        public PartyMbViewHolder(View view)
        {
            super(view);
            bet = view.findViewById(R.id.tvMBBet);
            date = view.findViewById(R.id.tvMBDATE);
            comm = view.findViewById(R.id.tvMBCommission);
            amt = view.findViewById(R.id.tvMBAmt);
        }
    }
}
