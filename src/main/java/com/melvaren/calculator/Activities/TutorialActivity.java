/*
 * Presents a help screen with a step-by-step explanation dialog for a player-ratio match and four
 * rows that open tutorial video links. The six explanation strings are built once in onCreate and
 * shown through an AnalyzeAdapter inside a dialog that is created on first tap and reused. Each
 * time the dialog opens it gets a fresh banner ad, which its dismiss listener removes and
 * destroys. A separate page banner is attached in onCreate, loaded on each resume and destroyed
 * with the activity.
 */
package com.melvaren.calculator.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.melvaren.calculator.Adapters.AnalyzeAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.R;

import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout playerRatioTut, partyVideo, filterVideo, commVideo, allVideo, llAdView;
    /**
     * Created lazily on the first tap of playerRatioTut and kept for the life of the activity.
     */
    Dialog dialog;
    AdView adView;
    /**
     * Filled in onCreate in the order the steps are meant to be read; that order is the order the
     * dialog's list shows.
     */
    ArrayList<String> explanation = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        toolbar = findViewById(R.id.tutToolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_arrow);

        partyVideo = findViewById(R.id.fullPartyVideo);
        filterVideo = findViewById(R.id.filterPartyVideo);
        commVideo = findViewById(R.id.commPartyVideo);
        allVideo = findViewById(R.id.allPartyVideo);
        playerRatioTut = findViewById(R.id.playerRatioExplain);


        // These steps are added on every onCreate call, and the list starts empty each time the
        // activity is created.
        explanation.add("Select equal number of batsman and bowler with your friend");
        explanation.add("Players can be selected as a mixture from both the teams of that match. Be sure that your player will be playing the match");
        explanation.add("Decide the value of each run and wicket for the match. While creating the Player Ratio match enter these values");
        explanation.add("Now one by one, add name of the players selected by you and opposition (by default their values are zero before the match)");
        explanation.add("After the match edit all player’s run and wickets of both the parties");
        explanation.add("Results will show whose analytics skills were better and whose leading by how much.\nThe one with maximum runs and wickets would be declared winner");

        playerRatioTut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Window background and layout are set only once, so later taps reuse the same
                // dialog and its views.
                if (dialog == null) {
                    dialog = new Dialog(TutorialActivity.this);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setContentView(R.layout.dialog_facts_list);
                }
                LinearLayout llAd = dialog.findViewById(R.id.llAdViewDialogList);

                // A new banner is built per tap, since the previous one was removed and destroyed
                // when the dialog was last dismissed.
                AdView dialogAdView = new AdView(TutorialActivity.this, getString(R.string.playerRatioTutorialAd), AdSize.BANNER_HEIGHT_50);
                llAd.addView(dialogAdView);
                dialogAdView.loadAd(dialogAdView
                        .buildLoadAdConfig()
                        .withAdListener(Common.getAdListener())
                        .build());

                // The listener is replaced on each tap, so it removes and destroys the banner made
                // by that tap.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (dialogAdView != null) {
                            llAd.removeView(dialogAdView);
                            dialogAdView.destroy();
                        }
                    }
                });

                // The adapter is set again on every tap over the same explanation list, so the
                // dialog always shows all six steps.
                RecyclerView analyticsRecycler = dialog.findViewById(R.id.analyticsRecycler);
                analyticsRecycler.setLayoutManager(new LinearLayoutManager(TutorialActivity.this));
                analyticsRecycler.setAdapter(new AnalyzeAdapter(explanation));
                dialog.show();
            }
        });


        // Each video row opens its link with ACTION_VIEW; a failure such as no app able to open
        // the link is only printed, so the tap does nothing visible.
        partyVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.partyVideoLink)));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same handling as the party video row, using the filter video link.
        filterVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.filterVideoLink)));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same handling as the party video row, using the comm video link.
        commVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.commVideoLink)));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same handling as the party video row, using the all video link.
        allVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.allVideoLink)));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        llAdView = findViewById(R.id.llAdViewTutorial);
        // The page banner uses a different ad unit from the dialog banner and is attached here but
        // loaded in onResume.
        adView = new AdView(this, getString(R.string.tutorialAd), AdSize.BANNER_HEIGHT_50);
        llAdView.addView(adView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so the page banner is requested again each time the screen
            // comes back; a failure is only printed.
            adView.loadAd(adView
                    .buildLoadAdConfig()
                    .withAdListener(Common.getAdListener())
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys only the page banner; dialog banners are cleaned up by the dialog's dismiss
        // listener.
        if (adView != null) {
            adView.destroy();
        }
    }
}
