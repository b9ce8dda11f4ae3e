/*
 * Shows saved session matches from the content provider, newest first, and runs a multi-select
 * delete mode using two floating buttons. onViewCreated wires the click handlers and starts a
 * CursorLoader; each onLoadFinished turns the cursor rows into MatchData in sessionMatchList and
 * builds a new MatchListAdapter, handing it this fragment. The adapter's public longClick flag and
 * selIds list are shared state that the fab, the delete dialog and both filter callbacks reset.
 * rotateAnimation and clearAnimation turn the main fab 45 degrees and back to signal selection
 * mode.
 */
package com.melvaren.calculator.MainFragments;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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

public class SessionFragment extends Fragment implements LoaderManager.LoaderCallbacks, DeleteFunctions, FilterCallBacks {
    FloatingActionButton fab,deleteFab;
    RecyclerView liveRecycler;
    MatchListAdapter adapter;
    Animation anim;
    TextView tvNoData;
    /**
     * Created with the field, so it is never null. It is cleared and refilled on every load and
     * serves as the full source for filtering and for clearFilter.
     */
    ArrayList<MatchData> sessionMatchList=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_present, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fab = view.findViewById(R.id.presentFab);
        deleteFab = view.findViewById(R.id.presentFabDelete);
        liveRecycler = view.findViewById(R.id.liveRecycler);
        liveRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

        tvNoData = view.findViewById(R.id.tvNoPresentData);

        onClickListeners();

        // initLoader reuses an existing loader with the same id, so a recreated view reattaches to
        // it instead of querying again.
        LoaderManager.getInstance(this).initLoader(Common.matchSessionLoaderId,null,this);
    }

    public void onClickListeners(){
        tvNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newEvent();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main fab has two roles. In selection mode it cancels the selection;
                // otherwise it opens CreateMatch.
                if(adapter!=null && adapter.longClick) {
                    clearAnimation();
                    adapter.notifyDataSetChanged();
                    adapter.selIds = new ArrayList<>();
                    adapter.longClick = false;
                }
                else{
                    newEvent();
                }
            }
        });
        deleteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showFab reveals deleteFab only while adapter.longClick is true, so an adapter
                // exists when this dialog is built.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme)
                        .setMessage(R.string.alertDeleteMatch)
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Cancelling empties the selection and leaves selection mode, then
                                // redraws the rows.
                                clearAnimation();

                                adapter.selIds = new ArrayList<>();
                                adapter.longClick=false;
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setPositiveButton("continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.deleteMatches();

                                clearAnimation();
                                adapter.longClick=false;
                            }
                        }).create();
                alertDialog.show();
            }
        });
    }

    public void newEvent(){
        Intent intent = new Intent(getActivity().getApplicationContext(), CreateMatch.class);
        intent.putExtra("card", "session");
        intent.putExtra("added", false);
        startActivity(intent);
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        switch(id){
            // Any id other than matchSessionLoaderId yields a null loader. The sort makes the most
            // recent session_time come first.
            case Common.matchSessionLoaderId: Uri uri = ContentUris.withAppendedId(CalculationsContentProvider.CONTENT_URI_SESSION_MATCHES,2);
                String sortOrder= "session_time DESC ";
                return new CursorLoader(getActivity(),uri,null,null,null,sortOrder);
        }
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object result) {
        // Stops any rotation left on the fab from a selection that was active before the reload.
        fab.clearAnimation();
        // The cast holds because onCreateLoader only ever creates a CursorLoader.
        Cursor cursor = (Cursor)result;
        sessionMatchList.clear();
        if(cursor.getCount()>0){
            for(int i = 0; i< cursor.getCount(); i++){
                cursor.moveToPosition(i);
                MatchData newMatch= new MatchData();
                newMatch.setId(cursor.getString(cursor.getColumnIndex("match_row_id")));
                // Match names are stored as "team1 v/s team2"
                String name= cursor.getString(cursor.getColumnIndex("match_name"));
                // The name must contain " v/s "; Pattern.quote makes the slash and spaces literal
                // instead of regex syntax. For example, "A v/s B" gives "A" and "B". A name
                // without the separator splits into one element, so index 1 throws.
                newMatch.setTeam1(name.split(Pattern.quote(" v/s "))[0]);
                newMatch.setTeam2(name.split(Pattern.quote(" v/s "))[1]);
                newMatch.setFormat(cursor.getString(cursor.getColumnIndex("match_format")));
                newMatch.setComment(cursor.getString(cursor.getColumnIndex("comment")));
                newMatch.setSessResult(cursor.getString(cursor.getColumnIndex("result")));
                newMatch.setMatchResult(cursor.getString(cursor.getColumnIndex("result_matchbet")));
                newMatch.setDate(cursor.getString(cursor.getColumnIndex("session_time")));
                newMatch.setSesscomm(cursor.getString(cursor.getColumnIndex("session_comm")));
                newMatch.setMatchComm(cursor.getString(cursor.getColumnIndex("matchbet_comm")));
                sessionMatchList.add(newMatch);
            }
            // A new adapter per load also drops any previous longClick and selIds state.
            adapter=new MatchListAdapter(sessionMatchList,this,"session");
            liveRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            liveRecycler.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        }
        else{
            // With zero rows the old adapter stays attached but hidden, and the no-data text takes
            // its place.
            liveRecycler.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        liveRecycler.setVisibility(View.GONE);
        tvNoData.setVisibility(View.VISIBLE);

    }

    @Override
    public void rotateAnimation() {
        // The pivot is the fab's centre in pixels. fillAfter keeps the 45-degree pose after the
        // 500 ms animation ends, until clearAnimation reverses it.
        anim=new RotateAnimation(0,45, fab.getWidth()/2, fab.getHeight()/2);
        anim.setDuration(500);
        anim.setFillAfter(true);
        fab.clearAnimation();
        fab.startAnimation(anim);
        showFab();
    }

    @Override
    public void clearAnimation(){
        // The delete button is hidden before the fab turns back from 45 to 0 degrees.
        deleteFab.hide();
        anim=new RotateAnimation(45,0, fab.getWidth()/2, fab.getHeight()/2);
        anim.setDuration(500);
        anim.setFillAfter(true);
        fab.clearAnimation();
        fab.startAnimation(anim);
    }

    public void showFab(){
        // Reads adapter.longClick directly, so this must only run after onLoadFinished has created
        // an adapter.
        if(adapter.longClick) {
            deleteFab.show();
        }
    }

    @Override
    public void applyFilter(String team1, String team2, String date, String format, String result) {
        // Selection mode is ended before filtering, then the full sessionMatchList is passed as
        // the source list to filter from.
        if(adapter!=null) {
            if (adapter.longClick) {
                clearAnimation();
                adapter.selIds = new ArrayList<>();
                adapter.longClick = false;
            }
            adapter.filterList(team1, team2, date, format, result, sessionMatchList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearFilter() {
        if(adapter!=null) {
            if (adapter.longClick) {
                clearAnimation();
                adapter.selIds = new ArrayList<>();
                adapter.longClick = false;
            }
            // unmodifiableList is a read-only view over sessionMatchList, not a copy. Later clears
            // and refills in onLoadFinished show through it, and any write through
            // adapter.matchList throws UnsupportedOperationException.
            adapter.matchList= Collections.unmodifiableList(sessionMatchList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateResult(ArrayList<String> result) {

    }
}
