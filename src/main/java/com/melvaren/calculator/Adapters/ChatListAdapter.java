/*
 * Lists chat names from a fixed string array and reports taps back to the owning ChatListActivity
 * by position. Each holder sets its click listener once. The listener reads the holder's current
 * adapter position at tap time, so a recycled row reports the row it shows now.
 */
package com.melvaren.calculator.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.ChatListActivity;
import com.melvaren.calculator.R;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatListViewHolder> {

  String[] dataList;
  ChatListActivity activity;

  public ChatListAdapter(String[] dList, ChatListActivity act) {
    dataList = dList;
    activity = act;
  }

  @Override
  public ChatListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_polls, parent, false);
    return new ChatListViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ChatListViewHolder holder, int position) {
    holder.chat.setText(dataList[position]);
  }

  @Override
  public int getItemCount() {
    return dataList.length;
  }

  class ChatListViewHolder extends RecyclerView.ViewHolder {
    TextView chat;

    public ChatListViewHolder(View view) {
      super(view);
      chat = view.findViewById(R.id.tvPollMatchName);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // getAdapterPosition gives NO_POSITION (-1) while the holder has no settled position,
          // and that value is passed on unchanged.
          activity.chatClick(getAdapterPosition());
        }
      });
    }
  }
}
