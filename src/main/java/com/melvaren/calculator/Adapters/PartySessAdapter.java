/*
 * Shows one row per session bet for a party, pairing each SessionData entry with the PartyRowsData
 * entry at the same position for its result and commission amount. Rows are inflated once per
 * holder and refilled on each bind. The row count comes from dataList only. The formatters and
 * dateObject are shared fields reused by every bind.
 */
package com.melvaren.calculator.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Model.PartyRowsData;
import com.melvaren.calculator.Model.SessionData;
import com.melvaren.calculator.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PartySessAdapter extends RecyclerView.Adapter<PartySessAdapter.PartySessViewHolder> {
    ArrayList<SessionData> dataList;
    /**
     * Indexed in step with dataList. A shorter list makes binding the extra rows throw
     * IndexOutOfBoundsException.
     */
    ArrayList<PartyRowsData> resultList;
    Context context;
    Date dateObject = new Date();
    /**
     * Reads the stored 24-hour date. newSdf shows it with a month abbreviation and a 12-hour
     * clock, both using the device locale.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    SimpleDateFormat newSdf =
            new SimpleDateFormat( "MMM dd, yyyy  hh:mm a", Locale.getDefault());


    public PartySessAdapter(ArrayList<SessionData> dataList, Context context, ArrayList<PartyRowsData> result) {
        this.dataList = dataList;
        this.resultList = result;
        this.context = context;
    }

    @Override
    public PartySessAdapter.PartySessViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sess_party, viewGroup, false);
        return new PartySessAdapter.PartySessViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PartySessViewHolder holder, int position) {
        SessionData data = dataList.get(position);
        // The target value and call are joined with no space between them, then the amount after
        // the rupee symbol, then the computed result from resultList.
        holder.bet.setText(data.getTargetValue() + data.getCall()+" "+context.getString(R.string.Rs)+data.getAmount()+" = "+resultList.get(position).getResult());
        // The date must match "yyyy-MM-dd HH:mm:ss". On a parse failure the date view shows the
        // stored date as it is, not a recycled row's date.
        try {
            dateObject = sdf.parse(data.getDate());
            holder.date.setText(newSdf.format(dateObject));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.date.setText(data.getDate());
        }
        // A negative commission prints its absolute value as a float labelled Give, so "-1.5"
        // becomes "1.5% Give". Zero or positive prints the stored text labelled Take. Text that
        // isn't a number throws NumberFormatException.
        if(Float.parseFloat(data.getComm())<0) {
            holder.comm.setText("Commission " + Math.abs(Float.parseFloat(data.getComm())) + "% Give = " + resultList.get(position).getComm());
        }else {
            holder.comm.setText("Commission " + data.getComm() + "% Take = " + resultList.get(position).getComm());
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class PartySessViewHolder extends RecyclerView.ViewHolder {
        TextView bet;
        TextView date;
        TextView comm;
        public PartySessViewHolder(View view)
        {
            super(view);
            bet = view.findViewById(R.id.tvSessBet);
            date = view.findViewById(R.id.tvSessDate);
            comm = view.findViewById(R.id.tvSessCommission);
        }
    }
    }
