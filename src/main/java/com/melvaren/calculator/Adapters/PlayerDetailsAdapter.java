/*
 * Lists player match-ups, each showing your player and the opponent's player side by side with a
 * value and an icon for the player type. Tapping a row's edit icon hands that row's
 * PlayerDetailData back through the CallBack passed to the constructor. The same CallBack object
 * also serves as the Activity used to load drawables.
 */
package com.melvaren.calculator.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.PlayerRatioActivity;
import com.melvaren.calculator.Model.PlayerDetailData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.interfaces.CallBack;

import java.util.ArrayList;

public class PlayerDetailsAdapter extends RecyclerView.Adapter<PlayerDetailsAdapter.PlayerDetailViewHolder>{
    ArrayList<PlayerDetailData> dataList;
    CallBack callBack;
    Activity activity;

    public PlayerDetailsAdapter(ArrayList<PlayerDetailData> dataList, CallBack callBack) {
        this.dataList = dataList;
        this.callBack = callBack;

        // The callback doubles as the drawable context, so it must be a PlayerRatioActivity. Any
        // other CallBack implementation makes construction throw ClassCastException.
        activity = (PlayerRatioActivity)callBack;
    }

    @Override
    public PlayerDetailsAdapter.PlayerDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_player_ratio, viewGroup, false);
        return new PlayerDetailsAdapter.PlayerDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayerDetailsAdapter.PlayerDetailViewHolder holder, int position) {
        holder.tvYourName.setText(dataList.get(position).getYourName());
        holder.tvOppName.setText(dataList.get(position).getOppName());
        // Only the type "Batsman" (in any letter case) shows runs with the bat icon. Every other
        // type, including unexpected ones, shows wickets with the ball icon, and getType must not
        // return null.
        if(dataList.get(position).getType().equalsIgnoreCase("Batsman")){
            holder.tvYourValue.setText(dataList.get(position).getYourValue()+" Run");
            holder.tvOppValue.setText(dataList.get(position).getOppValue()+" Run");
            holder.ivYourType.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_bat));
            holder.ivOppType.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_bat));
        }else {
            holder.tvYourValue.setText(dataList.get(position).getYourValue()+" Wicket");
            holder.tvOppValue.setText(dataList.get(position).getOppValue()+" Wicket");
            holder.ivYourType.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_ball));
            holder.ivOppType.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_ball));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class PlayerDetailViewHolder extends RecyclerView.ViewHolder{
        TextView tvOppValue,tvYourValue,tvOppName,tvYourName;
        ImageView ivYourType,ivOppType,ivEdit;
        public PlayerDetailViewHolder(View view)
        {
            super(view);
            tvOppName = view.findViewById(R.id.tvOppPlayerName);
            tvOppValue = view.findViewById(R.id.tvOppPlayerValue);
            tvYourValue = view.findViewById(R.id.tvYourPlayerValue);
            tvYourName = view.findViewById(R.id.tvYourPlayerName);
            ivYourType = view.findViewById(R.id.ivYourPlayerType);
            ivOppType = view.findViewById(R.id.ivOppPlayerType);

            // The edit icon is the only clickable part of the row. The listener is set once per
            // holder, not per bind, so it looks up the item at click time.
            ivEdit = view.findViewById(R.id.ivEditPlayerDetail);

            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the holder's current adapter position when clicked, so the item passed
                    // on is the one the row shows now, not the one it showed when the listener was
                    // attached.
                    callBack.handleCallBack(dataList.get(getAdapterPosition()));
                }
            });
        }



    }
}
