package com.melvaren.calculator.Activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvaren.calculator.Adapters.ViewPagerAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.MatchExpandedFragments.MatchBetExpandedFragment;
import com.melvaren.calculator.MatchExpandedFragments.SessionExpandedFragment;
import com.melvaren.calculator.Model.PartyData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

/**
 * One match: its match bets and sessions as two tabs, a party filter for both, and the match's
 * session and match-bet commission switches ("on"/"off" in matches.session_comm/matchbet_comm).
 * Started with the String extras match_id, match_name ("T1 v/s T2"), match_format, match_mb_comm,
 * match_sess_comm and fragment ("matchbet" or "session", the tab shown first).
 */
public class MatchExpanded extends AppCompatActivity {

    String matchId, matchName, matchFormat, party = "";
    MatchBetExpandedFragment matchBetFragment;
    SessionExpandedFragment sessionFragment;
    String[] partyArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_expanded);

        Intent intent = getIntent();
        matchId = intent.getStringExtra("match_id");
        matchName = intent.getStringExtra("match_name");
        matchFormat = intent.getStringExtra("match_format");

        Toolbar toolbar = findViewById(R.id.matchExpandedToolbar);
        toolbar.setTitle(matchName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tab 0 is match bets and tab 1 is sessions, as on the party screen.
        TabLayout tabLayout = findViewById(R.id.tabMatchExpanded);
        ViewPager viewPager = findViewById(R.id.pagerMatch);
        tabLayout.setupWithViewPager(viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        matchBetFragment = MatchBetExpandedFragment.newInstance(matchId, matchName, matchFormat);
        sessionFragment = SessionExpandedFragment.newInstance(matchId, matchName, matchFormat);
        // After a restart the pager shows the fragments the FragmentManager restored, not new ones.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MatchBetExpandedFragment)
                matchBetFragment = (MatchBetExpandedFragment) fragment;
            else if (fragment instanceof SessionExpandedFragment)
                sessionFragment = (SessionExpandedFragment) fragment;
        }
        adapter.addFragment(matchBetFragment);
        adapter.addFragment(sessionFragment);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem("session".equalsIgnoreCase(intent.getStringExtra("fragment")) ? 1 : 0);
        tabLayout.getTabAt(0).setText(R.string.labelMatchBetsTab);
        tabLayout.getTabAt(1).setText(R.string.labelSessionsTab);

        setPartyFilter();
        setCommSwitch(findViewById(R.id.switchSessComm),
                intent.getStringExtra("match_sess_comm"), "session_comm");
        setCommSwitch(findViewById(R.id.switchMbComm),
                intent.getStringExtra("match_mb_comm"), "matchbet_comm");
    }

    /**
     * Slot 0 shows every party's bets; slot i is party i - 1 of Hawk's party_list.
     */
    private void setPartyFilter() {
        ArrayList<PartyData> partyList = Hawk.get(Common.PARTY_LIST, new ArrayList<PartyData>());
        partyArray = new String[partyList.size() + 1];
        partyArray[0] = getString(R.string.labelAllParties);
        for (int i = 0; i < partyList.size(); i++)
            partyArray[i + 1] = partyList.get(i).getName();

        Spinner spinner = findViewById(R.id.spPartyFilter);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_row_layout, R.id.spinnerTV, partyArray);
        adapter.setDropDownViewResource(R.layout.spinner_row_layout);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                String picked = pos > 0 ? partyArray[pos] : "";
                // The first selection after load is "all", which is already shown.
                if (picked.equals(party))
                    return;
                party = picked;
                if (sessionFragment.getView() != null)
                    sessionFragment.filterSessions(party);
                if (matchBetFragment.getView() != null)
                    matchBetFragment.filterMatchBets(party);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Shows the stored flag ("on" checks the switch) and writes "on"/"off" to this match's column
     * when the user flips it.
     */
    private void setCommSwitch(SwitchCompat commSwitch, String comm, final String column) {
        commSwitch.setChecked("on".equalsIgnoreCase(comm));
        commSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ContentValues values = new ContentValues();
                values.put(column, checked ? "on" : "off");
                getContentResolver().update(CalculationsContentProvider.CONTENT_URI_MATCHES, values,
                        "match_row_id=?", new String[]{matchId});
            }
        });
    }

    /**
     * The winner declared on the match-bet tab, "" when none is.
     */
    public String getMatchWinner() {
        return matchBetFragment.getWinTeam();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A session added to or edited in an over changes that over's net, so its end score has
        // to be entered again.
        if (requestCode == Common.reqSession && data != null
                && (resultCode == Common.createResult || resultCode == Common.updateResult))
            sessionFragment.activityForResult(data.getStringExtra("session_overs"));
    }
}
