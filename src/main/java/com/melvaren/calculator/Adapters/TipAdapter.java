/*
 * A RecyclerView adapter that shows a list of tip strings, each with a delete icon. Deletion is
 * confirmed in an AlertDialog and then handed back to TipActivity by position. The adapter never
 * changes dataList itself.
 */
package com.melvaren.calculator.Adapters;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.TipActivity;
import com.melvaren.calculator.R;

import java.util.ArrayList;

public class TipAdapter extends RecyclerView.Adapter<TipAdapter.TipViewHolder> {

    ArrayList<String> dataList;
    TipActivity activity;

    public TipAdapter(ArrayList<String> dataList, TipActivity activity) {
        this.dataList = dataList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public TipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tip_row, parent, false);
        return new TipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TipViewHolder holder, int position) {
        holder.tip.setText(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class TipViewHolder extends RecyclerView.ViewHolder {

        TextView tip;
        ImageView delete;

        public TipViewHolder(@NonNull View itemView) {
            super(itemView);
            tip = itemView.findViewById(R.id.tvTip);
            delete = itemView.findViewById(R.id.ivTip);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only dismisses the dialog. Nothing is deleted unless Yes is pressed.
                    new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                            .setMessage(R.string.alertDeleteDialog)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position is read when Yes is pressed, not when the icon
                                    // was tapped. TipActivity is responsible for removing the
                                    // entry and notifying the adapter.
                                    activity.deleteTip(getAdapterPosition());
                                }
                            })
                            .create()
                            .show();
                }
            });
        }
    }
}
