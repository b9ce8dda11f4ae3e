/*
 * A RecyclerView adapter that shows a score table. Each row pairs a score with an amount from
 * scoreList, and the amount is coloured by its sign. Row scores are consecutive, starting at
 * startPoint.
 */
package com.melvaren.calculator.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.R;

import java.util.List;

public class ResultScoreAdapter extends RecyclerView.Adapter<ResultScoreAdapter.ScoreViewHolder> {

    public ResultScoreAdapter(List<Integer> scoreList, int startPoint, Activity activity) {
        this.scoreList = scoreList;
        this.startPoint = startPoint;
        this.activity = activity;
    }

    List<Integer> scoreList;
    int startPoint;
    Activity activity;

    @NonNull
    @Override
    public ScoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.score_row_layout, parent, false);
        return new ScoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScoreViewHolder holder, int position) {
        // The score is derived from the position, not stored. For example, with startPoint 150 the
        // row at position 3 shows 153.
        holder.tvScore.setText(String.valueOf(startPoint + position));
        holder.tvAmount.setText(String.valueOf(scoreList.get(position)));
        // Zero counts as non-negative and takes colorPrimary. Only amounts below zero use the loss
        // colour.
        if(scoreList.get(position) >= 0){
            holder.tvAmount.setTextColor(ContextCompat.getColor(activity,R.color.colorPrimary));
        }else{
            holder.tvAmount.setTextColor(ContextCompat.getColor(activity,R.color.loss));
        }
    }

    @Override
    public int getItemCount() {
        return scoreList.size();
    }

    public class ScoreViewHolder extends RecyclerView.ViewHolder{

        TextView tvScore,tvAmount;

        public ScoreViewHolder(@NonNull View itemView) {
            super(itemView);
            tvScore = itemView.findViewById(R.id.scoreTv);
            tvAmount = itemView.findViewById(R.id.resultTv);
        }
    }
}
