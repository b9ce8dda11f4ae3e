/*
 * Shows a list of strings in a RecyclerView, one string per row. Each row is inflated from
 * row_polls and its text goes into tvPollMatchName. The adapter keeps the caller's list itself
 * rather than a copy, so later changes to that list appear only after the adapter is notified.
 */
package com.melvaren.calculator.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.R;

import java.util.ArrayList;

public class AnalyzeAdapter extends RecyclerView.Adapter<AnalyzeAdapter.AnalyzeViewHolder> {

    ArrayList<String> dataList;

    public AnalyzeAdapter(ArrayList<String> dList) {
        dataList = dList;
    }

    @Override
    public AnalyzeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_polls, parent, false);
        return new AnalyzeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnalyzeViewHolder holder, int position) {
        // position indexes dataList directly, so row order is list order.
        holder.fact.setText(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class AnalyzeViewHolder extends RecyclerView.ViewHolder{
        TextView fact;

        public AnalyzeViewHolder(View view) {
            super(view);
            fact = view.findViewById(R.id.tvPollMatchName);
        }
    }
}
