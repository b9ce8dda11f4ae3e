/*
 * Shows the matches in PartyExpandedActivity, one row per MatchData with both team names, the
 * format and the date string as stored. A row tap is reported to the activity through
 * setFragmentData with the tapped position.
 */
package com.melvaren.calculator.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.PartyExpandedActivity;
import com.melvaren.calculator.Model.MatchData;
import com.melvaren.calculator.R;

import java.util.ArrayList;

public class PartyExpandedAdapter extends RecyclerView.Adapter<PartyExpandedAdapter.PartyExpViewHolder> {

    /**
     * Held by reference from the activity, not copied.
     */
    ArrayList<MatchData> matchList;
    PartyExpandedActivity activity;

    public PartyExpandedAdapter(ArrayList<MatchData> matchList, PartyExpandedActivity activity) {
        this.matchList = matchList;
        this.activity = activity;
    }

    @Override
    public PartyExpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.match_row_party, parent, false);
        return new PartyExpViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PartyExpViewHolder holder, int position) {
        // An exception while reading the match fields is printed, and the row's remaining views
        // are not set on this bind.
        try {
            holder.team1.setText(matchList.get(position).getTeam1());
            holder.team2.setText(matchList.get(position).getTeam2());
            holder.format.setText(matchList.get(position).getFormat());
            // The stored date text is shown as is, without the reformatting that MatchListAdapter
            // does.
            holder.date.setText(matchList.get(position).getDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return matchList.size();
    }

    class PartyExpViewHolder extends RecyclerView.ViewHolder {

        TextView team1, team2, format, date;

        public PartyExpViewHolder(View itemView) {
            super(itemView);
            team1 = itemView.findViewById(R.id.tvTeamOne);
            team2 = itemView.findViewById(R.id.tvTeamTwo);
            format = itemView.findViewById(R.id.tvFormat);
            date = itemView.findViewById(R.id.tvDate);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time; what the activity shows for it is handled
                    // there.
                    activity.setFragmentData(getAdapterPosition());
                }
            });
        }
    }
}
