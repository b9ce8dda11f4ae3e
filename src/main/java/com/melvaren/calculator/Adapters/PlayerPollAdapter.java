/*
 * Shows a list of player names for one team as a poll, optionally with a vote percentage per name.
 * With a CallBack, tapping a row makes it the single selected row. It rebinds the old and new rows
 * so only the new one gets the highlighted background, then reports the chosen index and teamPos.
 * Without a CallBack the rows are display only.
 */
package com.melvaren.calculator.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.R;
import com.melvaren.calculator.interfaces.CallBack;

import java.util.ArrayList;

public class PlayerPollAdapter extends RecyclerView.Adapter<PlayerPollAdapter.PlayerPollViewHolder>{

    private String[] dataList;
    private ArrayList<Integer> votesList;
    private int teamPos;
    private CallBack callBack;
    /**
     * Holds the index of the selected row, or -1 when nothing is selected. setSelPos lets the
     * caller set it from outside, and it takes effect on the next bind of the affected rows.
     */
    private int selPos=-1;

    public PlayerPollAdapter(String[] dataList,ArrayList<Integer> votesList, int teamPos,CallBack call) {
        this.dataList = dataList;
        this.teamPos = teamPos;
        callBack = call;
        this.votesList = votesList;
    }

    @Override
    public PlayerPollAdapter.PlayerPollViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_player_poll, viewGroup, false);
        return new PlayerPollAdapter.PlayerPollViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayerPollAdapter.PlayerPollViewHolder playerPollViewHolder, int i) {
        // The background is set on every bind in both branches, so a recycled view never keeps the
        // highlight of a row it showed before.
        if(selPos!=-1 && selPos==i) {
            playerPollViewHolder.parentRow.setBackground(ContextCompat.getDrawable(playerPollViewHolder.parentRow.getContext(), R.drawable.top_curved_bg_primary));
        }else {
            playerPollViewHolder.parentRow.setBackground(ContextCompat.getDrawable(playerPollViewHolder.parentRow.getContext(), R.drawable.curved_background_track));
        }
        // A null votesList hides the vote label. When present, it needs one entry per name, e.g.
        // 42 shows as "~42%".
        if(votesList!=null) {
            playerPollViewHolder.vote.setVisibility(View.VISIBLE);
            playerPollViewHolder.vote.setText("~" + String.valueOf(votesList.get(i)) + "%");
        }else {
            playerPollViewHolder.vote.setVisibility(View.GONE);
        }
        playerPollViewHolder.name.setText(dataList[i]);

    }

    @Override
    public int getItemCount() {
        return dataList.length;
    }

    public void setSelPos(int selPos) {
        this.selPos = selPos;
    }

    class PlayerPollViewHolder extends RecyclerView.ViewHolder
    {
        TextView name,vote;
        RelativeLayout parentRow;
        public PlayerPollViewHolder(View view)
        {
            super(view);
            name = view.findViewById(R.id.tvPlayerPollName);
            parentRow = view.findViewById(R.id.rlPlayerPollParentRow);
            vote = view.findViewById(R.id.tvPlayerPollVote);

            // Clicks are wired only when a callback exists, so passing null makes the poll
            // read-only.
            if(callBack!=null){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The previous position is saved before selPos is overwritten so both rows
                        // can be rebound: the old one loses its highlight and the new one gains
                        // it. teamPos goes back with the index so one callback can serve several
                        // team lists.
                        int previousPos = selPos;
                        selPos = getAdapterPosition();
                        notifyItemChanged(previousPos);
                        notifyItemChanged(selPos);
                        callBack.handleCallBack(selPos,teamPos);
                    }
                });
            }
        }
    }
}
