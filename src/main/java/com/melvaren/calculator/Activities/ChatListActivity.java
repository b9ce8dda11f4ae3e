/*
 * Shows the chat rooms from the chatRooms string-array resource and starts ChatActivity with a
 * tapped row's index and room name. The adapter is built with this activity, which offers the
 * public chatClick for a row position. A chat name stored in Hawk controls what chatClick does:
 * when one is present the room opens at once; otherwise a dialog collects the name, stores it and
 * then opens the room. rooms is filled in onCreate and read by position in chatClick, so chatClick
 * needs onCreate to have run first.
 */
package com.melvaren.calculator.Activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Adapters.ChatListAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.R;
import com.orhanobut.hawk.Hawk;

/**
 * Lists the chat rooms (the string-array chatRooms) and opens the tapped one in ChatActivity.
 * ChatActivity signs messages with the name stored in Hawk under Common.USER_CHAT_NAME, so before
 * the first room opens the user is asked for that name once.
 */
public class ChatListActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView rvChatList;
    /**
     * The same array goes to ChatListAdapter, so a row position handed to chatClick is a valid
     * index here.
     */
    String[] rooms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        toolbar = findViewById(R.id.chatListToolbar);
        toolbar.setTitle(getString(R.string.chat_toolbar));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only because setSupportActionBar ran just above; moving
        // these calls before it would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_arrow);

        rooms = getResources().getStringArray(R.array.chatRooms);
        rvChatList = findViewById(R.id.chatListRecycler);
        rvChatList.setLayoutManager(new LinearLayoutManager(this));
        rvChatList.setAdapter(new ChatListAdapter(rooms, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; finishing returns to the previous
        // screen, and the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the room at position; asks for the chat name first while none is stored. */
    public void chatClick(final int position) {
        // A missing entry returns the default, so a first-time user takes the dialog branch below.
        if (!Common.isBlank(Hawk.get(Common.USER_CHAT_NAME, ""))) {
            startActivity(ChatActivity.makeIntent(this, position, rooms[position]));
            return;
        }
        // Inflated with no parent because setView attaches the layout to the dialog.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_chat_name, null);
        final EditText etName = dialogView.findViewById(R.id.etChatName);
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(R.string.titleChatName)
                .setView(dialogView)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed before both the blank check and the store, so "  abc " is saved
                        // as "abc".
                        String name = etName.getText().toString().trim();
                        // A blank entry only shows a toast: nothing is stored, the room does not
                        // open, and the next tap asks again.
                        if (Common.isBlank(name)) {
                            Toast.makeText(ChatListActivity.this, getString(R.string.toastChatName), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Stored before the room starts so later taps skip the dialog.
                        Hawk.put(Common.USER_CHAT_NAME, name);
                        startActivity(ChatActivity.makeIntent(ChatListActivity.this, position, rooms[position]));
                    }
                })
                .show();
    }
}
