/*
 * Lists opponents with their total result, built from a name-to-total map. Tapping a row opens
 * PlayerWiseMatchListActivity for that opponent's name.
 */
package com.melvaren.calculator.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.PlayerWiseMatchListActivity;
import com.melvaren.calculator.R;

import java.util.LinkedHashMap;

public class PlayerListAdapter extends RecyclerView.Adapter<PlayerListAdapter.PlayerListViewHolder> {
    Object[] nameArray;
    Object[] results;
    Activity activity;

    public PlayerListAdapter(LinkedHashMap<String, Integer> resultsByName, Activity activity) {
        this.activity = activity;
        // Keys and values of a LinkedHashMap come out in the same insertion order, so nameArray[i]
        // and results[i] belong to the same opponent. Both arrays are copies taken here, and later
        // changes to the map are not shown.
        nameArray = resultsByName.keySet().toArray();
        results = resultsByName.values().toArray();
    }

    @Override
    public PlayerListAdapter.PlayerListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.player_row, viewGroup, false);
        return new PlayerListAdapter.PlayerListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayerListAdapter.PlayerListViewHolder holder, int position) {
        holder.name.setText("Opponent: "+nameArray[position].toString());
        holder.result.setText("Total result: "+results[position].toString());
    }

    @Override
    public int getItemCount() {
        return nameArray.length;
    }

    class PlayerListViewHolder extends RecyclerView.ViewHolder
    {
        TextView name;
        TextView result;

        public PlayerListViewHolder(View view)
        {
            super(view);
            name = view.findViewById(R.id.tvPlayerListName);
            result = view.findViewById(R.id.tvResultPlayerList);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name at the clicked position is the only data passed to the next screen,
                    // through PlayerWiseMatchListActivity.makeIntent.
                    activity.startActivity(PlayerWiseMatchListActivity.makeIntent(activity,nameArray[getAdapterPosition()].toString()));
                }
            });
        }
    }
}
