/*
 * Lists a player's saved matches with opponent, result, format and date, and supports a
 * multi-select mode for deletion. A long click toggles selection mode: entering selects the
 * pressed row and starts the DeleteFunctions animation, leaving clears all selections. While in
 * the mode, a plain click toggles a row in selPos; outside it, a click opens PlayerRatioActivity
 * for that match. filterList replaces matchList with a filtered copy of a given list.
 */
package com.melvaren.calculator.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.PlayerRatioActivity;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.PlayerMatchData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.interfaces.DeleteFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlayerRatioAdapter extends RecyclerView.Adapter<PlayerRatioAdapter.PlayerRatioViewHolder> {
    /**
     * Wrapped read-only, so the adapter never changes the list. The wrapper is a view over the
     * list passed in, so later changes to that list show through.
     */
    public List<PlayerMatchData> matchList;

    /**
     * Holds adapter positions, not items, so the selection refers to rows by index as they stand.
     * It is public so the deletion code can read which rows were chosen.
     */
    public ArrayList<Integer> selPos=new ArrayList<>();
    Date dateObject = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    SimpleDateFormat newSdf =
            new SimpleDateFormat( "MMM dd, yyyy", Locale.getDefault());


    /**
     * True while selection mode is on. A long click flips it, and plain clicks check it to choose
     * between toggling selection and opening the match.
     */
    public boolean longClick;
    DeleteFunctions delFunc;
    Activity activity;


    public PlayerRatioAdapter(ArrayList<PlayerMatchData> matchData,DeleteFunctions delFunc,Activity context) {
        this.matchList = Collections.unmodifiableList(matchData);
        this.activity = context;
        this.delFunc = delFunc;
    }

    @Override
    public PlayerRatioAdapter.PlayerRatioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_player_match, viewGroup, false);
        return new PlayerRatioAdapter.PlayerRatioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayerRatioAdapter.PlayerRatioViewHolder holder, int position) {
        // Views are recycled, so alpha and the selected flag are set from selPos on every bind.
        boolean selected = selPos.contains(position);
        holder.itemView.setAlpha(selected ? 0.7f : 1);
        holder.itemView.setSelected(selected);

        holder.tvName.setText(matchList.get(position).getName());
        holder.tvOpp.setText("Opponent: "+matchList.get(position).getOpponent());
        holder.tvResult.setText(matchList.get(position).getResult());
        // The result text must parse as an integer. Negative is shown in the loss colour, while
        // zero or positive uses the profit colour.
        if(Integer.parseInt(matchList.get(position).getResult())<0){
            holder.tvResult.setTextColor(ContextCompat.getColor(activity,R.color.lossMatch));
        }else {
            holder.tvResult.setTextColor(ContextCompat.getColor(activity,R.color.profit));
        }
        holder.tvFormat.setText("Format: "+matchList.get(position).getFormat());
        try {
            dateObject = sdf.parse(matchList.get(position).getTime());
            holder.tvDate.setText(newSdf.format(dateObject));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return matchList.size();
    }

    public class PlayerRatioViewHolder extends RecyclerView.ViewHolder {
        TextView tvName,tvOpp,tvResult,tvDate,tvFormat;
        public PlayerRatioViewHolder(View view)
        {
            super(view);
            tvName = view.findViewById(R.id.tvPlayerName);
            tvOpp = view.findViewById(R.id.tvPlayerOpponent);
            tvResult = view.findViewById(R.id.tvPlayerResult);
            tvDate = view.findViewById(R.id.tvPlayerDate);
            tvFormat = view.findViewById(R.id.tvPlayerFormat);

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Any long click while the mode is on ends it, even on an unselected row. The
                    // list is then replaced and every row rebound, so all alphas and selected
                    // flags reset from the now empty selPos.
                    longClick = !longClick;
                    if(longClick){
                        v.setAlpha(0.7f);
                        selPos.add(getAdapterPosition());
                        v.setSelected(true);
                        delFunc.rotateAnimation();
                    }else {
                        v.setAlpha(1f);
                        delFunc.clearAnimation();
                        selPos = new ArrayList<>();
                        notifyDataSetChanged();
                    }
                    return true;
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position=getAdapterPosition();
                    if(longClick){
                        if(view.isSelected()){
                            view.setAlpha(1f);
                            view.setSelected(false);
                            // Boxing with Integer.valueOf makes remove drop the matching value.
                            // Without it, remove(int) would treat the position as an index into
                            // selPos.
                            selPos.remove(Integer.valueOf(position));
                        }else {
                            view.setAlpha(0.7f);
                            view.setSelected(true);
                            selPos.add(position);
                        }
                    }else {
                        // The match at the clicked position is passed to
                        // PlayerRatioActivity.makeIntent, with null for the other two arguments.
                        activity.startActivity(PlayerRatioActivity.makeIntent(activity,matchList.get(getAdapterPosition()),null,null));

                    }
                }
            });
        }


    }
    /**
     * Builds a new list from filterList keeping matches whose name contains both team strings
     * (case-insensitive), whose time contains filterDate and whose format contains filterFormat.
     * Empty strings pass everything. A blank filterRes keeps all such matches. "profit" keeps
     * results of 0 or more, "loss" keeps results below 0, and any other non-blank value keeps
     * none.
     */
    public void filterList(String filterTeam1,String filterTeam2,String filterDate, String filterFormat,String filterRes,ArrayList<PlayerMatchData> filterList) {
        ArrayList<PlayerMatchData> tempList = new ArrayList<PlayerMatchData>();
        for(int i=0;i<filterList.size();i++){
            PlayerMatchData matchData = filterList.get(i);
            if(matchData.getName().toLowerCase().contains(filterTeam1.toLowerCase()) && matchData.getName().toLowerCase().contains(filterTeam2.toLowerCase()) && matchData.getTime().contains(filterDate) && matchData.getFormat().contains(filterFormat)) {
                if(!Common.isBlank(filterRes)){
                    if(filterRes.equalsIgnoreCase("profit")){
                        if(Integer.parseInt(matchData.getResult())>=0){
                            tempList.add(matchData);
                        }
                    }else if (filterRes.equalsIgnoreCase("loss")){
                        if(Integer.parseInt(matchData.getResult())<0){
                            tempList.add(matchData);
                        }
                    }
                }else {
                    tempList.add(matchData);
                }
            }
        }
        // Only matchList is replaced. No notify call is made here, so the rows on screen change
        // only when the adapter is next refreshed, and selPos still holds positions from the old
        // list.
        matchList = Collections.unmodifiableList(tempList);
    }
}
