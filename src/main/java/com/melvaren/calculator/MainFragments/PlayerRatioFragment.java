/*
 * Lists saved player-ratio matches from the content provider, newest first, colours each by the
 * sign of its result, and supports adding, filtering and multi-select deletion. onLoadFinished
 * turns each cursor row into a PlayerMatchData in matchList and wraps that list in a new
 * PlayerRatioAdapter. The adapter's longClick flag and selPos positions hold the selection state
 * that the buttons, filters and DeleteFunctions callbacks reset. Removal is one content-provider
 * delete with a bound argument for each selected id.
 */
package com.melvaren.calculator.MainFragments;

import android.content.ContentResolver;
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
import android.widget.Toast;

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
import com.melvaren.calculator.Activities.PlayerRatioActivity;
import com.melvaren.calculator.Adapters.PlayerRatioAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.PlayerMatchData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;
import com.melvaren.calculator.interfaces.DeleteFunctions;
import com.melvaren.calculator.interfaces.FilterCallBacks;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Same list-and-select pattern for player-ratio matches, using loader id 2. Deletion runs here
 * instead of in the adapter, by the ids of the selected rows of the shown list.
 */
public class PlayerRatioFragment extends Fragment implements LoaderManager.LoaderCallbacks,DeleteFunctions, FilterCallBacks {

    RecyclerView playerRecycler;
    FloatingActionButton fab,deleteFab;
    TextView tvNoData;
    Animation anim;
    /**
     * The latest cursor is kept in a field, but all of its rows are copied into matchList during
     * the load.
     */
    Cursor cursor;
    PlayerRatioAdapter adapter;

    /**
     * One instance cleared and refilled on each load; each new adapter gets it, and applyFilter
     * and clearFilter use it as the full source.
     */
    ArrayList<PlayerMatchData> matchList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_ratio, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fab = view.findViewById(R.id.playerRatioFab);
        deleteFab = view.findViewById(R.id.playerRatioFabDelete);
        playerRecycler = view.findViewById(R.id.playerRatioRecycler);
        playerRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        tvNoData = view.findViewById(R.id.tvNoPlayerRatioData);

        onClickListeners();
        // The loader starts only after the views are found, since onLoadFinished writes straight
        // to the recycler, fab and empty text.
        LoaderManager.getInstance(this).initLoader(Common.playerRatioLoaderId,null,this);
    }

    private void onClickListeners() {

        tvNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newEvent();
            }
        });


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a selection active, the turned fab cancels it: it turns back, hides delete
                // and empties selPos; otherwise it opens a new match.
                if (adapter!=null && adapter.longClick){
                    clearAnimation();
                    adapter.notifyDataSetChanged();
                    adapter.selPos = new ArrayList<Integer>();
                    adapter.longClick = false;
                }else {
                    newEvent();
                }

            }
        });

        deleteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme)
                        .setMessage(R.string.alertDeletePlayerMatch)
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearAnimation();
                                adapter.selPos = new ArrayList<Integer>();
                                adapter.longClick = false;
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setPositiveButton("continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // deleteMatches reads adapter.selPos, so it must run before
                                // anything resets the selection; the fab reset and flag clearing
                                // follow it.
                                deleteMatches();
                                clearAnimation();
                                adapter.longClick = false;
                            }
                        }).create().show();
            }
        });
    }

    private void newEvent() {
        Intent intent = PlayerRatioActivity.makeIntent(getActivity(),null,"Team A v/s Team B","ODI");
        startActivity(intent);
    }

    @Override
    public void rotateAnimation() {
        // Same held 45-degree turn about the fab's centre; delete is shown only if the adapter has
        // already set longClick.
        anim= new RotateAnimation(0.0f, 45.0f , fab.getWidth() / 2, fab.getHeight() / 2);
        anim.setDuration(500);
        anim.setFillAfter(true);
        fab.clearAnimation();
        fab.startAnimation(anim);
        showFab();
    }

    @Override
    public void clearAnimation(){

        deleteFab.hide();

        // Hides delete, drops the held pose and turns the fab from 45 back to 0 degrees over 500
        // ms.
        anim= new RotateAnimation(45.0f, 0.0f , fab.getWidth() / 2, fab.getHeight() / 2);
        anim.setDuration(500);
        anim.setFillAfter(true);
        fab.clearAnimation();
        fab.startAnimation(anim);

    }

    public void showFab(){
        // adapter must be non-null here, which holds only after a load that had rows.
        if (adapter.longClick)
            deleteFab.show();
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // Any other loader id gets null.
        if (id == Common.playerRatioLoaderId) {
            // All columns of the player-matches table, newest player_time first.
            return new CursorLoader(getActivity(), CalculationsContentProvider.CONTENT_URI_PLAYER_MATCHES, null, null,
                    null, "player_time DESC ");
        }
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // A new cursor ends any selection visuals by dropping the fab's held rotation at once.
        fab.clearAnimation();
        cursor = (Cursor) data;
        matchList.clear();
        // An empty cursor hides the list and shows the empty-state text, which also opens a new
        // match.
        if(cursor.getCount()>0) {
            for (int i = 0;i<cursor.getCount();i++){
                PlayerMatchData playerMatchData = new PlayerMatchData();
                cursor.moveToPosition(i);
                int colIndex = cursor.getColumnIndex("player_match_id");
                playerMatchData.setId(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("player_match_name");
                playerMatchData.setName(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("player_result");
                playerMatchData.setResult(cursor.getString(colIndex));
                // The result is parsed as a whole number: below zero gets the loss colour string,
                // zero and above the profit colour; e.g. "-150" is loss and "0" is profit. A
                // result that is not an integer string throws NumberFormatException here and ends
                // the load.
                if (Integer.parseInt(playerMatchData.getResult())<0){
                    playerMatchData.setColor(getString(R.string.lossColor));
                }else {
                    playerMatchData.setColor(getString(R.string.profitColor));
                }
                colIndex = cursor.getColumnIndex("opponent");
                playerMatchData.setOpponent(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("player_match_format");
                playerMatchData.setFormat(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("player_time");
                playerMatchData.setTime(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("run_value");
                playerMatchData.setRunValue(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("wicket_value");
                playerMatchData.setWicketValue(cursor.getString(colIndex));
                matchList.add(playerMatchData);
            }
            // A new adapter each load drops any earlier selection; it gets this fragment for its
            // callbacks and the activity.
            adapter = new PlayerRatioAdapter(matchList,PlayerRatioFragment.this,getActivity());
            playerRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            playerRecycler.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        }else {
            playerRecycler.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

    public void deleteMatches(){
        // With nothing selected, only a toast is shown and the database is left alone.
        if (adapter.selPos.size()>0) {
            String[] selMatchId = new String[adapter.selPos.size()];
            ContentResolver contentResolver = getActivity().getContentResolver();
            try{
                // Collect the ids of the selected rows of the shown (possibly filtered) list
                for (int i = 0; i < adapter.selPos.size(); i++) {
                    // Positions index the adapter's current matchList, which after a filter can
                    // differ from this fragment's matchList; e.g. selPos [2, 0] picks the ids of
                    // the third and first rows shown.
                    selMatchId[i] = adapter.matchList.get(adapter.selPos.get(i)).getId();
                }

                // The placeholder helper is given the same count as selMatchId, the array bound as
                // selection arguments. The list is not edited here; the screen changes only when
                // the loader delivers a new cursor.
                contentResolver.delete(CalculationsContentProvider.CONTENT_URI_PLAYER_MATCHES, "player_match_id IN (" + Common.makePlaceHolders(adapter.selPos.size())+ " )", selMatchId);


            }catch (Exception e){
                // Any exception while mapping positions or deleting shows a long toast and redraws
                // the list; the selection is still emptied below.
                Toast.makeText(getActivity(),"Something went wrong, plz restart the app",Toast.LENGTH_LONG).show();
                adapter.notifyDataSetChanged();
            }

        }else {
            Toast.makeText(getActivity(),"Select matches to be deleted",Toast.LENGTH_LONG).show();
        }

        // selPos is emptied on every path, including the empty and failure cases; the caller
        // clears longClick.
        adapter.selPos = new ArrayList<Integer>();
    }

    @Override
    public void applyFilter(String team1, String team2, String date, String format, String result) {
        // Before the first load with rows there is no adapter and filters do nothing; an active
        // selection is cancelled first so positions never refer to rows from before the filter.
        if (adapter!=null) {
            if (adapter.longClick){
                clearAnimation();
                adapter.selPos = new ArrayList<Integer>();
                adapter.longClick = false;
            }
            // The full loaded list is the filter source, not the rows currently shown.
            adapter.filterList(team1, team2, date, format, result, matchList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateResult(ArrayList<String> selPos) {

    }

    @Override
    public void clearFilter() {
        if (adapter!=null) {
            if (adapter.longClick){
                clearAnimation();
                adapter.selPos = new ArrayList<Integer>();
                adapter.longClick = false;
            }
            // Restores the unfiltered rows as a read-only view over matchList, which a later load
            // refills in place.
            adapter.matchList = Collections.unmodifiableList(matchList);
            adapter.notifyDataSetChanged();
        }
    }

}
