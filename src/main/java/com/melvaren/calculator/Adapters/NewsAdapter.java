/*
 * Shows the header of each NewsData item in a RecyclerView row and passes user actions on to
 * NewsActivity. Tapping a row calls expandNews with its position. Tapping the delete icon shows a
 * confirmation dialog whose Yes button calls deleteNews with the position. The adapter keeps the
 * same list object the activity passed in and never changes it itself.
 */
package com.melvaren.calculator.Adapters;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.NewsActivity;
import com.melvaren.calculator.Model.NewsData;
import com.melvaren.calculator.R;

import java.util.ArrayList;

/**
 * Adapter for displaying News
 */

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * Held by reference, not copied, so it is the same list object the activity passed in.
     */
    ArrayList<NewsData> dataList;
    NewsActivity activity;

    public NewsAdapter(ArrayList<NewsData> data,NewsActivity activity){
        dataList=data;
        this.activity=activity;
    }

    @Override
    public NewsAdapter.NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.tip_row, parent, false);
        return new NewsAdapter.NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsAdapter.NewsViewHolder holder, int position) {
        // Only the header is bound. The icon needs no per-row data because its listener reads the
        // position at click time.
        holder.news.setText(dataList.get(position).getHeader());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class NewsViewHolder extends RecyclerView.ViewHolder{

        TextView news;
        ImageView delete;

        public NewsViewHolder(View itemView) {
            super(itemView);
            news=itemView.findViewById(R.id.tvTip);
            delete=itemView.findViewById(R.id.ivTip);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel has an empty handler because the dialog closes on any button press;
                    // only Yes acts.
                    AlertDialog dialog=new AlertDialog.Builder(activity,R.style.MyDialogTheme)
                            .setMessage(R.string.alertDeleteDialog)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position is read when Yes is pressed, not when the icon
                                    // was tapped, so it gives the row's place at confirm time.
                                    activity.deleteNews(getAdapterPosition());
                                }
                            }).create();
                    dialog.show();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so it follows any rebinding since the
                    // holder was created.
                    activity.expandNews(getAdapterPosition());
                }
            });
        }
    }
}
