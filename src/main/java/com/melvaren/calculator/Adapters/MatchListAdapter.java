/*
 * Binds MatchData rows for a RecyclerView inside a fragment, showing the teams, the format, an
 * optional comment, the session, match and combined results coloured by sign, and a reformatted
 * date. A long press toggles a selection mode that all rows share through longClick and selIds.
 * While that mode is on, taps add or remove match ids; while it is off, taps open MatchExpanded
 * with the match's extras. The hosting fragment must implement DeleteFunctions, which receives the
 * start and stop animation calls. deleteMatches removes the selected ids through the content
 * provider, and filterList swaps matchList for a filtered subset of a full list the caller
 * supplies.
 */
package com.melvaren.calculator.Adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.MatchExpanded;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.MatchData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;
import com.melvaren.calculator.interfaces.DeleteFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for match list
 */
public class MatchListAdapter extends RecyclerView.Adapter<MatchListAdapter.MatchListViewHolder> {

    /**
     * Read-only view over the list given to the constructor; filterList replaces it as a whole
     * instead of mutating it.
     */
    public List<MatchData> matchList;
    private Fragment fragContext;
    Activity activity;
    private DeleteFunctions delFunc;
    /**
     * True while selection mode is on. It flips on each long press, so the next long press on any
     * row leaves selection mode.
     */
    public boolean longClick = false;
    public ArrayList<String> selIds; //ids of the selected matches

    /**
     * Reused across binds and holds the last date parsed by onBindViewHolder.
     */
    private Date dateObject=new Date();
    /**
     * Input pattern of MatchData dates; date text in any other shape fails to parse in
     * onBindViewHolder.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Display pattern giving a short month name, the day and the year in the default locale.
     */
    private SimpleDateFormat newSdf=new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
    /**
     * Passed through unchanged as the fragment extra when a row opens MatchExpanded.
     */
    private String fragment;

    public MatchListAdapter(ArrayList<MatchData> data, Fragment fragContext, String fragment) {
        this.fragContext = fragContext;
        this.activity=fragContext.getActivity();
        this.fragment=fragment;
        selIds = new ArrayList<>();
        longClick = false;
        // The cast ties the adapter to fragments that implement DeleteFunctions; any other
        // fragment makes the constructor throw ClassCastException.
        delFunc = (DeleteFunctions) fragContext;

        //cache the data and unmodifiable = no changes
        matchList = Collections.unmodifiableList(data);
    }

    @Override
    public MatchListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.match_row, parent, false);
        return new MatchListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MatchListViewHolder holder, int position) {
        // Holders are recycled, so the selection look is set from selIds on every bind. Otherwise
        // a row reused from another item would show that item's look.
        boolean selected = selIds.contains(matchList.get(position).getId());
        holder.matchRowParent.setAlpha(selected ? 0.7f : 1.0f);
        holder.matchRowParent.setSelected(selected);

        MatchData data = matchList.get(position);

        // The row name is team one, then v/s, then team two; the same text is sent as match_name
        // when the row is tapped.
        holder.name.setText(data.getTeam1() + " v/s " + data.getTeam2());
        holder.format.setText("Format: "+data.getFormat());

        // A blank comment hides the view so the row collapses. VISIBLE is set again in the else
        // branch because a recycled row may have been hidden.
        if (Common.isBlank(data.getComment()))
            holder.comment.setVisibility(View.GONE);
        else{
            holder.comment.setVisibility(View.VISIBLE);
            holder.comment.setText(data.getComment());
        }

        // Both start at 0 so the session and match displays below still show 0 when parsing fails.
        Integer sessResult=0;
        Integer matchResult=0;
        // The total is coloured as a loss only when it is below zero. For example, session -50 and
        // match 120 give 70 in the profit colour, and a total of exactly 0 also gets the profit
        // colour. If either string is not an integer the total shows 0, but a session value parsed
        // before a failing match value is still kept for the session display.
        try {
            sessResult=Integer.parseInt(data.getSessResult());
            matchResult=Integer.parseInt(data.getMatchResult());

            if (sessResult+matchResult<0)
                holder.result.setTextColor(ContextCompat.getColor(activity,R.color.lossMatch));
            else
                holder.result.setTextColor(ContextCompat.getColor(activity,R.color.profit));

            holder.result.setText((String.valueOf(sessResult + matchResult)));
        }catch (Exception e){
            holder.result.setTextColor(ContextCompat.getColor(activity, R.color.profit));
            holder.result.setText("0");
        }

        try {
            // Each part is coloured by its own sign, independently of the total.
            holder.sessionResult.setText(String.valueOf(sessResult));
            if (sessResult < 0)
                holder.sessionResult.setTextColor(ContextCompat.getColor(activity,R.color.lossMatch));
            else
                holder.sessionResult.setTextColor(ContextCompat.getColor(activity,R.color.profit));
        } catch (Exception e) {
            holder.sessionResult.setTextColor(ContextCompat.getColor(activity,R.color.profit));
            holder.sessionResult.setText("0");
        }

        try {
            holder.matchResult.setText(String.valueOf(matchResult));
            if (matchResult < 0)
                holder.matchResult.setTextColor(ContextCompat.getColor(activity,R.color.lossMatch));
            else
                holder.matchResult.setTextColor(ContextCompat.getColor(activity,R.color.profit));
        } catch (Exception e) {
            holder.matchResult.setTextColor(ContextCompat.getColor(activity,R.color.profit));
            holder.matchResult.setText("0");
        }

        try {
            // Converts the stored yyyy-MM-dd HH:mm:ss text to the MMM dd, yyyy form; when parsing
            // fails, the date text is not set on this bind.
            dateObject=sdf.parse(data.getDate());
            holder.date.setText(newSdf.format(dateObject));
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return matchList.size();
    }

    /**
     * Listeners are attached once per holder and read the current position with getAdapterPosition
     * when the event fires, so they follow rebinding.
     */
    public class MatchListViewHolder extends RecyclerView.ViewHolder {
        TextView date, name, format, result,comment,sessionResult,matchResult;
        ConstraintLayout matchRowParent;

        public MatchListViewHolder(final View itemView) {
            super(itemView);
            matchRowParent = itemView.findViewById(R.id.matchRowParent);
            format = itemView.findViewById(R.id.tvMatchFormat);
            date = itemView.findViewById(R.id.tvMatchDate);
            name = itemView.findViewById(R.id.tvMatchName);
            comment = itemView.findViewById(R.id.tvMatchComment);
            result = itemView.findViewById(R.id.tvFinalResult);
            sessionResult = itemView.findViewById(R.id.sessionResult);
            matchResult = itemView.findViewById(R.id.matchResult);

            matchRowParent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Entering selection mode selects the pressed row and starts the host's
                    // animation. Leaving it drops every selection, stops the animation and rebinds
                    // all rows, so onBindViewHolder restores full opacity from the now empty
                    // selIds.
                    longClick = !longClick;
                    if (longClick) {
                        view.setAlpha(0.7f);
                        selIds.add(matchList.get(getAdapterPosition()).getId());
                        view.setSelected(true);
                        delFunc.rotateAnimation();
                    } else {
                        view.setAlpha(1.0f);
                        delFunc.clearAnimation();
                        selIds = new ArrayList<>();
                        notifyDataSetChanged();
                    }
                    return true;
                }
            });

            //click listener
            matchRowParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // In selection mode a tap toggles this row. The view's selected state, kept in
                    // step with selIds by onBindViewHolder, decides whether the id is added or
                    // removed.
                    if (longClick) {
                        if (view.isSelected()) {
                            view.setAlpha(1.0f);
                            view.setSelected(false);
                            selIds.remove(matchList.get(pos).getId());
                        } else {
                            view.setAlpha(0.7f);
                            view.setSelected(true);
                            selIds.add(matchList.get(pos).getId());
                        }
                    } else {
                        // Outside selection mode the tap opens the detail screen, passing the id,
                        // display name, format, both commission values and the fragment tag as
                        // extras.
                        Intent intent = new Intent(activity, MatchExpanded.class);
                        MatchData data=matchList.get(pos);
                        intent.putExtra("match_id", data.getId());
                        intent.putExtra("match_name", data.getTeam1() + " v/s " + data.getTeam2());
                        intent.putExtra("match_format", data.getFormat());
                        intent.putExtra("match_mb_comm",data.getMatchComm());
                        intent.putExtra("match_sess_comm",data.getSesscomm());
                        intent.putExtra("fragment", fragment);
                        fragContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Deletes the selected matches
     */
    public void deleteMatches() {
        // With nothing selected only a toast is shown and no delete is issued.
        if (selIds.size() > 0) {
            // One bind argument per selected id, filled in selIds order so each lines up with a
            // placeholder in the IN clause.
            String[] whereArgs = new String[selIds.size()];

            ContentResolver cr = activity.getContentResolver();
            String where = "match_row_id IN (" +
                    Common.makePlaceHolders(selIds.size()) + " )";
            try {
                for (int i = 0; i < selIds.size(); i++)
                    whereArgs[i] = selIds.get(i);

                // The delete goes to the matches content URI. matchList is not changed here, so
                // the rows reflect the deletion only after the caller reloads the data.
                cr.delete(CalculationsContentProvider.CONTENT_URI_MATCHES, where, whereArgs);
            } catch (Exception e) {
                Toast.makeText(activity, "Something went wrong, plz restart the app", Toast.LENGTH_LONG).show();
                notifyDataSetChanged();
            }
        } else {
            Toast.makeText(activity, "Select matches to be deleted", Toast.LENGTH_LONG).show();
        }
        // Selections are cleared after every call, whether the delete ran, failed or was skipped;
        // longClick is left as it was.
        selIds = new ArrayList<>(); //empty


    }

    /**
     * Filters out according to the user's requirements
     * @param team1 first team name
     * @param team2 second team name
     * @param date date
     * @param format format
     * @param result profit/loss/""
     * @param copy arraylist to compare with
     */
    public void filterList(String team1,String team2,String date,String format,String result,
                           ArrayList<MatchData> copy){
        // Rules: team1 and team2 are both case-insensitive substrings of the match teams joined with no
        // separator. For example, "ab" and "cd" give "abcd", so "bc" matches across the join. Date
        // and format are case-sensitive substrings, and an empty string matches everything.
        ArrayList<MatchData> newList=new ArrayList<>();
        for(int i=0;i<copy.size();i++){
            MatchData data=copy.get(i);
            String teams=data.getTeam1()+data.getTeam2();
            if (teams.toLowerCase().contains(team1.toLowerCase())&&
                (data.getTeam1().toLowerCase()+data.getTeam2().toLowerCase()).contains(team2.toLowerCase())
                    &&data.getDate().contains(date)&&data.getFormat().contains(format)){
                // A blank result keeps every match that passed the text filters.
                if(Common.isBlank(result))
                    newList.add(data);
                else if (result.equalsIgnoreCase("profit")){
                    Integer match=Integer.parseInt(data.getMatchResult());
                    Integer sess=Integer.parseInt(data.getSessResult());
                    Integer total=match+sess;
                    if (total>=0)
                        newList.add(data);
                }
                else if (result.equalsIgnoreCase("loss")){
                    Integer match=Integer.parseInt(data.getMatchResult());
                    Integer sess=Integer.parseInt(data.getSessResult());
                    Integer total=match+sess;
                    if (total<0)
                        newList.add(data);
                }
            }
        }
        // Only the list reference changes. The caller has to call notifyDataSetChanged afterwards
        // for the RecyclerView to show the filtered rows.
        matchList=Collections.unmodifiableList(newList);
    }
}
