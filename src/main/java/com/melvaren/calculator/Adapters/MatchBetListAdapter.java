/*
 * Shows a match's bets as RecyclerView rows. Rows can be multi-selected and deleted through the
 * content provider, filtered by player name, or opened in CreateMatch for editing. dataList holds
 * every bet and filteredList the rows on screen; selPos, the click handlers and deleteMatchBets
 * all index filteredList. A long-press starts selection mode, taps then toggle rows, and another
 * long-press clears the selection. A player filter also sums that player's amounts and hands the
 * totals to the fragment through setResults.
 */
package com.melvaren.calculator.Adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.CreateMatch;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.MatchExpandedFragments.MatchBetExpandedFragment;
import com.melvaren.calculator.Model.MatchBetData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;
import com.melvaren.calculator.interfaces.DeleteFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MatchBetListAdapter extends RecyclerView.Adapter<MatchBetListAdapter.MatchBetViewHolder> implements Filterable {
  /**
   * True while selection mode is on. Each long-press flips it, and taps change selection only
   * while it is true.
   */
  public boolean longClick = false;
  /**
   * Tells the fragment, through setResults, whether the totals come from a player filter (true) or
   * from the unfiltered list (false).
   */
  public boolean filterMatchBet = false;
  /**
   * Keeps the last parsed time. A time that fails to parse shows the previous row's date, or the
   * adapter's creation time if nothing has parsed yet.
   */
  Date dateObject = new Date();
  /**
   * sdf reads the stored time and newSdf formats it for display; a stored 13:05:00 shows as 01:05
   * PM. Both use the device locale.
   */
  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
  SimpleDateFormat newSdf = new SimpleDateFormat("MMM dd, yyyy  hh:mm a", Locale.getDefault());
  List<MatchBetData> filteredList, dataList;
  Activity activity;
  DeleteFunctions delFunc;
  MatchBetExpandedFragment fragContext;
  String format, team1, team2;
  /**
   * Holds filteredList positions in the order they were picked. It is replaced by a new list
   * rather than cleared.
   */
  public List<Integer> selPos;
  /**
   * Per-player sums built during filtering. draw is only added to for test matches.
   */
  int teamOne, teamTwo, draw;

  public MatchBetListAdapter(MatchBetExpandedFragment dFunc, List<MatchBetData> dList,
                             String fmt, String match_team1, String match_team2) {
    // Both lists start as the same object, so until a filter runs the rows are the caller's list.
    filteredList = dList;
    dataList = dList;
    delFunc = dFunc;
    selPos = new ArrayList<>();
    longClick = false;
    fragContext = dFunc;
    // getActivity gives null unless the fragment is attached, so the adapter must be built while
    // it is.
    activity = dFunc.getActivity();
    format = fmt;
    team1 = match_team1;
    team2 = match_team2;
  }

  @Override
  public MatchBetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;
    // Test matches get a layout with a draw column. The holder and bind use drawAmt only for this
    // format, so format must not change during the adapter's life.
    if (format.equalsIgnoreCase("test"))
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.matchbet_row_test, parent, false);
    else
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.matchbet_row_layout, parent, false);
    return new MatchBetViewHolder(view);
  }

  @Override
  public void onBindViewHolder(MatchBetViewHolder holder, int position) {
    MatchBetData data = filteredList.get(position);

    // Recycled holders may still show another row's look, so every bind shows this row as selPos
    // has it: dimmed and selected when listed, else unselected and fully opaque.
    boolean selected = selPos.contains(position);
    holder.matchbetRowParent.setAlpha(selected ? 0.7f : 1f);
    holder.matchbetRowParent.setSelected(selected);
    holder.team1amt.setText(data.getTeam1amt());
    holder.team2amt.setText(data.getTeam2amt());
    // Amounts are stored as text. A negative value such as "-500" is colored as a loss; zero and
    // above are colored as profit.
    if (Float.parseFloat(data.getTeam1amt()) < 0) {
      holder.team1amt.setTextColor(ContextCompat.getColor(activity, R.color.lossMatch));
    } else {
      holder.team1amt.setTextColor(ContextCompat.getColor(activity, R.color.profit));
    }
    if (Float.parseFloat(data.getTeam2amt()) < 0) {
      holder.team2amt.setTextColor(ContextCompat.getColor(activity, R.color.lossMatch));
    } else {
      holder.team2amt.setTextColor(ContextCompat.getColor(activity, R.color.profit));
    }
    if (format.equalsIgnoreCase("test")) {
      holder.drawAmt.setText(data.getDrawAmt());
      if (Float.parseFloat(data.getDrawAmt()) < 0) {
        holder.drawAmt.setTextColor(ContextCompat.getColor(activity, R.color.lossMatch));
      } else {
        holder.drawAmt.setTextColor(ContextCompat.getColor(activity, R.color.profit));
      }
    }
    // The call text gets "ED" appended, then the favourite team and the odds, followed by the Rs
    // string resource.
    holder.call.setText(data.getCall() + "ED " + data.getFavTeam() + "   @" + data.getOdds() + fragContext.getString(R.string.Rs));

    if (data.getParty() != null && !data.getParty().isEmpty()) {
      holder.party.setVisibility(View.VISIBLE);

      // A positive commission shows as Take. Anything else shows as Give with the sign dropped, so
      // "-2" gives "2.0% Give" and "0" gives "0.0% Give".
      if (Float.parseFloat(data.getComm()) > 0)
        holder.party.setText("Player: " + data.getParty() + "  " + data.getComm() + "% Take");
      else
        holder.party.setText("Player: " + data.getParty() + "  " + Math.abs(Float.parseFloat(data.getComm())) + "% Give");

    } else {
      holder.party.setVisibility(View.GONE);
    }

    try {
      dateObject = sdf.parse(data.getTime());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    holder.time.setText(fragContext.getString(R.string.Rs) + data.getAmount() + "   " + newSdf.format(dateObject));
  }

  @Override
  public int getItemCount() {
    if (filteredList != null)
      return filteredList.size();
    else
      return 0;
  }

  /**
   * Deletes all selected bets in one provider call, using an IN clause with one placeholder per
   * selection; three selections give three placeholders matched to ids[0..2]. selPos is emptied
   * afterwards in every case, but longClick is left as it is.
   */
  public void deleteMatchBets() {
    if (selPos.size() > 0) {
      String ids[] = new String[selPos.size()];
      ContentResolver resolver = activity.getContentResolver();
      try {
        for (int i = 0; i < selPos.size(); i++) {
          ids[i] = filteredList.get(selPos.get(i)).getId();
        }
        resolver.delete(CalculationsContentProvider.CONTENT_URI_MATCHBETS, "matchbet_row_id IN (" + Common.makePlaceHolders(selPos.size()) + " )", ids);
      } catch (Exception e) {
        Toast.makeText(activity, "Something went wrong, plz restart the app", Toast.LENGTH_LONG).show();
        // Rebinding runs on the next layout pass, after selPos is emptied below, so the rows come
        // back unselected.
        notifyDataSetChanged();
      }
    } else {
      Toast.makeText(activity, "Select match bets to be deleted", Toast.LENGTH_LONG).show();
    }
    selPos = new ArrayList<>();
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        // An empty constraint restores the full list and turns the filter flag off. The totals are
        // not reset then, so setResults receives the last filter's sums alongside false.
        String charString = constraint.toString();
        // This runs on a worker thread, so the new list is built in this local, which shadows the
        // field; publishResults swaps it in on the UI thread, where rows are bound.
        List<MatchBetData> filteredList;
        if (charString.isEmpty()) {
          filterMatchBet = false;
          filteredList = dataList;
        } else {
          // The totals restart at zero for each non-empty filter.
          teamTwo = teamOne = draw = 0;
          filterMatchBet = true;
          filteredList = new ArrayList<>();
          if (format.equalsIgnoreCase("test")) {
            for (MatchBetData row : dataList) {
              // Party must equal the constraint ignoring case: "abc" matches "ABC" but not "abc2".
              // Rows with no party never match.
              if (row.getParty() != null && row.getParty().equalsIgnoreCase(charString)) {
                filteredList.add(row);
                // Amounts are parsed here as whole numbers, so the sums are integers.
                teamOne += Integer.parseInt(row.getTeam1amt());
                teamTwo += Integer.parseInt(row.getTeam2amt());
                draw += Integer.parseInt(row.getDrawAmt());
              }
            }
          } else {
            for (MatchBetData row : dataList) {
              if (row.getParty() != null && row.getParty().equalsIgnoreCase(charString)) {
                filteredList.add(row);
                teamOne += Integer.parseInt(row.getTeam1amt());
                teamTwo += Integer.parseInt(row.getTeam2amt());
              }
            }
          }
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = filteredList;
        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // The shown list is swapped and the rows rebound before the fragment receives the totals.
        filteredList = (ArrayList<MatchBetData>) results.values;
        notifyDataSetChanged();
        fragContext.setResults(teamOne, teamTwo, draw, filterMatchBet);
      }
    };
  }

  class MatchBetViewHolder extends RecyclerView.ViewHolder {
    TextView team1amt, team2amt, call, party, drawAmt, time;
    ImageView ivEdit;
    ConstraintLayout matchbetRowParent;

    public MatchBetViewHolder(View view) {
      super(view);
      team1amt = view.findViewById(R.id.team1amt);
      team2amt = view.findViewById(R.id.team2amt);
      party = view.findViewById(R.id.partyComm);
      ivEdit = view.findViewById(R.id.ivMatchbetEdit);
      // drawAmt stays null for other formats, which is why only the test branches of bind touch
      // it.
      if (format.equalsIgnoreCase("test"))
        drawAmt = view.findViewById(R.id.drawAmt);
      time = view.findViewById(R.id.amountTime);
      call = view.findViewById(R.id.teamCall);
      matchbetRowParent = view.findViewById(R.id.matchbetRowParent);
      matchbetRowParent.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          // The first long-press turns selection mode on and selects the pressed row. The next
          // long-press on any row turns it off, drops all selections and rebinds, so every row
          // returns to full opacity.
          longClick = !longClick;

          if (longClick) {
            view.setAlpha(0.7f);
            selPos.add(getAdapterPosition());
            view.setSelected(true);
            delFunc.rotateAnimation();
          } else {
            view.setAlpha(1f);
            delFunc.clearAnimation();
            selPos = new ArrayList<>();
            notifyDataSetChanged();
          }
          return true;
        }
      });

      matchbetRowParent.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          int position = getAdapterPosition();
          // Outside selection mode a tap does nothing. Inside it, the view's selected state
          // decides whether the row is added or removed. The position is boxed so that remove
          // drops that value rather than the element at that index.
          if (longClick) {
            if (view.isSelected()) {
              view.setAlpha(1f);
              view.setSelected(false);
              selPos.remove(Integer.valueOf(position));
            } else {
              view.setAlpha(0.7f);
              view.setSelected(true);
              selPos.add(position);
            }
          }
        }
      });

      ivEdit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          int position = getAdapterPosition();
          // The edit screen gets the bet's fields, the match details and the bet id. Its result
          // returns to the activity under request code 200.
          MatchBetData data = filteredList.get(position);
          Intent intent = new Intent(MatchBetListAdapter.this.activity, CreateMatch.class);
          intent.putExtra("editing", true);
          intent.putExtra("added", true);
          intent.putExtra("card", "matchbet");
          intent.putExtra("match_format", format);
          intent.putExtra("team1", team1);
          intent.putExtra("team2", team2);
          intent.putExtra("matchbet_amt", data.getAmount());
          intent.putExtra("matchbet_call", filteredList.get(position).getCall());
          intent.putExtra("matchbet_fav", filteredList.get(position).getFavTeam());
          intent.putExtra("matchbet_odds", filteredList.get(position).getOdds());
          intent.putExtra("matchbet_id", filteredList.get(position).getId());
          activity.startActivityForResult(intent, 200);
        }
      });
    }
  }
}
