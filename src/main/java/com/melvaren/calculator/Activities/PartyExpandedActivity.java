/*
 * Shows the matches of the party named in the "party_name" intent extra. Three loaders run
 * together: every party match row, and the session times and match bet times filtered to this
 * party. Each callback replaces its own data and sets a flag. syncLoaders waits until all three
 * flags are set, then keeps only the matches that have a time for this party, formats their dates
 * and lists them horizontally. setFragmentData(position) passes one entry of filteredData to both
 * tab fragments and puts the match name in the title.
 */
package com.melvaren.calculator.Activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.melvaren.calculator.Adapters.PartyExpandedAdapter;
import com.melvaren.calculator.Adapters.ViewPagerAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.MatchData;
import com.melvaren.calculator.PartyExpandedFragments.PartyMatchFragment;
import com.melvaren.calculator.PartyExpandedFragments.PartySessFragment;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class PartyExpandedActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks{

    private Toolbar toolbar;
    private RecyclerView rvParty;
    private TextView title, noMatch;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PartySessFragment sessionFrag;
    private PartyMatchFragment matchFragment;
    private TextView clickMatch;

    private LinearLayout llAdView;
    private AdView adView;

    String partyName  = "", date = "";
    ArrayList<MatchData> matchData = new ArrayList<>();
    ArrayList<MatchData> filteredData = new ArrayList<>();
    /**
     * The one-element selection argument bound to the "?" in the session and match bet queries.
     */
    String[] partySelection;

    /**
     * Match id mapped to session time text. mbDate holds the same for match bets. A repeated id
     * keeps its last time.
     */
    Map<String, String> sessionDate = new LinkedHashMap<>();
    Map<String, String> mbDate = new LinkedHashMap<>();
    private SimpleDateFormat storedTimeFormat, shownDateFormat;

    String[] sessProj, mbProj;

    /**
     * The three flags record which loaders have delivered since the last rebuild. syncLoaders
     * clears all three after building filteredData.
     */
    boolean sessionLoaded;
    boolean matchLoaded;
    boolean matchBetLoaded;
    /**
     * Guards the check and reset of the three flags in syncLoaders.
     */
    final Object lock = new Object();

    private boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_expanded);

        partyName  = getIntent().getStringExtra("party_name");

        partySelection = new String[]{partyName};

        toolbar = findViewById(R.id.toolbar);
        clickMatch = findViewById(R.id.tvClickMatch);
        noMatch = findViewById(R.id.tvNoPartyMatch);
        title = toolbar.findViewById(R.id.titleText);
        title.setText(partyName);

        tabLayout = findViewById(R.id.tabPartyExpanded);
        viewPager = findViewById(R.id.pagerParty);
        rvParty = findViewById(R.id.rvPartyExp);
        rvParty.setLayoutManager(new LinearLayoutManager(PartyExpandedActivity.this, LinearLayoutManager.HORIZONTAL, false));

        tabSetup();

        // storedTimeFormat parses the stored time text and shownDateFormat formats the label
        // shown for each match.
        storedTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        shownDateFormat =  new SimpleDateFormat("MMM dd, yy", Locale.getDefault());
        sessProj = new String[]{"session_m_id", "session_time", "session_party"};
        mbProj = new String[]{"matchbet_m_id", "matchbet_time", "matchbet_party"};


        // The three loaders can finish in any order, which is why each result only sets a flag and
        // calls syncLoaders.
        getSupportLoaderManager().initLoader(Common.partyExpandedLoaderId, null, this);
        getSupportLoaderManager().initLoader(Common.partySessionLoaderId, null, this);
        getSupportLoaderManager().initLoader(Common.partyMatchbetLoaderId, null, this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        llAdView = findViewById(R.id.llAdViewPartyExp);
        // Instantiate an AdView view
        adView = new AdView(this, getString(R.string.partyExpandedAd), AdSize.BANNER_HEIGHT_50);
        llAdView.addView(adView);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Loader curs = null;
        switch (id) {
            case Common.partyExpandedLoaderId:
                // No projection and no selection, so this returns every party match row. It is
                // narrowed to this party in syncLoaders through the two id-to-time maps.
                curs = new CursorLoader(PartyExpandedActivity.this, CalculationsContentProvider.CONTENT_URI_PARTY,
                        null, null, null, "match_row_id DESC ");
                break;
            case Common.partySessionLoaderId:
                curs = new CursorLoader(PartyExpandedActivity.this, CalculationsContentProvider.CONTENT_URI_PARTY_SESSIONS,
                        sessProj, "session_party =? ", partySelection, null);
                break;
            case Common.partyMatchbetLoaderId:
                curs = new CursorLoader(PartyExpandedActivity.this, CalculationsContentProvider.CONTENT_URI_PARTY_MATCHBETS,
                        mbProj, "matchbet_party =? ", partySelection, null);
                break;
        }
        return curs;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        int loop;
        switch(loader.getId()){
            // Sets visibility from the raw match count at once, and syncLoaders later overrides it
            // based on filteredData.
            case Common.partyExpandedLoaderId:
                Cursor cursor = (Cursor) o;
                loop = cursor.getCount();
                // Replaced on every load, so an empty cursor leaves no deleted match behind.
                matchData = new ArrayList<>();
                if(loop>0){

                    for(int i=0; i<loop; i++){
                        cursor.moveToPosition(i);
                        MatchData data = new MatchData();

                        data.setId(cursor.getString(cursor.getColumnIndex("match_row_id")));
                        data.setFormat(cursor.getString(cursor.getColumnIndex("match_format")));
                        data.setSesscomm(cursor.getString(cursor.getColumnIndex("session_comm")));
                        data.setMatchComm(cursor.getString(cursor.getColumnIndex("matchbet_comm")));
                        data.setSessResult(cursor.getString(cursor.getColumnIndex("result")));
                        data.setMatchResult(cursor.getString(cursor.getColumnIndex("result_matchbet")));

                        try{
                            // Pattern.quote makes the separator literal. For example, "Team A v/s
                            // Team B" splits into "Team A" and "Team B". With no separator,
                            // teams[1] throws and is caught, and the match is still added without
                            // its second team.
                            String[] teams = cursor.getString(cursor.getColumnIndex("match_name")).split(Pattern.quote(" v/s "));
                            data.setTeam1(teams[0]);
                            data.setTeam2(teams[1]);

                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        matchData.add(data);
                    }
                    rvParty.setVisibility(View.VISIBLE);
                    noMatch.setVisibility(View.GONE);
                }else {
                    rvParty.setVisibility(View.GONE);
                    noMatch.setVisibility(View.VISIBLE);
                }
                matchLoaded = true;
                syncLoaders();
                break;
            case Common.partySessionLoaderId:
                Cursor cursor1 = (Cursor) o;
                loop = cursor1.getCount();
                // The map is replaced on every load, so an empty cursor empties it.
                sessionDate = new LinkedHashMap<>();
                if(loop>0){

                    for(int i=0; i<loop; i++){
                        cursor1.moveToPosition(i);
                        // Column indices come from the projection in sessProj. The match bet
                        // branch reads the columns in mbProj the same way.
                        int id = cursor1.getColumnIndex("session_m_id");
                        int time = cursor1.getColumnIndex("session_time");
                        sessionDate.put(cursor1.getString(id), cursor1.getString(time));
                    }
                }
                sessionLoaded = true;
                syncLoaders();
                break;
            case Common.partyMatchbetLoaderId:
                Cursor cursor2 = (Cursor) o;
                loop = cursor2.getCount();
                mbDate = new LinkedHashMap<>();
                if(loop>0){

                    for(int i=0; i<loop; i++){
                        cursor2.moveToPosition(i);
                        int id = cursor2.getColumnIndex("matchbet_m_id");
                        int time = cursor2.getColumnIndex("matchbet_time");
                        mbDate.put(cursor2.getString(id), cursor2.getString(time));
                    }

                }
                matchBetLoaded = true;
                syncLoaders();
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * setupWithViewPager builds the tabs from the adapter once it is set, so the tab texts are set
     * afterwards. Index 0 is the match bet fragment, index 1 the session fragment, and the pager
     * opens on Sessions.
     */
    public void tabSetup(){
        tabLayout.setupWithViewPager(viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        sessionFrag = PartySessFragment.newInstance(partyName);
        matchFragment = PartyMatchFragment.newInstance(partyName);
        adapter.addFragment(matchFragment);
        adapter.addFragment(sessionFrag);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);
        tabLayout.getTabAt(0).setText("Match Bets");
        tabLayout.getTabAt(1).setText("Sessions");
    }

    /**
     * position indexes filteredData, so it must come from the list built by the latest
     * syncLoaders. Hides the prompt text and reveals the tabs.
     */
    public void setFragmentData(int position) {
        clickMatch.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        sessionFrag.setData(filteredData.get(position));
        matchFragment.setData(filteredData.get(position));
        title.setText(partyName+": ("+filteredData.get(position).getTeam1()+" v/s "+filteredData.get(position).getTeam2()+")");

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            adView.loadAd(
                    adView.buildLoadAdConfig().withAdListener(Common.getAdListener()).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when all three loaders have delivered, and clears the flags at once. A later
     * reload of a single loader therefore does not rebuild the list until the other two deliver
     * again. Each kept match gets its stored time, in yyyy-MM-dd HH:mm:ss form, reformatted as
     * abbreviated month, day and two-digit year.
     */
    private void syncLoaders() {
        synchronized (lock) {
            if(matchLoaded && sessionLoaded && matchBetLoaded){
                filteredData = new ArrayList<>();
                matchBetLoaded = false;
                sessionLoaded = false;
                matchLoaded = false;

                // A session time is used before a match bet time. A match with neither time, or
                // with a time storedTimeFormat cannot parse, is left out of filteredData.
                for(MatchData data : matchData){
                    if(sessionDate.containsKey(data.getId())){
                        try {
                            data.setDate(shownDateFormat.format(storedTimeFormat.parse(sessionDate.get(data.getId()))));
                            filteredData.add(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(mbDate.containsKey(data.getId())){
                        try {
                            data.setDate(shownDateFormat.format(storedTimeFormat.parse(mbDate.get(data.getId()))));
                            filteredData.add(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (filteredData.size() == 0) {
                    rvParty.setVisibility(View.GONE);
                    noMatch.setVisibility(View.VISIBLE);
                }else{
                    rvParty.setVisibility(View.VISIBLE);
                    noMatch.setVisibility(View.GONE);
                    // A new adapter over the freshly built filteredData replaces the previous one.
                    PartyExpandedAdapter adapter = new PartyExpandedAdapter(filteredData, PartyExpandedActivity.this);
                    rvParty.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }
            }
        }
    }

    /**
     * The ad view is destroyed before the activity's own teardown in super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
