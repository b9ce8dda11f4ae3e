/*
 * Shows two panes: the parties stored under the Hawk key "party_list", and per-opponent totals
 * read through a content provider loader. getParties copies the stored list into partyList and
 * sets the count label. The add dialog checks its input, rejects a name already in partyList,
 * appends the new party to the stored list, bumps "party_count", then refreshes the adapter. The
 * two toolbar labels swap the panes with slide animations, and playerPaneShown tracks which pane
 * is showing. A banner ad is attached in onCreate, loaded on each onResume and destroyed in
 * onDestroy.
 */
package com.melvaren.calculator.Activities;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvaren.calculator.Adapters.PartyAdapter;
import com.melvaren.calculator.Adapters.PlayerListAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.PartyData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.database.CalculationsContentProvider;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PartyActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks{

    ImageView ivBack;
    TextView count, noPartyName, tvPlayerTB, noPlayerName, tvPartyTB;
    RecyclerView rvParty, rvPlayer;
    FloatingActionButton fabAdd;
    Dialog dialog;
    ArrayList<PartyData> partyList = new ArrayList<>();
    PartyAdapter partyAdapter;
    Toolbar toolbar;
    ProgressBar progress;
    RelativeLayout loaderOverlay, rlParty;
    /**
     * Opponent name mapped to the sum of its results. Insertion order follows the cursor, which is
     * sorted newest player_time first, so each opponent sits where its most recent row appeared.
     */
    LinkedHashMap<String, Integer> playerResult;
    /**
     * Either "take" or "give", set by the dialog's two labels and stored on the new party.
     * dialogShow resets it to "take" each time the dialog opens.
     */
    String type = "take";
    /**
     * playerPaneShown is true while the player pane is showing. Both toolbar handlers check it, so
     * tapping the tab that is already active does nothing.
     */
    boolean nameExist, playerPaneShown;

    FrameLayout flPlayer;

    LinearLayout llAdView;
    AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party);

        findViews();

        // getParties returns null and leaves partyList as the initial empty list when nothing is
        // stored yet, so the empty-state text is shown in that case.
        getParties();
        if (partyList != null && partyList.size() == 0) {
            noPartyName.setVisibility(View.VISIBLE);
            rvParty.setVisibility(View.GONE);
        }else{
            noPartyName.setVisibility(View.GONE);
            rvParty.setVisibility(View.VISIBLE);
        }

        partyAdapter = new PartyAdapter(partyList, PartyActivity.this);
        rvParty.setAdapter(partyAdapter);
        partyAdapter.notifyDataSetChanged();

        // Starts the player query. Its rows arrive in onLoadFinished, which fills rvPlayer or
        // shows noPlayerName.
        getSupportLoaderManager().initLoader(Common.playerListLoaderId, null, this);

        // A view with a click listener consumes taps, so while the overlay is visible, touches
        // never reach the views beneath it.
        loaderOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddPartyDialog();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noPartyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddPartyDialog();
            }
        });

        noPlayerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player rows, tapping the empty text opens PlayerRatioActivity with a
                // default match name and the format "ODI".
                startActivity(PlayerRatioActivity.makeIntent(PartyActivity.this, null, "Team A v/s Team B", "ODI"));
            }
        });

        tvPlayerTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!playerPaneShown){
                    showPlayerLayout();
                }
            }
        });

        // Reverses showPlayerLayout. It only acts when the player pane is showing: it highlights
        // this label, slides the player pane out and slides the party list back in.
        tvPartyTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playerPaneShown){
                    playerPaneShown = false;
                    tvPartyTB.setBackgroundColor(ContextCompat.getColor(PartyActivity.this, R.color.colorPrimary));
                    tvPlayerTB.setBackground(null);
                    flPlayer.startAnimation(AnimationUtils.loadAnimation(PartyActivity.this, R.anim.slide_to_right));
                    flPlayer.setVisibility(View.GONE);
                    rlParty.setVisibility(View.VISIBLE);
                    rlParty.startAnimation(AnimationUtils.loadAnimation(PartyActivity.this, R.anim.slide_from_left));
                }

            }
        });

        // Container in the layout that receives the banner ad view built on the next lines.
        llAdView = findViewById(R.id.llAdViewParty);
        // Instantiate an AdView view
        adView = new AdView(this, getString(R.string.partyAd), AdSize.BANNER_HEIGHT_50);

        llAdView.addView(adView);


    }

    /**
     * Reuses the one Dialog built in findViews. setContentView inflates the layout again on every
     * call, so the fields start empty and the listeners below are attached to the new views.
     */
    public void dialogShow() {

        dialog.setContentView(R.layout.add_party_dialog);
        dialog.setCanceledOnTouchOutside(false);

        type = "take";

        TextView addButton = dialog.findViewById(R.id.addParty);
        TextView cancelButton = dialog.findViewById(R.id.cancelParty);
        EditText name = dialog.findViewById(R.id.etPartyName);
        EditText commBig = dialog.findViewById(R.id.etCommBig);
        EditText commSmall = dialog.findViewById(R.id.etCommSmall);
        TextView take = dialog.findViewById(R.id.labelTake);
        TextView give = dialog.findViewById(R.id.labelGive);

        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "take";
                take.setBackgroundColor(ContextCompat.getColor(PartyActivity.this, R.color.backgroundDark));
                give.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        give.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "give";
                give.setBackgroundColor(ContextCompat.getColor(PartyActivity.this, R.color.backgroundDark));
                take.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isBlank(name.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Add player name", Toast.LENGTH_SHORT).show();
                } else if(Common.isBlank(commBig.getText().toString()) || Common.isBlank(commSmall.getText().toString())){
                    Toast.makeText(getApplicationContext(), "Enter Full Commission value", Toast.LENGTH_SHORT).show();
                }else{
                    PartyData data = new PartyData();
                    data.setName(name.getText().toString());
                    // The two fields are joined with a dot before parsing. For example, "2" and
                    // "5" give 2.5, and "2" and "05" give 2.05.
                    data.setPercent(Float.parseFloat(commBig.getText()+"."+commSmall.getText()));
                    data.setType(type);

                    // Duplicate names are checked case-insensitively against the in-memory
                    // partyList. With "Alpha" stored, "alpha" is rejected, and the dialog stays
                    // open.
                    nameExist = false;
                    for(PartyData d : partyList){
                        if(d.getName().equalsIgnoreCase(name.getText().toString())){
                            nameExist = true;
                            break;
                        }
                    }
                    if(nameExist){
                        Toast.makeText(PartyActivity.this, "Same name player already exist", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Reads the stored list again, defaulting to an empty list, and appends to it.
                    // Hawk.put returns whether the write succeeded, and only then is the UI
                    // updated.
                    ArrayList<PartyData> list = Hawk.get("party_list", new ArrayList<PartyData>());
                    list.add(data);

                    if (Hawk.put("party_list", list)) {
                        Toast.makeText(getApplicationContext(), "Added", Toast.LENGTH_SHORT).show();
                        // The counter is bumped before getParties recomputes the label, so the
                        // label uses the new count together with the new list size.
                        incrementPartyCount();
                        getParties();
                        if(list.size() == 0){
                            noPartyName.setVisibility(View.VISIBLE);
                            rvParty.setVisibility(View.GONE);
                        }else{
                            noPartyName.setVisibility(View.GONE);
                            rvParty.setVisibility(View.VISIBLE);
                        }
                        partyAdapter.setPartyList(list);
                        partyAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }

            }
        });
        // getWindow can return null, hence the catch. When a window exists, the keyboard is asked
        // to open with the dialog.
        try{
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * When "party_list" exists, replaces partyList with the stored list and shows party_count
     * minus the list size; for example, a count of 5 with 3 stored parties shows 2. Otherwise it
     * shows party_count as is, returns null and leaves partyList untouched.
     */
    public ArrayList<PartyData> getParties() {
        if (Hawk.contains("party_list")) {
            partyList = Hawk.get("party_list");
            count.setText(String.valueOf((Integer)Hawk.get("party_count") - partyList.size()));
        } else {
            count.setText(String.valueOf((Object) Hawk.get("party_count")));
            return null;
        }
        return partyList;
    }

    private void openAddPartyDialog() {
        dialogShow();

    }

    /**
     * Reads the stored counter, adds one and writes it back.
     */
    private void incrementPartyCount(){
        Hawk.put("party_count", (Integer) Hawk.get("party_count")+1);
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbarParty);
        fabAdd = findViewById(R.id.partyFab);
        count = findViewById(R.id.partyCount);
        loaderOverlay = findViewById(R.id.partyLoader);
        progress = findViewById(R.id.progressBar);
        noPartyName = findViewById(R.id.tvNoPartyData);
        noPlayerName = findViewById(R.id.tvNoPlayerData);
        tvPartyTB = findViewById(R.id.tv_party_tb);
        tvPlayerTB = findViewById(R.id.tv_player_ratio_tb);
        rlParty = findViewById(R.id.rlParty);
        flPlayer = findViewById(R.id.flPlayer);
        ivBack = findViewById(R.id.ivBackPartyTB);

        rvParty = findViewById(R.id.rvParty);
        rvPlayer = findViewById(R.id.rvPlayer);

        rvParty.setLayoutManager(new LinearLayoutManager(this));
        rvPlayer.setLayoutManager(new LinearLayoutManager(this));

        // The single dialog instance that dialogShow fills and shows each time.
        dialog = new Dialog(this, R.style.MyDialogTheme);
    }

    /**
     * Only playerListLoaderId builds a loader. It reads the result, opponent and time columns,
     * newest first. Any other id returns null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Loader curs = null;
        switch (id) {
            case Common.playerListLoaderId:
                curs = new CursorLoader(PartyActivity.this, CalculationsContentProvider.CONTENT_URI_PLAYER_MATCHES,
                        new String[]{"player_result", "opponent", "player_time"},null,
                        null, "player_time DESC ");
                break;
        }
        return curs;
    }

    /**
     * Sums the results per opponent. For example, the rows (B, 10), (C, -5), (B, 3) give B = 13
     * and C = -5, in the order B, C. Each result is stored as text and parsed with
     * Integer.parseInt.
     */
    @Override
    public void onLoadFinished(Loader loader, Object o) {

        Cursor cursor = (Cursor) o;
        playerResult = new LinkedHashMap<>();
        int total, loop = cursor.getCount();
        String opponentName;
        int result;


        if(loop>0){
            for(int i=0; i<loop; i++){
                cursor.moveToPosition(i);

                opponentName = cursor.getString(cursor.getColumnIndex("opponent"));
                result = Integer.parseInt(cursor.getString(cursor.getColumnIndex("player_result")));

                if(playerResult.containsKey(opponentName)){
                    total = result+playerResult.get(opponentName);
                    playerResult.put(opponentName, total);
                }else{
                    playerResult.put(opponentName, result);
                }
            }

            // A new adapter is built on every load, so a reload fully replaces the player list.
            PlayerListAdapter adapter = new PlayerListAdapter(playerResult, this);
            rvPlayer.setAdapter(adapter);
            noPlayerName.setVisibility(View.GONE);
            rvPlayer.setVisibility(View.VISIBLE);

        }else{
            noPlayerName.setVisibility(View.VISIBLE);
            rvPlayer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * The ad is requested on every resume, and any exception from the ad call is only logged.
     */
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Marks the player pane as showing and highlights its label. The party list slides out to the
     * left while the player pane slides in from the right.
     */
    private void showPlayerLayout() {
        playerPaneShown = true;
        tvPlayerTB.setBackgroundColor(ContextCompat.getColor(PartyActivity.this, R.color.colorPrimary));
        tvPartyTB.setBackground(null);
        rlParty.startAnimation(AnimationUtils.loadAnimation(PartyActivity.this, R.anim.slide_to_left));
        rlParty.setVisibility(View.GONE);
        flPlayer.setVisibility(View.VISIBLE);
        flPlayer.startAnimation(AnimationUtils.loadAnimation(PartyActivity.this, R.anim.slide_from_right));
    }




}
