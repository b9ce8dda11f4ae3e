/*
 * Shows a list of UpcomingData items as upcoming_match_row rows with name, date, format and
 * tournament, and opens AnalyzeActivity for a tapped row. Each bind and each click reads the list
 * given at construction, so changes to that list appear only after a notify call on the adapter.
 */
package com.melvaren.calculator.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.AnalyzeActivity;
import com.melvaren.calculator.Model.UpcomingData;
import com.melvaren.calculator.R;

import java.util.ArrayList;

public class UpcomingMatchAdapter extends RecyclerView.Adapter<UpcomingMatchAdapter.UpcomingViewHolder> {

    Activity activity;
    ArrayList<UpcomingData> list;
    /**
     * Both arguments are kept by reference; the activity is the context that builds and starts the
     * click intent.
     */
    public UpcomingMatchAdapter(ArrayList<UpcomingData> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @NonNull
    @Override
    public UpcomingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.upcoming_match_row, parent, false);
        return new UpcomingViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull UpcomingViewHolder holder, int position) {
        holder.name.setText(list.get(position).getName());
        holder.date.setText(list.get(position).getDate());
        // Only the format gets a text label; the other three fields are shown as stored.
        holder.format.setText("Format: "+list.get(position).getFormat());
        holder.tour.setText(list.get(position).getTournament());
    }

    @Override
    public int getItemCount() {

        return list.size();

    }

    /**
     * Non-static inner class, so its click listener can reach the adapter's list and activity.
     */
    class UpcomingViewHolder extends RecyclerView.ViewHolder {

        TextView name,tour,date,format;
        public UpcomingViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.tvUpName);
            this.format = itemView.findViewById(R.id.tvUpFormat);
            this.tour = itemView.findViewById(R.id.tvUpTour);
            this.date = itemView.findViewById(R.id.tvUpDate);
            // The listener is set once per holder and looks up the position at click time, so a
            // recycled holder sends the item it currently shows rather than the one it was created
            // for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity, AnalyzeActivity.class);
                    // The whole UpcomingData object is put in the intent under the
                    // "analytics_data" key.
                    intent.putExtra("analytics_data",list.get(getAdapterPosition()));
                    activity.startActivity(intent);

                }
            });
        }
    }
}
