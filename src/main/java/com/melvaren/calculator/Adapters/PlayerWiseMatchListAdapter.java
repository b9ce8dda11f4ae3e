/*
 * A RecyclerView adapter that lists one player's matches, one row per PlayerMatchData in dataList.
 * Each row shows the match name, result, format and date, and tapping a row opens
 * PlayerRatioActivity for that row's data. The list is held by reference, so it is read at bind
 * time and on click, and the caller must call the adapter's notify methods after changing it.
 */
package com.melvaren.calculator.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.PlayerRatioActivity;
import com.melvaren.calculator.Model.PlayerMatchData;
import com.melvaren.calculator.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PlayerWiseMatchListAdapter extends RecyclerView.Adapter<PlayerWiseMatchListAdapter.PlayerWiseListViewHolder> {

    ArrayList<PlayerMatchData> dataList;
    Date dateObject = new Date();
    /**
     * The parse pattern must match the stored time strings exactly. If they don't match, parse
     * throws and the row is bound without a date.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    /**
     * The display pattern shows an abbreviated month name, a two-digit day and the year, in the
     * device's default locale.
     */
    SimpleDateFormat newSdf = new SimpleDateFormat("MMM dd, yyyy",Locale.getDefault());
    Activity activity;

    public PlayerWiseMatchListAdapter(ArrayList<PlayerMatchData> dataList, Activity activity) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public PlayerWiseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_player_match, parent, false);
        return new PlayerWiseListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerWiseListViewHolder holder, int position) {
        holder.name.setText(dataList.get(position).getName());
        holder.result.setText(dataList.get(position).getResult());
        holder.format.setText("Format: "+dataList.get(position).getFormat());
        try {
            // The stored time of the form yyyy-MM-dd HH:mm:ss is re-rendered through newSdf. On a
            // ParseException only the stack trace is printed, and the date view keeps whatever
            // text it held before.
            dateObject =  sdf.parse(dataList.get(position).getTime());
            holder.date.setText(newSdf.format(dateObject));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class PlayerWiseListViewHolder extends RecyclerView.ViewHolder{

        TextView name,result,date,format,opponent;

        public PlayerWiseListViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvPlayerName);
            result = itemView.findViewById(R.id.tvPlayerResult);
            date = itemView.findViewById(R.id.tvPlayerDate);
            format = itemView.findViewById(R.id.tvPlayerFormat);
            opponent = itemView.findViewById(R.id.tvPlayerOpponent);
            // This layout is shared with rows that show an opponent, but player-wise rows never
            // fill that field, so it is hidden once when the holder is created.
            opponent.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so a recycled holder opens the data it currently shows. The two trailing
                    // arguments are passed as null.
                    activity.startActivity(PlayerRatioActivity.makeIntent(activity,dataList.get(getAdapterPosition()),null,null));
                }
            });
        }
    }
}
