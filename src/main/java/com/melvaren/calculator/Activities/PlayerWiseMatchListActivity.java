/*
 * Lists the matches stored against one opponent name, newest first, with a banner ad at the
 * bottom. makeIntent passes the name, onCreate reads it, titles the toolbar and starts a
 * CursorLoader against the calculations content provider. onLoadFinished turns each cursor row
 * into a PlayerMatchData and hands the list to a fresh adapter. The ad view is attached in
 * onCreate, asked for an ad on every resume and destroyed with the activity.
 */
package com.melvaren.calculator.Activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.melvaren.calculator.Adapters.PlayerWiseMatchListAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.PlayerMatchData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;

import java.util.ArrayList;

public class PlayerWiseMatchListActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks {

    private ArrayList<PlayerMatchData> list;
    private String playerName;

    private Toolbar toolbar;
    private RecyclerView rvMatchList;

    private AdView adView;
    private LinearLayout llAdView;
    private boolean adShown = false;

    /**
     * The name goes under the "player_ratio_data" key, the same key onCreate reads back; it
     * becomes both the toolbar title and the opponent filter of the query.
     */
    public static Intent makeIntent(Context context, String playerName) {
        Intent intent = new Intent(context, PlayerWiseMatchListActivity.class);
        intent.putExtra("player_ratio_data", playerName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_wise_match_list);
        playerName = getIntent().getStringExtra("player_ratio_data");
        toolbar = findViewById(R.id.tb_matchList_playerWise);
        toolbar.setTitle(playerName);
        rvMatchList = findViewById(R.id.rvMatchListPlayerWise);
        rvMatchList.setLayoutManager(new LinearLayoutManager(this));
        // playerName is read before this call because onCreateLoader binds it as the selection
        // argument.
        getSupportLoaderManager().initLoader(Common.playerMatchListLoaderId, null, this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llAdView = findViewById(R.id.llAdViewPlayerWiseMatch);
        // The banner view is only created and attached here; its ad request is made in onResume.
        adView = new AdView(PlayerWiseMatchListActivity.this, getString(R.string.playerRatioExpandedAd),
                AdSize.BANNER_HEIGHT_50);

        llAdView.addView(adView);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only the player match list id is served; any other id gets no loader.
        if (id == Common.playerMatchListLoaderId) {
            // The "opponent=?" selection binds playerName as its argument, and the rows come back
            // sorted by player_time descending.
            return new CursorLoader(this, CalculationsContentProvider.CONTENT_URI_PLAYER_MATCHES, null,
                    "opponent=?", new String[]{playerName},
                    "player_time DESC ");
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared without a type parameter, so the cursor arrives as Object and
        // is cast here.
        Cursor cursor = (Cursor) data;
        list = new ArrayList<>();
        int count = cursor.getCount();
        // With no matching rows the adapter is removed, so rows of an earlier load don't stay.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // Each row is reached by absolute position, and every column is read as a string
                // by its name.
                cursor.moveToPosition(i);
                PlayerMatchData mData = new PlayerMatchData();
                mData.setName(cursor.getString(cursor.getColumnIndex
                        ("player_match_name")));
                mData.setResult(cursor.getString(cursor.getColumnIndex("player_result")));
                mData.setOpponent(cursor.getString(cursor.getColumnIndex("opponent")));
                mData.setWicketValue(cursor.getString(cursor.getColumnIndex("wicket_value")));
                mData.setRunValue(cursor.getString(cursor.getColumnIndex("run_value")));
                mData.setId(cursor.getString(cursor.getColumnIndex("player_match_id")));
                mData.setTime(cursor.getString(cursor.getColumnIndex("player_time")));
                mData.setFormat(cursor.getString(cursor.getColumnIndex("player_match_format")));
                list.add(mData);
            }
            // A new adapter is built on each load rather than updating the old one, so the list
            // always matches the latest cursor.
            PlayerWiseMatchListAdapter adapter = new PlayerWiseMatchListAdapter(list, PlayerWiseMatchListActivity.this);
            rvMatchList.setAdapter(adapter);
        } else {
            rvMatchList.setAdapter(null);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so the banner is requested again each time the screen returns;
            // any exception is printed and swallowed so the list keeps working without an ad.
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(Common.getAdListener()).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
