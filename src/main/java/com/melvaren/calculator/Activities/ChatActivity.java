/*
 * Shows one Firebase Realtime Database chat room. It first loads the newest 20 entries, then polls
 * every 10 seconds for entries whose keys start at the last one shown. Each stored entry is a
 * single string made of the sender name, a divider resource string and the message text;
 * parseChatData splits it, classifies the sender and inserts it at index 0 of a reversed list.
 * Polling runs on chatHandler between onStart and onStop; sending pauses it, and the write's
 * completion restarts it at once. A status overlay shows loading, error or empty state, and
 * statusHandler hides it after 1.5 seconds.
 */
package com.melvaren.calculator.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvaren.calculator.Adapters.ChatAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.ChatData;
import com.melvaren.calculator.R;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Extra keys shared by makeIntent and onCreate, so both must keep using these fields.
     */
    private static String INTENT_CHAT_NAME = "chat_name";
    private static String INTENT_CHAT_POSITION = "chat_position";

    private ImageView ivBackPress, ivSendMsg, fabChat;
    private TextView tvChatName, tvChatState;
    private EditText etChat;
    private FrameLayout flChatState;
    /**
     * Room number used as the database child: the intent position plus one, so position 0 reads
     * child "1".
     */
    private int chatPos;
    private Handler chatHandler, statusHandler;
    private Runnable chatRunnable, statusRunnable;
    private RecyclerView rvChat;
    /**
     * Read from Hawk once per activity instance; it is both the prefix written on sent messages
     * and the name that marks messages as the user's own.
     */
    private String userName = Hawk.get(Common.USER_CHAT_NAME), divider;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private ArrayList<ChatData> chatMessages = new ArrayList<>();
    /**
     * Start key of each poll query; set for every message added, so after a batch it holds the
     * highest key shown.
     */
    private String lastMsgKey = "";
    private ValueEventListener valueEventListener;
    private OnCompleteListener<Void> onCompleteListener;
    private OnFailureListener onFailureListener;

    /**
     * The adapter wraps this same list instance, so changing chatMessages and then notifying the
     * adapter refreshes the view.
     */
    private ChatAdapter chatAdapter = new ChatAdapter(chatMessages);

    /**
     * chatPosition is stored as given and only shifted by one in onCreate.
     */
    public static Intent makeIntent(Context context,
                                    int chatPosition,
                                    String chatName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(INTENT_CHAT_NAME, chatName);
        intent.putExtra(INTENT_CHAT_POSITION, chatPosition);
        return intent;
    }

    private AdView adView;
    private LinearLayout llAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        tvChatName = findViewById(R.id.tvChatName);
        ivBackPress = findViewById(R.id.ivBackPressChat);
        rvChat = findViewById(R.id.rvChat);
        fabChat = findViewById(R.id.fabChat);
        ivSendMsg = findViewById(R.id.ivSendMsg);
        etChat = findViewById(R.id.etChat);
        flChatState = findViewById(R.id.flChatState);
        tvChatState = findViewById(R.id.tvChatState);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // With a reversed layout, adapter position 0 sits at the bottom, so messages inserted at
        // index 0 appear at the bottom of the screen.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(false);
        rvChat.setLayoutManager(linearLayoutManager);
        rvChat.setAdapter(chatAdapter);

        // The same divider is placed between name and text on send and used to split entries on
        // read, so both sides stay in step.
        divider = getString(R.string.chatDividerCode);
        tvChatName.setText(getIntent().getStringExtra(INTENT_CHAT_NAME));
        chatPos = getIntent().getIntExtra(INTENT_CHAT_POSITION, 0) + 1;
        setListeners();

        //        fb Ads
        llAdView = findViewById(R.id.llAdViewChat);
        // Ad placement id comes from resources; the ad is loaded in onResume and destroyed in
        // onDestroy.
        adView = new AdView(this, getString(R.string.chatAd), AdSize.BANNER_HEIGHT_50);
        llAdView.addView(adView);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Handlers and runnables are rebuilt on each start because onStop sets them to null, and
        // other methods check for null before posting.
        chatHandler = new Handler();
        statusHandler = new Handler();
        // One poll shows the loading overlay and reads once, ordered by key from lastMsgKey
        // onward; valueEventListener then parses the result and schedules the next poll.
        chatRunnable = new Runnable() {
            @Override
            public void run() {
                loadingState(true);
                database.getReference("chat")
                        .child(String.valueOf(chatPos))
                        .orderByKey()
                        .startAt(lastMsgKey)
                        .addListenerForSingleValueEvent(valueEventListener);
            }
        };
        statusRunnable = new Runnable() {
            @Override
            public void run() {
                loadingState(false);
            }
        };

        // A fresh list loads the last 20 messages; after a return from onStop with messages kept,
        // only polling resumes, and the first poll comes after the 10-second delay.
        if (chatMessages.isEmpty()) {
            getInitialMessages();
        } else {
            getLatestMessages();
        }
    }

    private void getInitialMessages() {
        try {
            loadingState(true);
            database.getReference("chat")
                    .child(String.valueOf(chatPos))
                    .limitToLast(20)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // An empty room shows the no-messages text and still starts polling; a
                            // cancelled read does the same with the error text.
                            if (snapshot.getChildrenCount() < 1) {
                                latestMsgNotFound(false);
                                getLatestMessages();
                            } else {
                                parseChatData(snapshot);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            latestMsgNotFound(true);
                            getLatestMessages();
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().log("catch exception ////// " + e.toString());
        }
    }

    private void parseChatData(DataSnapshot snapshot) {
        // startAt(lastMsgKey) is inclusive, so a non-empty list gets the last shown message again first
        boolean skipFirst = !chatMessages.isEmpty();
        int msgCount = 0;
        // A fresh list needs at least one child, and a non-empty list needs two because the first
        // repeats the last shown. For example, with K shown, a poll returning K and L has count 2,
        // so K is skipped and L is added.
        if ((!skipFirst && snapshot.getChildrenCount() > 0) || (skipFirst && snapshot.getChildrenCount() > 1)) {
            loadingState(false);
            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                ChatData chatData = new ChatData();
                // Limit 2 keeps any later divider inside the message text, and Pattern.quote makes
                // the divider match literally even if it holds regex characters.
                String[] data = dataSnapshot.getValue(String.class)
                        .split(Pattern.quote(divider), 2);
                chatData.setName(data[0]);
                chatData.setMsg(data[1]);
                // Type 2 marks the user's own messages, type 3 the three fixed support sender
                // names compared without case, and type 1 everyone else.
                if (data[0].equalsIgnoreCase(userName)) {
                    chatData.setType(2);
                } else if (data[0].toLowerCase().equalsIgnoreCase("support desk 7")
                        || data[0].toLowerCase().equalsIgnoreCase("support desk seven") || data[0].toLowerCase().equalsIgnoreCase("betculator")) {
                    chatData.setType(3);
                } else {
                    chatData.setType(1);
                }

                // The repeated entry is parsed like the rest but dropped here, before it is added
                // or counted.
                if (skipFirst) {
                    skipFirst = false;
                    continue;
                }
                // Children arrive in ascending key order and each one goes to index 0, so index 0
                // ends up holding the newest message.
                chatMessages.add(0, chatData);
                lastMsgKey = dataSnapshot.getKey();
                msgCount++;
            }

            notifyRecyclerView(msgCount);

        } else {
            latestMsgNotFound(false);
        }
        // Each parse schedules the next poll, whether or not it found anything, which keeps the
        // 10-second loop running.
        getLatestMessages();
    }

    private void getLatestMessages() {
        try {
            // Removing the pending runnable before posting keeps at most one poll queued when
            // several paths call this.
            if (chatHandler != null && chatRunnable != null) {
                chatHandler.removeCallbacks(chatRunnable);
                chatHandler.postDelayed(chatRunnable, 10000);
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().log("catch exception ////// " + e.toString());
        }
    }

    private void notifyRecyclerView(int msgCount) {
        // When positionItem is above zero the list is not moved and the shaking button is shown
        // instead; otherwise it scrolls to position 0, the newest message.
        if (chatAdapter.positionItem > 0) {
            fabChat.setVisibility(View.VISIBLE);
            chatAdapter.notifyItemRangeInserted(0, msgCount);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
            fabChat.startAnimation(animation);
        } else {
            chatAdapter.notifyItemRangeInserted(0, msgCount);
            rvChat.scrollToPosition(0);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBackPressChat:
                finish();
                break;

            case R.id.ivSendMsg:
//                stop the polling; it is restarted once the message is sent
                chatHandler.removeCallbacks(chatRunnable);
                // Whitespace-only input is rejected and polling resumes with the normal delay.
                if (etChat.getText().toString().trim().length() > 0) {
                    loadingState(true);
                    // push() stores the entry under a generated, time-ordered key, so it sorts
                    // after earlier keys and a poll from lastMsgKey finds it.
                    database.getReference()
                            .child("chat")
                            .child(String.valueOf(chatPos))
                            .push()
                            .setValue(userName + divider + etChat.getText().toString().trim())
                            .addOnCompleteListener(onCompleteListener)
                            .addOnFailureListener(onFailureListener);
                    // The field is cleared as soon as the write starts, not when it succeeds.
                    etChat.setText("");
                } else {
                    Toast.makeText(this, "Enter a msg", Toast.LENGTH_SHORT).show();
                    getLatestMessages();
                }
                break;

            case R.id.fabChat:
                rvChat.scrollToPosition(0);
                fabChat.setVisibility(View.GONE);
                break;
        }
    }

    private void setListeners() {
        ivBackPress.setOnClickListener(this);
        fabChat.setOnClickListener(this);
        ivSendMsg.setOnClickListener(this);

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                parseChatData(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                latestMsgNotFound(true);
            }
        };

        onCompleteListener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // onComplete fires on both success and failure, and it polls at once instead of
                // waiting 10 seconds; the null check skips a completion that arrives after onStop.
                if (chatHandler != null) {
                    chatHandler.post(chatRunnable);
                }
            }
        };

        onFailureListener = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure shows the error overlay, while the completion listener still
                // triggers the next poll.
                latestMsgNotFound(true);
            }
        };

        rvChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is true while content lies below, which in this reversed
                // list means newer messages are out of view.
                fabChat.setVisibility(rvChat.canScrollVertically(1) ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        loadingState(false);
        // Clearing pending posts and nulling the fields makes late callbacks from requests still
        // in flight skip their reposts.
        chatHandler.removeCallbacks(chatRunnable);
        chatRunnable = null;
        chatHandler = null;
        statusHandler.removeCallbacks(statusRunnable);
        statusRunnable = null;
        statusHandler = null;
    }

    private void loadingState(boolean load) {
        if (load) {
            // A clickable overlay takes touches while loading; the status overlay in
            // latestMsgNotFound is left unclickable.
            flChatState.setClickable(true);
            flChatState.setVisibility(View.VISIBLE);
            tvChatState.setText(getString(R.string.loading));
        } else {
            flChatState.setVisibility(View.GONE);
            flChatState.setClickable(false);
        }
    }

    private void latestMsgNotFound(boolean error) {
        flChatState.setVisibility(View.VISIBLE);
        flChatState.setClickable(false);
        tvChatState.setText(getString(error ? R.string.error : R.string.noChatMsg));
        if (statusHandler != null) {
            // The text stays for 1500 ms and is then hidden, unless the activity has stopped and
            // statusHandler is null.
            statusHandler.postDelayed(statusRunnable, 1500);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A new ad request is made on each resume using the shared listener from Common, and
            // any exception is only printed.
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
