/*
 * A RecyclerView adapter that shows a list of poll names, one string per row. Taps are passed back
 * to the owning PollActivity as an adapter position, and that activity decides what the position
 * means.
 */
package com.melvaren.calculator.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.PollActivity;
import com.melvaren.calculator.R;

import java.util.ArrayList;

public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.PollsViewHolder> {

    ArrayList<String> dataList;
    PollActivity activity;

    public PollsAdapter(ArrayList<String> dataList, PollActivity activity) {
        this.dataList = dataList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public PollsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_polls, parent, false);
        return new PollsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PollsViewHolder holder, int position) {
        holder.poll.setText(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class PollsViewHolder extends RecyclerView.ViewHolder {

        TextView poll;
        public PollsViewHolder(@NonNull View itemView) {
            super(itemView);
            poll = itemView.findViewById(R.id.tvPollMatchName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is evaluated at tap time. While the holder is being
                    // removed it can be RecyclerView.NO_POSITION (-1), which pollClick would then
                    // receive.
                    activity.pollClick(getAdapterPosition());
                }
            });
        }
    }
}
