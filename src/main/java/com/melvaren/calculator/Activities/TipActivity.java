/*
 * Shows a list of tip strings that persists across launches in Hawk under "tip_list" and can grow
 * from a Firebase fetch or from a tip carried in the launching intent. onCreate loads the stored
 * list into a TipAdapter, then picks a source from the "tip_type" extra: "firebase" calls
 * getFBData, and "notification" inserts "tip_value" or falls back to getFBData. getFBData compares
 * a remote counter with the stored "tip_count" and fetches one new tip only when the remote count
 * is higher. Every change to tipList is written back to Hawk before the view is refreshed, and
 * checkListSize switches between the list and the empty-state text. A banner ad is attached in
 * onCreate, loaded on each resume and destroyed with the activity.
 */
package com.melvaren.calculator.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvaren.calculator.Adapters.TipAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.R;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

public class TipActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView rvTips;
    TextView noData;
    RelativeLayout tipLoader;
    ProgressBar progressBar;
    FirebaseDatabase database;
    /**
     * Starts empty and is replaced in onCreate by the stored list when one exists, so later adds
     * and removes act on the list handed to the adapter.
     */
    ArrayList<String> tipList = new ArrayList<>();
    TipAdapter adapter;
    AdView adView;
    LinearLayout llAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        toolbar = findViewById(R.id.tipToolbar);
        toolbar.setTitle(getString(R.string.tip_toolbar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_arrow);


        noData = findViewById(R.id.tvNoTipData);
        rvTips = findViewById(R.id.tipRecycler);
        tipLoader = findViewById(R.id.tipLoader);
        progressBar = findViewById(R.id.progressBar);
        rvTips.setLayoutManager(new LinearLayoutManager(this));

        // On first launch the empty list is stored so the key exists; later launches reuse
        // whatever was saved last.
        if (Hawk.contains("tip_list")) {
            tipList = Hawk.get("tip_list");
        } else {
            Hawk.put("tip_list", tipList);
        }
        adapter = new TipAdapter(tipList, this);
        rvTips.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Must run after the adapter is set so an empty stored list shows the no-data text instead
        // of a blank RecyclerView.
        checkListSize();

        // Any other "tip_type" value shows only the stored tips and does no network fetch.
        if (getIntent().getStringExtra("tip_type").equalsIgnoreCase("firebase")) {
            getFBData();
        } else if (getIntent().getStringExtra("tip_type").equalsIgnoreCase("notification")) {
            try {
                // A missing or blank tip in the intent is treated like a plain "firebase" request.
                if (getIntent().getStringExtra("tip_value") == null || Common.isBlank(getIntent().getStringExtra("tip_value"))) {
                    getFBData();
                } else if (savedInstanceState == null) {
                    // Insert at index 0 so the newest tip shows on top, and persist it before
                    // rebuilding the adapter. A recreated screen finds the tip stored already.
                    tipList.add(0, getIntent().getStringExtra("tip_value"));
                    Hawk.put("tip_list", tipList);
                    adapter = new TipAdapter(tipList, this);
                    rvTips.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    checkListSize();
                }
            } catch (Exception e) {
                // Any failure while reading or inserting the intent tip falls back to a network
                // fetch and is reported to Crashlytics.
                getFBData();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        llAdView = findViewById(R.id.llAdViewTip);
        // The banner is only created and attached here; loading is left to onResume so it runs
        // again each time the screen returns.
        adView = new AdView(this, getString(R.string.predictioAd), AdSize.BANNER_HEIGHT_50);
        llAdView.addView(adView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen rather than moving to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects a valid index into tipList, since ArrayList.remove throws for anything outside
     * 0..size-1. The shortened list is saved before notifyItemRemoved, so the stored copy and the
     * display stay in step, and checkListSize shows the no-data text once the last tip is gone.
     */
    public void deleteTip(int position) {
        tipList.remove(position);
        Hawk.put("tip_list", tipList);
        adapter.notifyItemRemoved(position);
        checkListSize();
    }

    /**
     * Only size decides visibility: zero tips hides the RecyclerView and shows noData, and one or
     * more does the reverse.
     */
    private void checkListSize() {
        if (tipList.size() > 0) {
            rvTips.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        } else {
            rvTips.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes two single-shot reads, the count under "a" and then, if needed, the tip text under
     * "b", so the screen is never updated live after that. The loader stays visible until one of
     * the callbacks hides it.
     */
    private void getFBData() {
        tipLoader.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        database = FirebaseDatabase.getInstance();
        database.getReference("a")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        Common.newTipCount = snapshot.getValue(Integer.class);
                        // The stored count is compared against the remote one; for example a
                        // stored 3 and a remote 4 leads to one read of "b" and a saved count of 4.
                        Common.oldTipCount = Hawk.get("tip_count");
                        // An equal or lower remote count means no new tip, so the loader is hidden
                        // and a notice is shown instead.
                        if (Common.oldTipCount < Common.newTipCount) {
                            checkListSize();
                            database.getReference("b")
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            try {
                                                // The fetched tip goes to index 0, the same
                                                // top-of-list order as a tip from a notification.
                                                tipList.add(0, snapshot.getValue(String.class));
                                                Hawk.put("tip_list", tipList);
                                                // The count is saved only after the tip itself is
                                                // stored, so a failure inside this block leaves the
                                                // old count and the next fetch tries again.
                                                Common.oldTipCount = Common.newTipCount;
                                                Hawk.put("tip_count", Common.oldTipCount);
                                                checkListSize();
                                                adapter.notifyDataSetChanged();
                                                tipLoader.setVisibility(View.GONE);
                                                progressBar.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                tipLoader.setVisibility(View.GONE);
                                                progressBar.setVisibility(View.GONE);
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                                Toast.makeText(TipActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {
                                            tipLoader.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(TipActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        } else {
                            tipLoader.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(TipActivity.this, "You have already updated", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        tipLoader.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(TipActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loader when the screen is no longer visible; a pending Firebase callback may
        // still arrive afterwards and hide it again.
        tipLoader.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A failed ad load is only printed, so the tip list keeps working without the banner.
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
        if (adView != null) {
            adView.destroy();
        }
    }
}
