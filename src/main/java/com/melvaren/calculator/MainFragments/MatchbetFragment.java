/*
 * Lists saved match-bet records from the content provider, newest first, and lets the user add a
 * match or select several and delete them. The loader hands a cursor to onLoadFinished, which
 * turns each row into a MatchData in matchBetMatches and builds a fresh MatchListAdapter over that
 * list. Selection mode lives in the adapter's longClick flag and selIds list; the buttons, the
 * filter callbacks and the DeleteFunctions methods rotateAnimation and clearAnimation all read or
 * reset that state. While selecting, the add button is turned 45 degrees and a tap on it cancels
 * the selection instead of creating a match.
 */
package com.melvaren.calculator.MainFragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvaren.calculator.Activities.CreateMatch;
import com.melvaren.calculator.Adapters.MatchListAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.MatchData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;
import com.melvaren.calculator.interfaces.DeleteFunctions;
import com.melvaren.calculator.interfaces.FilterCallBacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class MatchbetFragment extends Fragment implements LoaderManager.LoaderCallbacks, DeleteFunctions,FilterCallBacks {

    RecyclerView pastRecycler;
    MatchListAdapter adapter;
    FloatingActionButton fab,deleteFab;
    TextView tvNoData;
    Animation anim;
    /**
     * One instance for the fragment's life, cleared and refilled on each load; every new adapter
     * is handed this same list, and filters and clearFilter use it as the full source.
     */
    ArrayList<MatchData> matchBetMatches = new ArrayList<>();
    View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_history, container, false);
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fab = view.findViewById(R.id.pastFab);
        deleteFab = view.findViewById(R.id.pastFabDelete);
        pastRecycler = view.findViewById(R.id.pastRecycler);
        pastRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        tvNoData = view.findViewById(R.id.tvNoPastData);

        // Listeners are attached before the loader starts; adapter stays null until the first load
        // that has rows, which is why the fab handler checks it.
        onClickListeners();

        // initLoader reuses an existing loader with this id when the view is re-created and calls
        // onCreateLoader only when none exists yet.
        LoaderManager.getInstance(this).initLoader(Common.matchbetLoaderId,null,this);

    }

    public void onClickListeners(){

        // The empty-state text doubles as an add button.
        tvNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newEvent();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a selection active, the rotated fab acts as cancel: it turns back, hides
                // the delete button and drops every selected id.
                if (adapter!=null && adapter.longClick){
                    clearAnimation();
                    adapter.notifyDataSetChanged();
                    adapter.selIds = new ArrayList<>();
                    adapter.longClick = false;
                }else {
                    newEvent();
                }
            }
        });

        deleteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the rows in place and leaves selection mode; continue removes the
                // selected matches.
                new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                        .setMessage(R.string.alertDeleteMatch)
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearAnimation();
                                adapter.selIds = new ArrayList<>();
                                adapter.longClick = false;
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setPositiveButton("continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Deletion itself is left to the adapter; this handler only turns
                                // the fab back, hides delete and clears the flag.
                                adapter.deleteMatches();
                                clearAnimation();
                                adapter.longClick = false;

                            }
                        }).create().show();
            }
        });
    }

    public void newEvent(){
        Intent intent = new Intent(getActivity().getApplicationContext(), CreateMatch.class);
        intent.putExtra("card","matchbet");
        intent.putExtra("added",false);
        startActivity(intent);
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {

        // Only the match-bet loader id is served; any other id gets null.
        if (id == Common.matchbetLoaderId) {
            // All columns of the matches table with no selection, sorted by matchbet_time
            // descending so the newest match comes first.
            return new CursorLoader(getActivity(), CalculationsContentProvider.CONTENT_URI_MATCHES, null, null,
                    null, "matchbet_time DESC ");
        }
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // A new cursor drops the fab's held rotation at once, without the return animation.
        fab.clearAnimation();
        Cursor cursor = (Cursor) data;
        matchBetMatches.clear();
        // Rows are read by position from 0 to count-1, and every column is read as a string,
        // including times and results.
        if (cursor.getCount()>0) {
            for (int i = 0;i<cursor.getCount();i++){
                cursor.moveToPosition(i);
                MatchData m = new MatchData();
                int colIndex = cursor.getColumnIndex("match_row_id");
                m.setId(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("match_name");
                String name = cursor.getString(colIndex);
                // Match names are stored as "<team1> v/s <team2>"
                String[] team = name.split(Pattern.quote(" v/s "));
                m.setTeam1(team[0]);
                m.setTeam2(team[1]);
                colIndex = cursor.getColumnIndex("match_format");
                m.setFormat(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("comment");
                m.setComment(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("result_matchbet");
                m.setMatchResult(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("result");
                m.setSessResult(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("matchbet_time");
                m.setDate(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("session_comm");
                m.setSesscomm(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("matchbet_comm");
                m.setMatchComm(cursor.getString(colIndex));
                matchBetMatches.add(m);
            }
            // A new adapter is built on every load, so any earlier longClick and selIds state is
            // dropped.
            adapter = new MatchListAdapter(matchBetMatches,MatchbetFragment.this,"matchbet");
            pastRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            pastRecycler.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        }else {
            // With no rows, the list is hidden and the empty-state text is shown; any older
            // adapter stays attached but unseen.
            pastRecycler.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        // When the loader's cursor is released, the view falls back to the empty state.
        pastRecycler.setVisibility(View.GONE);
        tvNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public void rotateAnimation(){
        // The pivot is half the fab's width and height, its centre; fillAfter keeps the 45-degree
        // pose after the 500 ms run, which is how the button stays turned while selecting.
        anim= new RotateAnimation(0.0f, 45.0f , fab.getWidth() / 2, fab.getHeight() / 2);
        anim.setDuration(500);
        anim.setFillAfter(true);
        fab.clearAnimation();
        fab.startAnimation(anim);
        // Delete appears only if longClick is already true at this point, so selection mode must
        // be set before rotateAnimation is called.
        showFab();
    }

    @Override
    public void clearAnimation(){

        // The delete button is hidden first; fab.clearAnimation then drops the held 45-degree pose
        // just before the turn from 45 back to 0 degrees starts.
        deleteFab.hide();

        anim= new RotateAnimation(45.0f, 0.0f , fab.getWidth() / 2, fab.getHeight() / 2);
        anim.setDuration(500);
        anim.setFillAfter(true);
        fab.clearAnimation();
        fab.startAnimation(anim);
    }

    public void showFab(){
        // adapter is read without a null check, so this may only run after a load has built one.
        if (adapter.longClick)
            deleteFab.show();
    }

    @Override
    public void applyFilter(String team1, String team2, String date, String format, String result) {
        // Filters do nothing before the first load with rows; an active selection is cancelled
        // first so selection starts again on the filtered rows.
        if (adapter!=null) {
            if (adapter.longClick){
                clearAnimation();
                adapter.selIds = new ArrayList<>();
                adapter.longClick = false;
            }
            // filterList is handed the full loaded list, not the currently shown one, as its
            // source.
            adapter.filterList(team1, team2, date, format, result, matchBetMatches);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearFilter() {
        if (adapter!=null) {
            if (adapter.longClick){
                clearAnimation();
                adapter.selIds = new ArrayList<>();
                adapter.longClick = false;
            }
            // Restores the unfiltered rows as a read-only view over matchBetMatches, so a later
            // load that refills that list also changes what this view shows.
            adapter.matchList = Collections.unmodifiableList(matchBetMatches);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateResult(ArrayList<String> selPos) {

    }

}
