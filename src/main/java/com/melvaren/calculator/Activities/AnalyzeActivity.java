/*
 * Shows the analytics for one upcoming match, passed in the intent as a parcelable under
 * "analytics_data". Its name is split on " v/s " into two team names. onCreate parses the match's
 * analysis JSON once into the analysis list, which the facts dialog reads each time it opens.
 * Other tiles open a poll screen or match-creation screens carrying the team names and format. The
 * facts tile is hidden when the array is empty or parsing throws. A banner is created in onCreate,
 * loaded on every onResume and destroyed in onDestroy.
 */
package com.melvaren.calculator.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.melvaren.calculator.Adapters.AnalyzeAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.UpcomingData;
import com.melvaren.calculator.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyzeActivity extends AppCompatActivity
{
    /**
     * Match supplied by the caller. Every read of its name, format and analysis string assumes the
     * extra was present.
     */
    UpcomingData data;
    JSONArray allAnalytics;
    /**
     * Display strings, one per row of the facts dialog. Only onCreate fills the list, and every
     * open of the dialog shows the same list.
     */
    ArrayList<String> analysis = new ArrayList<>();
    FrameLayout flFacts,flPoll,flMB,flSession,flPB;
    Toolbar toolbar;
    Dialog dialog;
    LinearLayout llAdView;
    AdView adView;
    private boolean adShown = false;
    private boolean shouldShowAd = false;
    /**
     * Team names from the match name: "India v/s Australia" gives ["India", "Australia"]. Index 0
     * is the first team and index 1 the second in every message and extra below.
     */
    String[] team;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyze);
        data = getIntent().getParcelableExtra("analytics_data");
        toolbar = findViewById(R.id.analyzeToolbar);
        toolbar.setTitle(data.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        flFacts = findViewById(R.id.flFactums);
        flPoll = findViewById(R.id.flPoll);
        flMB = findViewById(R.id.flCreateMB);
        flSession = findViewById(R.id.flCreateSess);
        flPB = findViewById(R.id.flCreatePB);
        // Pattern.quote makes split match the separator as literal text rather than as a regular
        // expression.
        team = data.getName().split(Pattern.quote(" v/s "));
        flFacts.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shouldShowAd = true;
                // The dialog is built once and reused on later taps, so its layout and views
                // persist between openings.
                if(dialog == null)
                {
                    dialog = new Dialog(AnalyzeActivity.this);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setContentView(R.layout.dialog_facts_list);
                }
                LinearLayout layout = dialog.findViewById(R.id.llAdViewDialogList);
                // A new banner is made and added to the dialog's ad container on each tap. The
                // dismiss listener below takes it out again.
                AdView dialogAdView = new AdView(AnalyzeActivity.this, getString(R.string.factumsAd), AdSize.BANNER_HEIGHT_50);
                layout.addView(dialogAdView);
                AdView.AdViewLoadConfig loadAdConfig = dialogAdView.buildLoadAdConfig().withAdListener(Common.getAdListener()).build();
                dialogAdView.loadAd(loadAdConfig);
                // Each tap replaces the dismiss listener, so dismissing destroys and removes the
                // banner created by the latest tap.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (dialogAdView != null)
                            dialogAdView.destroy();
                        layout.removeView(dialogAdView);
                    }
                });
                RecyclerView recycler = dialog.findViewById(R.id.analyticsRecycler);
                recycler.setLayoutManager(new LinearLayoutManager(AnalyzeActivity.this));
                // A fresh adapter over the same analysis list is attached on each opening.
                AnalyzeAdapter adapter = new AnalyzeAdapter(analysis);
                recycler.setAdapter(adapter);
                dialog.show();
            }
        });
        flPoll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent rateIntent = new Intent(AnalyzeActivity.this,PollActivity.class);
                startActivity(rateIntent);
            }
        });
        flSession.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent sessionIntent = new Intent(AnalyzeActivity.this,CreateMatch.class);
                sessionIntent.putExtra("team1",team[0]);
                sessionIntent.putExtra("team2",team[1]);
                sessionIntent.putExtra("match_format",data.getFormat());
                sessionIntent.putExtra("card","session");
                sessionIntent.putExtra("match_upcoming",true);
                startActivity(sessionIntent);
            }
        });
        flMB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent matchBetIntent = new Intent(AnalyzeActivity.this,CreateMatch.class);
                matchBetIntent.putExtra("team1",team[0]);
                matchBetIntent.putExtra("team2",team[1]);
                matchBetIntent.putExtra("match_format",data.getFormat());
                matchBetIntent.putExtra("card","matchbet");
                matchBetIntent.putExtra("match_upcoming",true);
                startActivity(matchBetIntent);
            }
        });
        flPB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(PlayerRatioActivity.makeIntent(AnalyzeActivity.this, null, data.getName(), data.getFormat()));
            }
        });
        try
        {
            // The analysis string is read as a JSON array. Each element holds an array "a" whose
            // first entry is a type code that picks the message format.
            allAnalytics = new JSONArray(data.getAnalysis());
            if(allAnalytics.length()>0)
            {
                for(int i = 0;i<allAnalytics.length();i++)
                {
                    Object jsonObject = allAnalytics.get(i);
                    // Each element is re-parsed from its string form, so an element may be a JSON
                    // object or a string containing one.
                    JSONObject json = new JSONObject(jsonObject.toString());
                    JSONArray a = json.getJSONArray("a");
                    // Type codes are compared as text ignoring case, so both 1 and "1" match;
                    // unknown codes add nothing. Type 1 is head-to-head: a[1] total, a[2] first
                    // team's wins, a[3] second team's wins, and an optional a[4] note. For example
                    // ["1",10,6,4] gives "Total matches between A v/s B = 10", then "A won = 6",
                    // then "B won = 4".
                    if(a.get(0).toString().equalsIgnoreCase("1"))
                    {
                        if(a.length()<5)
                        {
                            analysis.add("Total matches between "+team[0]+" v/s "+team[1]+" = "+a.get(1)+"\n"+team[0]+" won = "+a.get(2)+"\n"+team[1]+" won = "+a.get(3));
                        }
                        else
                        {
                            // Underscores in the note become spaces, e.g. "Toss_matters" becomes
                            // "Toss matters".
                            String msg = a.get(4).toString().replaceAll("_"," ");
                            analysis.add("Total matches between "+team[0]+" v/s "+team[1]+" = "+a.get(1)+"\n"+team[0]+" won = "+a.get(2)+"\n"+team[1]+" won = "+a.get(3)+"\n"+msg);
                        }
                    }
                    else if(a.get(0).toString().equalsIgnoreCase("2"))
                    {
                        // Type 2 adds two rows of average scores. a[1] and a[2] are the first team
                        // batting first and second, a[3] and a[4] the second team. An optional
                        // a[5] note is appended to the second row only.
                        if(a.length()<6)
                        {
                            analysis.add(team[0] + " average score batting first = " + a.get(1) + "\n" + team[0] + " average score batting second = " + a.get(2));
                            analysis.add(team[1] + " average score batting first = " + a.get(3) + "\n" + team[1] + " average score batting second = " + a.get(4));
                        }
                        else
                        {
                            String msg = a.get(5).toString().replaceAll("_"," ");
                            analysis.add(team[0] + " average score batting first = " + a.get(1) + "\n" + team[0] + " average score batting second = " + a.get(2));
                            analysis.add(team[1] + " average score batting first = " + a.get(3) + "\n" + team[1] + " average score batting second = " + a.get(4)+"\n"+msg);
                        }
                    }
                    else if(a.get(0).toString().equalsIgnoreCase("3"))
                    {
                        // Type 3 adds two rows about the ground: average scores a[1] and a[2],
                        // then win percentages a[3] and a[4], each followed by "%".
                        analysis.add("Average score at this ground batting first = "+a.get(1)+"\nAverage score at this ground batting second = "+a.get(2));
                        analysis.add("Win percentage at this ground for the teams-\nBatting first = "+a.get(3)+"%\nBatting Second = "+a.get(4)+"%");
                    }
                    else if(a.get(0).toString().equalsIgnoreCase("4"))
                    {
                        // Type 4 is free text, shown with underscores turned into spaces.
                        String message = a.get(1).toString().replaceAll("_"," ");
                        analysis.add(message);
                    }
                }
                // Two fixed rows are appended after the parsed rows whenever the array had at
                // least one element.
                analysis.add(getString(R.string.rateMsg));
                analysis.add(getString(R.string.alert_avg_recent));
                flFacts.setVisibility(View.VISIBLE);
            }
            else
            {
                flFacts.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            // Any parse problem, such as bad JSON, a missing "a" or a short array, hides the facts
            // tile. Rows added before the failure stay in the list but can't be reached.
            e.printStackTrace();
            flFacts.setVisibility(View.GONE);
        }
        llAdView = findViewById(R.id.llAdViewAnalyze);
        // The banner is only created and attached here. onResume performs the load.
        adView = new AdView(this, getString(R.string.analyticsAd), AdSize.BANNER_HEIGHT_50);
        llAdView.addView(adView);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // The toolbar's up arrow finishes this screen.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // The banner load repeats on every resume. A failure is only logged and leaves the
            // screen usable.
            AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(Common.getAdListener()).build();
            adView.loadAd(loadAdConfig);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The banner is freed before the superclass tears the activity down. A facts dialog
        // still showing is dismissed, which frees its banner.
        if (adView != null)
            adView.destroy();
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }
}
