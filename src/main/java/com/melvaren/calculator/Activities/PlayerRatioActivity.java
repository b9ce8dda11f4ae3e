/*
 * Shows one player-ratio match and keeps its score. Rows of named players (yours against the
 * opponent's) are loaded from a content provider through a CursorLoader, and each row's counts are
 * weighted by the match's run value or wicket value. The difference between the two sides is
 * stored back as the match result. makeIntent carries a PlayerMatchData that onCreate reads into
 * the shared playerMatchData field, which every dialog, the loader query and refreshLabels read or
 * change. When that match has no id, the create dialog must insert it before any loading starts.
 * The add, edit and delete dialogs only write to the provider; the list and totals change only
 * when onLoadFinished runs again.
 */
package com.melvaren.calculator.Activities;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.melvaren.calculator.Adapters.PlayerDetailsAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.PlayerDetailData;
import com.melvaren.calculator.Model.PlayerMatchData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.interfaces.CallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import static com.melvaren.calculator.database.CalculationsContentProvider.CONTENT_URI_PLAYER_DETAILS;
import static com.melvaren.calculator.database.CalculationsContentProvider.CONTENT_URI_PLAYER_MATCHES;

public class PlayerRatioActivity extends AppCompatActivity implements CallBack,
        LoaderManager.LoaderCallbacks {
    AdView adView;
    LinearLayout llAdView;
    TextView tvAddBatsman, tvAddBowler, tvResult, tvOpponent, tvYou, tvRunValue
            , tvWicketValue, tvResultSplitUp;
    RecyclerView rvPlayerRatio;
    ImageView ivMatchEdit, ivPlayerRatioExplain;
    RelativeLayout rlResult;
    Toolbar toolbar;
    /**
     * Shared match state: filled from the intent, changed by the match, opponent and format
     * dialogs, and read by the loader's selection, the totals and the labels.
     */
    PlayerMatchData playerMatchData;
    /**
     * The adapter holds this same list instance, so onLoadFinished clears and refills it in place
     * rather than replacing it.
     */
    ArrayList<PlayerDetailData> playerDetailDataList = new ArrayList<>();
    PlayerDetailsAdapter adapter;
    /**
     * Weighted totals for each side; playerResult is yourResult minus oppResult and is also
     * written to the provider as the match result.
     */
    int yourResult, oppResult, playerResult;
    /**
     * Tracks whether the split-up text under the result is shown; the result row's click listener
     * flips it.
     */
    boolean isExpanded = false;

    /**
     * With null matchData a new PlayerMatchData is built from the name and format; onCreate then
     * decides by getId().isEmpty() whether to ask for match creation or to load rows. The name
     * must contain " v/s ", because showMatchCreateDialog reads both halves of a split on it.
     */
    public static Intent makeIntent(Context context, PlayerMatchData matchData, String
            matchName, String matchFormat) {
        Intent intent = new Intent(context, PlayerRatioActivity.class);
        if (matchData != null)
            intent.putExtra("player_ratio_data", matchData);
        else
            intent.putExtra("player_ratio_data", new PlayerMatchData(matchName, matchFormat));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_ratio);
        toolbar = findViewById(R.id.playerRatioToolbar);
        // The extra key must match the one used in makeIntent; the code after this line
        // dereferences the result without a null check.
        playerMatchData = getIntent().getParcelableExtra("player_ratio_data");

        toolbar.setTitle(playerMatchData.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_arrow);

        // Views must be bound before listeners are attached and before refreshLabels writes into
        // them.
        findViewId();
        onClickListeners();
        refreshLabels();
        // The loader selects rows by match id, so it is started only once an id exists; otherwise
        // the create dialog supplies the id first.
        if (playerMatchData.getId().isEmpty())
            showMatchCreateDialog(true);
        else
            getSupportLoaderManager().initLoader(Common.playerDetailLoaderId, null, this);
        llAdView = findViewById(R.id.llAdViewPlayer);
        // The banner is created here, loaded on every onResume and destroyed in onDestroy.
        adView = new AdView(this, getString(R.string.playerRatioAd), AdSize.BANNER_HEIGHT_50);
        llAdView.addView(adView);
    }

    private void findViewId() {
        tvAddBatsman = findViewById(R.id.tvAddBatsman);
        tvAddBowler = findViewById(R.id.tvAddBowler);
        tvResult = findViewById(R.id.tvPlayerRatioResult);
        tvOpponent = findViewById(R.id.opponentLabel);
        tvYou = findViewById(R.id.youLabel);
        tvRunValue = findViewById(R.id.tvRunValue);
        tvWicketValue = findViewById(R.id.tvWicketValue);
        ivMatchEdit = findViewById(R.id.ivPlayerMatchEdit);
        ivPlayerRatioExplain = findViewById(R.id.ivPlayerRatioExplain);
        rvPlayerRatio = findViewById(R.id.rvPlayerRatio);
        tvResultSplitUp = findViewById(R.id.tvResultSplitUp);
        rlResult = findViewById(R.id.rlResult);
        rvPlayerRatio.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this activity as its CallBack; handleCallBack receives the row the user
        // picks and opens it for editing.
        adapter = new PlayerDetailsAdapter(playerDetailDataList, this);
        rvPlayerRatio.setAdapter(adapter);
    }

    private void onClickListeners() {
        ivPlayerRatioExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayerRatioActivity.this,
                        TutorialActivity.class);
                startActivity(intent);
            }
        });


        // Tapping the result row shows or hides the split-up text, with an up arrow while
        // collapsed and a down arrow while expanded.
        rlResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    tvResultSplitUp.setVisibility(View.GONE);
                    tvResult.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                            R.drawable.ic_up_arrow, 0);
                } else {
                    tvResultSplitUp.setVisibility(View.VISIBLE);
                    tvResult.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                            R.drawable.ic_down_arrow, 0);
                }
                isExpanded = !isExpanded;
            }
        });

        // Each tap builds a fresh dialog prefilled with the current opponent name.
        tvOpponent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(PlayerRatioActivity.this);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_opponent_edit);

                final EditText etOpp = dialog.findViewById(R.id.etOpponent);
                etOpp.setText(playerMatchData.getOpponent());
                TextView tvSaveOpponent = dialog.findViewById(R.id.tvSaveOpponent);

                tvSaveOpponent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Common.isBlank(etOpp.getText().toString()))
                            Toast.makeText(PlayerRatioActivity.this
                                    , "Fill opponent name", Toast.LENGTH_SHORT).show();
                        else {
                            // The name is upper-cased before it is kept in memory and in the
                            // provider, so the label and the split-up text show the upper-case
                            // form.
                            playerMatchData.setOpponent(etOpp.getText().toString().toUpperCase());
                            ContentValues values = new ContentValues();
                            values.put("opponent",
                                    playerMatchData.getOpponent());
                            getContentResolver().update(CONTENT_URI_PLAYER_MATCHES, values,
                                    "player_match_id =? ",
                                    new String[]{playerMatchData.getId()});
                            // refreshLabels updates the opponent label and the split-up text with
                            // the new name.
                            refreshLabels();
                        }
                        // This runs in both branches, so a blank name shows the toast and also
                        // closes the dialog without saving.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        ivMatchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMatchCreateDialog(false);
            }
        });

        // The type strings passed here are stored as player_type; onLoadFinished weights "Batsman"
        // rows (ignoring case) by the run value and every other type by the wicket value.
        tvAddBowler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerEditDialog("Bowler", null);
            }
        });
        tvAddBatsman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerEditDialog("Batsman", null);
            }
        });
    }

    /**
     * Rewrites every label from the current totals and playerMatchData. The split-up text gets
     * your total, the opponent's name and the opponent's total in that order, and the toolbar
     * title is refreshed so a renamed match shows at once.
     */
    private void refreshLabels() {
        tvResult.setText(String.format(getString(R.string.playerResult)
                , String.valueOf(playerResult)));
        tvResultSplitUp.setText(String.format(getString(R.string.resultSplitUp)
                , String.valueOf(yourResult), String.valueOf(playerMatchData.getOpponent())
                , String.valueOf(oppResult)));
        tvRunValue.setText(String.format(getString(R.string.oneRunLabel), playerMatchData.getRunValue()));
        tvWicketValue.setText(String.format(getString(R.string.oneWicketLabel), playerMatchData
                .getWicketValue()));
        tvOpponent.setText(playerMatchData.getOpponent());
        toolbar.setTitle(playerMatchData.getName());
    }

    /**
     * objects[0] must be a PlayerDetailData; its type and values prefill the row dialog in edit
     * mode.
     */
    @Override
    public void handleCallBack(Object... objects) {
        PlayerDetailData playerDetailData = (PlayerDetailData) objects[0];
        playerEditDialog(playerDetailData.getType(), playerDetailData);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case Common.playerDetailLoaderId:
                // Rows are limited to this match by player_m_id and come back in ascending
                // player_detail_id order.
                loader = new CursorLoader(this,
                        CONTENT_URI_PLAYER_DETAILS, null,
                        "player_m_id=?",
                        new String[]{playerMatchData.getId()},
                        "player_detail_id ASC ");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Totals and rows are reset first because this method can run many times on the same
        // activity; without the reset, totals would pile up across deliveries.
        playerDetailDataList.clear();
        oppResult = 0;
        yourResult = 0;
        playerResult = 0;
        Cursor cursor = (Cursor) data;
        int count = cursor.getCount();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                PlayerDetailData detailData = new PlayerDetailData();
                detailData.setId(cursor.getString(cursor
                        .getColumnIndex("player_detail_id")));
                detailData.setYourName(cursor.getString(cursor
                        .getColumnIndex("your_player_name")));
                detailData.setYourValue(cursor.getString(cursor
                        .getColumnIndex("your_player_value")));
                detailData.setOppName(cursor.getString(cursor
                        .getColumnIndex("opp_player_name")));
                detailData.setOppValue(cursor.getString(cursor
                        .getColumnIndex("opp_player_value")));
                detailData.setType(cursor.getString(cursor
                        .getColumnIndex("player_type")));
                if (detailData.getType().equalsIgnoreCase("Batsman")) {
                    yourResult = yourResult + (Integer.parseInt(detailData.getYourValue())
                            * Integer.parseInt(playerMatchData.getRunValue()));
                    oppResult = oppResult + (Integer.parseInt(detailData.getOppValue())
                            * Integer.parseInt(playerMatchData.getRunValue()));
                } else {
                    yourResult = yourResult + (Integer.parseInt(detailData.getYourValue())
                            * Integer.parseInt(playerMatchData.getWicketValue()));
                    oppResult = oppResult + (Integer.parseInt(detailData.getOppValue())
                            * Integer.parseInt(playerMatchData.getWicketValue()));
                }
                playerDetailDataList.add(detailData);
            }
            rvPlayerRatio.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            // updateResult stores the new result before refreshLabels shows it; both branches do
            // this, so an empty match is saved with a result of 0.
            playerResult = yourResult - oppResult;
            updateResult();
            refreshLabels();
        } else {
            oppResult = 0;
            yourResult = 0;
            playerResult = 0;
            updateResult();
            refreshLabels();
            // The list is hidden when the match has no rows, and shown again by the first branch
            // once rows exist.
            rvPlayerRatio.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * With isFirst true the dialog creates the match: the team, format and save controls are used,
     * and cancelling it finishes the activity because no match row exists yet. With isFirst false
     * only the run and wicket values can be changed, and they are saved through the update button.
     */
    private void showMatchCreateDialog(boolean isFirst) {
        final Dialog dialog = new Dialog(PlayerRatioActivity.this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_create_player_match);
        // Outside taps are ignored, so in create mode the only ways out are saving or a cancel
        // (such as back), which closes the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (isFirst)
                    finish();
            }
        });
        final EditText etTeam1 = dialog.findViewById(R.id.etTeam1);
        final EditText etTeam2 = dialog.findViewById(R.id.etTeam2);
        final EditText etRunValue = dialog.findViewById(R.id.etRunValue);
        final EditText etWicketValue = dialog.findViewById(R.id.etWicketValue);

        TextView tvCancelPlayerMatch = dialog.findViewById(R.id.tvCancelPlayerMatch);
        TextView tvSavePlayerMatch = dialog.findViewById(R.id.tvSavePlayerMatch);
        TextView tvUpdatePlayerMatch = dialog.findViewById(R.id.tvUpdatePlayerMatch);
        TextView tvVsPlayerLabel = dialog.findViewById(R.id.tvVsPlayerLabel);

        final TextView tvODI = dialog.findViewById(R.id.labelODIPlayer);
        final TextView tvT20 = dialog.findViewById(R.id.labelT20Player);
        final TextView tvTEST = dialog.findViewById(R.id.labelTestPlayer);
        LinearLayout llPlayerFormat = dialog.findViewById(R.id.llPlayerFormat);

        if (!isFirst) {
            tvCancelPlayerMatch.setVisibility(View.VISIBLE);
            etTeam1.setVisibility(View.GONE);
            etTeam2.setVisibility(View.GONE);
            llPlayerFormat.setVisibility(View.GONE);
            tvSavePlayerMatch.setVisibility(View.GONE);
            tvUpdatePlayerMatch.setVisibility(View.VISIBLE);
            tvVsPlayerLabel.setVisibility(View.GONE);
        }

        // Pattern.quote makes " v/s " match literally; "IND v/s AUS" fills "IND" and "AUS". A name
        // without the separator makes index [1] throw.
        etTeam1.setText(playerMatchData.getName().split(Pattern.quote(" v/s "))[0]);
        etTeam2.setText(playerMatchData.getName().split(Pattern.quote(" v/s "))[1]);
        etRunValue.setText(playerMatchData.getRunValue());
        etWicketValue.setText(playerMatchData.getWicketValue());

        tvCancelPlayerMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Team names and both values are required; format, opponent and result are saved from
        // whatever playerMatchData holds at that moment, including a format picked in this dialog.
        tvSavePlayerMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Common.isBlank(etTeam1.getText().toString()) || Common.isBlank(etTeam2.getText()
                        .toString()) || Common.isBlank(etRunValue.getText().toString())
                        || Common.isBlank(etWicketValue.getText().toString())) {
                    Toast.makeText(PlayerRatioActivity.this
                            , "Fill all details", Toast.LENGTH_SHORT).show();

                } else {
                    playerMatchData.setRunValue(etRunValue.getText().toString());
                    playerMatchData.setWicketValue(etWicketValue.getText().toString());

                    ContentValues values = new ContentValues();
                    values.put("run_value", playerMatchData.getRunValue());
                    values.put("wicket_value", playerMatchData.getWicketValue());

                    // The match name is rebuilt in the same " v/s " form that the split above
                    // expects, so the dialog can prefill both teams later.
                    playerMatchData.setName(etTeam1.getText() + " v/s " + etTeam2.getText());
                    playerMatchData.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault()).format(new Date()));

                    values.put("player_time", playerMatchData.getTime());
                    values.put("player_match_name", playerMatchData.getName());
                    values.put("player_match_format", playerMatchData.getFormat());
                    values.put("opponent", playerMatchData.getOpponent());
                    values.put("player_result", playerMatchData.getResult());

                    Uri localUri = getContentResolver().insert(CONTENT_URI_PLAYER_MATCHES, values);

                    // The insert counts as failed when the returned URI text contains "-1"; in
                    // that case no id is set, the dialog stays open and no loader starts.
                    if (localUri.toString().contains("-1")) {
                        Toast.makeText(getApplicationContext()
                                , getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    } else {
                        // The new row id is the last path segment of the returned URI; parseId
                        // reads that number.
                        playerMatchData.setId(String.valueOf(ContentUris.parseId(localUri)));
                        dialog.dismiss();
                        // The loader is started here for new matches because onCreate skipped it
                        // while the id was empty. setId must come before this call, since
                        // onCreateLoader reads the id; a failed insert starts none.
                        getSupportLoaderManager().initLoader(Common.playerDetailLoaderId, null, PlayerRatioActivity.this);
                    }
                    // Runs after either outcome so the toolbar shows the new match name.
                    refreshLabels();
                }
            }
        });

        // Only the run and wicket values change here. The totals are then recomputed from the rows
        // already loaded, not from newly typed rows.
        tvUpdatePlayerMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Common.isBlank(etRunValue.getText().toString())
                        || Common.isBlank(etWicketValue.getText().toString())) {
                    Toast.makeText(PlayerRatioActivity.this
                            , "Fill all details", Toast.LENGTH_SHORT).show();
                } else {
                    playerMatchData.setRunValue(etRunValue.getText().toString());
                    playerMatchData.setWicketValue(etWicketValue.getText().toString());

                    ContentValues values = new ContentValues();
                    values.put("run_value", playerMatchData.getRunValue());
                    values.put("wicket_value", playerMatchData.getWicketValue());

                    getContentResolver().update(CONTENT_URI_PLAYER_MATCHES, values,
                            "player_match_id =? ",
                            new String[]{playerMatchData.getId()});
                    // initLoader with an id already in use reuses that loader and, if it already
                    // has data, hands it to onLoadFinished again, which recomputes the totals with
                    // the new values.
                    getSupportLoaderManager().initLoader(Common.playerDetailLoaderId, null, PlayerRatioActivity.this);
                    dialog.dismiss();
                    refreshLabels();
                }
            }
        });

        // A format click changes playerMatchData at once, but only the save path writes the format
        // to the provider.
        tvTEST.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerMatchData.setFormat("TEST");
                highlightFormat(tvTEST, tvT20, tvODI);
            }
        });

        tvODI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerMatchData.setFormat("ODI");
                highlightFormat(tvODI, tvT20, tvTEST);
            }
        });

        tvT20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerMatchData.setFormat("T20");
                highlightFormat(tvT20, tvODI, tvTEST);
            }
        });

        dialog.show();
    }

    /**
     * Highlights the chosen format's label and shows the other two unselected.
     */
    private void highlightFormat(TextView selected, TextView other1, TextView other2) {
        // The chosen label gets white text on the dark background color; the other two get the
        // hint color with background 0, which is fully transparent.
        selected.setTextColor(Color.WHITE);
        selected.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                R.color.backgroundDark));
        other1.setTextColor(ContextCompat.getColor(getApplicationContext()
                , R.color.hintColor));
        other1.setBackgroundColor(0);
        other2.setTextColor(ContextCompat.getColor(getApplicationContext(),
                R.color.hintColor));
        other2.setBackgroundColor(0);
    }

    /**
     * type picks the label, icon and value hints (Run or Wicket). A null playerDetailData means
     * add mode with the save button; a non-null one prefills the fields, hides save and shows
     * delete and update.
     */
    private void playerEditDialog(String type, final PlayerDetailData playerDetailData) {
        final Dialog dialog = new Dialog(PlayerRatioActivity.this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_player_row_edit);

        dialog.setCanceledOnTouchOutside(false);

        final ImageView ivPlayerDetailType = dialog.findViewById(R.id.ivPlayerDetailType);
        final TextView tvPlayerDetailsLabel = dialog.findViewById(R.id.tvPlayerDetailsLabel);

        final TextView tvDeletePlayerRow = dialog.findViewById(R.id.tvDeletePlayerRow);
        TextView tvSavePlayerRow = dialog.findViewById(R.id.tvSavePlayerRow);
        TextView tvOppNameLabel = dialog.findViewById(R.id.tvOppNameLabel);
        TextView tvUpdatePlayerRow = dialog.findViewById(R.id.tvUpdatePlayerRow);

        final EditText player1Name = dialog.findViewById(R.id.etPlayer1);
        final EditText player2Name = dialog.findViewById(R.id.etPlayer2);
        final EditText player1Value = dialog.findViewById(R.id.etPlayer1Value);
        final EditText player2Value = dialog.findViewById(R.id.etPlayer2Value);

        final ImageView ivPlayerDetailCross = dialog.findViewById(R.id.ivPlayerDetailCross);

        // The opponent's name labels the second player's column.
        tvOppNameLabel.setText(playerMatchData.getOpponent());

        if (type.equalsIgnoreCase("Batsman")) {
            tvPlayerDetailsLabel.setText("Batsman");
            ivPlayerDetailType.setImageDrawable(ContextCompat
                    .getDrawable(PlayerRatioActivity.this, R.drawable.ic_bat));
            player1Value.setHint("Run");
            player2Value.setHint("Run");
        } else {
            tvPlayerDetailsLabel.setText("Bowler");
            ivPlayerDetailType.setImageDrawable(ContextCompat
                    .getDrawable(PlayerRatioActivity.this, R.drawable.ic_ball));
            player1Value.setHint("Wicket");
            player2Value.setHint("Wicket");
        }

        if (playerDetailData != null) {
            player1Name.setText(playerDetailData.getYourName());
            player2Name.setText(playerDetailData.getOppName());
            player1Value.setText(playerDetailData.getYourValue());
            player2Value.setText(playerDetailData.getOppValue());
            tvSavePlayerRow.setVisibility(View.GONE);
            tvDeletePlayerRow.setVisibility(View.VISIBLE);
            tvUpdatePlayerRow.setVisibility(View.VISIBLE);
        }

        // Both names are required, but a blank value is stored as "0" so that onLoadFinished can
        // always parse it. player_m_id ties the row to this match, and the loader selects rows by
        // that column.
        tvSavePlayerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isBlank(player1Name.getText().toString())
                        || Common.isBlank(player2Name.getText().toString())) {
                    Toast.makeText(PlayerRatioActivity.this
                            , "Fill both names..", Toast.LENGTH_SHORT).show();

                } else {
                    ContentValues values = new ContentValues();
                    values.put("your_player_name", player1Name.getText()
                            .toString());
                    values.put("player_m_id", playerMatchData.getId());
                    values.put("opp_player_name", player2Name.getText()
                            .toString());
                    if (Common.isBlank(player1Value.getText().toString()))
                        values.put("your_player_value", "0");
                    else
                        values.put("your_player_value", player1Value
                                .getText().toString());

                    if (Common.isBlank(player2Value.getText().toString()))
                        values.put("opp_player_value", "0");
                    else
                        values.put("opp_player_value", player2Value
                                .getText().toString());

                    // type is stored as received: "Batsman" or "Bowler" from the add buttons, or
                    // the existing row's type when the dialog was opened by handleCallBack.
                    values.put("player_type", type);

                    Uri localUri = getContentResolver().insert(CONTENT_URI_PLAYER_DETAILS, values);
                    if (localUri.toString().contains("-1"))
                        Toast.makeText(getApplicationContext()
                                , getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    // The dialog closes whether or not the insert reported an error.
                    dialog.dismiss();
                }
            }
        });

        // Deletes by the id of the row this dialog was opened for, which exists only in edit mode.
        tvDeletePlayerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContentResolver().delete(CONTENT_URI_PLAYER_DETAILS,
                        "player_detail_id =? "
                        , new String[]{playerDetailData.getId()});
                dialog.dismiss();
            }
        });

        // Unlike save, update requires all four fields, so blank values are never written here;
        // the row's type and match link are not changed.
        tvUpdatePlayerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isBlank(player1Name.getText().toString())
                        || Common.isBlank(player2Name.getText().toString())
                        || Common.isBlank(player1Value.getText().toString())
                        || Common.isBlank(player2Value.getText().toString())) {
                    Toast.makeText(PlayerRatioActivity.this
                            , "Fill all details", Toast.LENGTH_SHORT).show();
                } else {
                    ContentValues values = new ContentValues();
                    values.put("your_player_name"
                            , player1Name.getText().toString());
                    values.put("opp_player_name"
                            , player2Name.getText().toString());

                    values.put("your_player_value"
                            , player1Value.getText().toString());
                    values.put("opp_player_value"
                            , player2Value.getText().toString());
                    getContentResolver().update(CONTENT_URI_PLAYER_DETAILS, values,
                            "player_detail_id =? "
                            , new String[]{playerDetailData.getId()});
                    dialog.dismiss();
                }
            }
        });

        // Closes without writing anything.
        ivPlayerDetailCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Keeps the in-memory result and the stored match result in step; it reads playerResult, so
     * callers set that first.
     */
    private void updateResult() {
        playerMatchData.setResult(String.valueOf(playerResult));
        ContentValues values = new ContentValues();
        values.put("player_result", String.valueOf(playerResult));
        getContentResolver().update(CONTENT_URI_PLAYER_MATCHES, values,
                "player_match_id =? ",
                new String[]{playerMatchData.getId()});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow closes this screen.
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new ad is requested on every resume; any exception is printed so that ad loading
        // cannot crash the screen.
        try {
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(Common.getAdListener()).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is created in onCreate after the content is set; the null check covers a destroy
        // that comes before that point.
        if (adView != null) {
            adView.destroy();
        }
    }
}
