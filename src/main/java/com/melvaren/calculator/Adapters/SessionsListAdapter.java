/*
 * A RecyclerView adapter that lists a fragment's session bets from SessionData. Each row shows the
 * target, the call, the amount, the time and, when a party is set, the player and commission. A
 * long press toggles a selection mode shared through longClick and selPos, and taps then toggle
 * single rows. deleteSessions removes the selected rows through CalculationsContentProvider and
 * reports the overs of settled sessions through DeleteFunctions. The edit icon opens CreateMatch
 * prefilled with the session's values. The fragment passed in must implement DeleteFunctions.
 */
package com.melvaren.calculator.Adapters;

import android.content.ContentResolver;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.CreateMatch;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.SessionData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;
import com.melvaren.calculator.interfaces.DeleteFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SessionsListAdapter extends RecyclerView.Adapter<SessionsListAdapter.SessionsListViewHolder> {

    List<SessionData> sessionData = new ArrayList<>();
    List<SessionData> filterSessionData = new ArrayList<>();
    public boolean filterSession = false;
    Date dateObject = new Date();
    int count;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    SimpleDateFormat newSdf = new SimpleDateFormat("MMM dd, yyyy  hh:mm a", Locale.getDefault());
    public List<Integer> selPos;
    public boolean longClick;
    DeleteFunctions delFunc;
    Fragment fragContext;
    String format;

    public SessionsListAdapter(Fragment context, List<SessionData> sessionData, String format) {
        // The caller's list is kept by reference as filterSessionData, which every bind, click and
        // delete reads. The caller must notify the adapter after changing it.
        this.filterSessionData = sessionData;
        delFunc = (DeleteFunctions) context;
        selPos = new ArrayList<>();
        longClick = false;
        this.fragContext = context;
        this.format = format;
        count = filterSessionData.size();
    }

    @NonNull
    @Override
    public SessionsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sessions_row_layout, parent, false);
        return new SessionsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SessionsListViewHolder holder, int position) {
        // Sets recycled state from selPos: alpha 1 marks an unselected row, and 0.7 marks a
        // selected one.
        boolean selected = selPos.contains(position);
        holder.sessionRowParent.setAlpha(selected ? 0.7f : 1f);
        holder.sessionRowParent.setSelected(selected);

        // The row label joins the target, the call and the currency string with the amount, for
        // example "target call   " followed by the currency string and the amount.
        holder.betCall.setText(filterSessionData.get(position).getTargetValue() +" "+ filterSessionData.get(position).getCall()+"   "+fragContext.getString(R.string.Rs)+filterSessionData.get(position).getAmount());
        if(filterSessionData.get(position).getParty() != null && !filterSessionData.get(position).getParty().isEmpty()) {
            holder.sessParty.setVisibility(View.VISIBLE);
            holder.sessComm.setVisibility(View.VISIBLE);
            holder.sessParty.setText("Player: "+filterSessionData.get(position).getParty());
            // The commission string must parse as a float, or this throws NumberFormatException
            // during bind. A positive value is shown as written with "Take". Zero or a negative
            // value is shown as its absolute float value with "Give", so "-2.5" becomes
            // "Commission: 2.5% Give" and "0" becomes "Commission: 0.0% Give".
            if(Float.parseFloat(filterSessionData.get(position).getComm()) > 0) {
                holder.sessComm.setText("Commission: " + filterSessionData.get(position).getComm() + "% Take");
            }else{
                holder.sessComm.setText("Commission: " + Math.abs(Float.parseFloat(filterSessionData.get(position).getComm())) + "% Give");
            }
        }else{
            holder.sessParty.setVisibility(View.GONE);
            holder.sessComm.setVisibility(View.GONE);
        }

        // The stored date must match yyyy-MM-dd HH:mm:ss. If it doesn't, dateObject keeps the
        // value from the previous bind and that value is formatted instead.
        try {
            dateObject = sdf.parse(filterSessionData.get(position).getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.sessionTime.setText(newSdf.format(dateObject));

    }

    @Override
    public int getItemCount() {
        return filterSessionData.size();
    }

    public class SessionsListViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout sessionRowParent;
        TextView betCall, sessionTime, sessParty, sessComm;
        ImageView ivEdit;

        public SessionsListViewHolder(@NonNull View itemView) {
            super(itemView);
            betCall = itemView.findViewById(R.id.tvSessionBet);
            sessionTime = itemView.findViewById(R.id.tvSessionTime);
            sessionRowParent = itemView.findViewById(R.id.parentSessionRow);
            sessParty = itemView.findViewById(R.id.tvSessionParty);
            sessComm = itemView.findViewById(R.id.tvSessionComm);
            ivEdit = itemView.findViewById(R.id.ivSessionEdit);

            sessionRowParent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The first long press starts selection mode with this row selected and tells
                    // the fragment to start its animation. A second long press anywhere ends the
                    // mode, clears selPos and rebinds every row to reset its alpha.
                    longClick = !longClick;
                    if (longClick) {
                        v.setAlpha(0.7f);
                        selPos.add(getAdapterPosition());
                        v.setSelected(true);
                        delFunc.rotateAnimation();

                    } else {
                        v.setAlpha(1f);
                        delFunc.clearAnimation();
                        selPos = new ArrayList<>();
                        notifyDataSetChanged();
                    }
                    return true;
                }
            });

            sessionRowParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = getAdapterPosition();
                    if (longClick) {
                        if (v.isSelected()) {
                            v.setAlpha(1f);
                            v.setSelected(false);
                            // The cast to Object makes List.remove delete by value, not by index.
                            selPos.remove((Object)clickedPosition);
                        } else {
                            v.setAlpha(0.7f);
                            v.setSelected(true);
                            selPos.add(clickedPosition);
                        }
                    }
                }
            });

            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The edit icon works whether or not selection mode is on. Its extras flag an
                    // edit of an existing session card and carry the session's id, amount, call,
                    // target and overs.
                    SessionData data = filterSessionData.get(position);
                    Intent i = new Intent(fragContext.getActivity(), CreateMatch.class);
                    i.putExtra("editing", true);
                    i.putExtra("added", true);
                    i.putExtra("card", "session");
                    i.putExtra("match_format", format);
                    i.putExtra("session_amt", data.getAmount());
                    i.putExtra("session_call", data.getCall());
                    i.putExtra("session_id", data.getId());
                    i.putExtra("session_target", data.getTargetValue());
                    i.putExtra("session_overs", data.getOvers());
                    // The intent is started from the host activity, so the result with request
                    // code 100 goes to that activity's onActivityResult and not to the fragment's.
                    fragContext.getActivity().startActivityForResult(i, 100);
                }
            });
        }
    }

    /**
     * All selected ids are deleted in one provider call. The overs of settled sessions, meaning
     * those with a non-empty final value, are then passed to updateResult. selPos is emptied at
     * the end whether the delete succeeded or failed.
     */
    public void deleteSessions() {
        if(selPos.size() > 0){
            String[] ids = new String[selPos.size()];
            ArrayList<String> overs = new ArrayList<>();
            ContentResolver contentResolver = fragContext.getActivity().getContentResolver();
            String ov = "";
            try {
                for (int i = 0; i < selPos.size(); i++) {
                    // An over is skipped only when it equals the over added just before it,
                    // compared without regard to case. Selected overs "10", "10", "20" give ["10",
                    // "20"], while "10", "20", "10" give all three.
                    if(filterSessionData.get(selPos.get(i)).getFinalValue() != null && !filterSessionData.get(selPos.get(i)).getFinalValue().isEmpty() && !ov.equalsIgnoreCase(filterSessionData.get(selPos.get(i)).getOvers())){
                        ov = filterSessionData.get(selPos.get(i)).getOvers();
                        overs.add(ov);
                    }
                    ids[i] = filterSessionData.get(selPos.get(i)).getId();
                }
                // The IN clause gets Common.makePlaceHolders for the selection count. The ids
                // array, filled in selection order, supplies the values bound to it.
                contentResolver.delete(CalculationsContentProvider.CONTENT_URI_SESSIONS, "session_row_id IN (" + Common.makePlaceHolders(selPos.size()) +" )",ids);
                if(overs.size() > 0){
                    delFunc.updateResult(overs);
                }
            } catch (Exception e) {
                Toast.makeText(fragContext.getActivity(),"Something went wrong, plz restart the app",Toast.LENGTH_LONG).show();
                notifyDataSetChanged();
            }
        }else{
            Toast.makeText(fragContext.getActivity(),"Select sessions to be deleted",Toast.LENGTH_LONG).show();
        }
        selPos = new ArrayList<>();
    }
}
