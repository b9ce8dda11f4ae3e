/*
 * Renders ChatData messages, using each message's type to pick one of three row layouts.
 * getItemViewType passes the type to onCreateViewHolder, which inflates the matching layout.
 * onBindViewHolder fills the text and, by comparing each sender with the next one, decides whether
 * the name shows and how large the top margin is. Both margins are converted from dp once, in the
 * constructor.
 */
package com.melvaren.calculator.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.ChatData;
import com.melvaren.calculator.R;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

  public int positionItem;
  ArrayList<ChatData> dataList;
  private int margin2;
  private int margin10;

  public ChatAdapter(ArrayList<ChatData> dList) {
    dataList = dList;
    margin10 = Common.dpToPx(10);
    margin2 = Common.dpToPx(2);
  }

  @Override
  public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // Type 1 gives the group layout and type 2 the user layout. Any other value, such as 0 or 3,
    // falls back to the special-message layout.
    if (viewType == 1) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grp_msgs, parent, false);
      return new ChatViewHolder(view);
    } else if (viewType == 2) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_msgs, parent, false);
      return new ChatViewHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spl_msg, parent, false);
      return new ChatViewHolder(view);
    }

  }

  @Override
  public void onBindViewHolder(ChatViewHolder holder, int pos) {
    // positionItem only holds whichever position was bound most recently.
    positionItem = pos;
    holder.msg.setText(dataList.get(pos).getMsg());

    // When the next message has the same sender, the name is hidden and the top margin shrinks to
    // 2dp. For senders A, A, B the name shows on the second A and on B. The last item always takes
    // the else branch.
    if (pos < dataList.size() - 1 && dataList.get(pos).getName().contentEquals(dataList.get(pos + 1).getName())) {
      holder.name.setVisibility(View.GONE);
      // The cast needs clChatParent to sit inside a FrameLayout in every row layout. The margins
      // are changed on the existing params object.
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.parent.getLayoutParams();
      params.setMargins(margin10, margin2, margin10, 0);
    } else {
      holder.name.setVisibility(View.VISIBLE);
      holder.name.setText(dataList.get(pos).getName());
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.parent.getLayoutParams();
      params.setMargins(margin10, margin10, margin10, 0);
    }
  }

  @Override
  public int getItemCount() {
    return dataList.size();
  }

  @Override
  public int getItemViewType(int position) {
    return dataList.get(position).getType();
  }

  class ChatViewHolder extends RecyclerView.ViewHolder {
    TextView msg, name;
    LinearLayout parent;

    public ChatViewHolder(View view) {
      super(view);
      msg = view.findViewById(R.id.tvChatMsgText);
      name = view.findViewById(R.id.tvChatMsgName);
      parent = view.findViewById(R.id.clChatParent);
    }
  }
}
