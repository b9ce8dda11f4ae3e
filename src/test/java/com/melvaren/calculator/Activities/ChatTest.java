/*
 * Exercises the chat flow under Robolectric against the database that FirebaseHost starts before
 * each test: the room list, the chat name dialog and the room screen. Helpers lay out
 * RecyclerViews at a fixed size so their rows exist, read a room straight from the database, and
 * idle the main looper so posted callbacks run. Each message is stored under "chat/<room>" as the
 * sender, the chatDividerCode string and the text joined together.
 */
package com.melvaren.calculator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.FirebaseHost;
import com.melvaren.calculator.R;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void startServer() {
        FirebaseHost.startServer();
    }

    /**
     * Measures and lays out at an exact 720x1280 so the RecyclerView binds its rows; without this,
     * findViewByPosition and findViewHolderForAdapterPosition return null. Callers run it again
     * after the data changes.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static ChatListActivity openRooms() {
        return Robolectric.buildActivity(ChatListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class)).setup().get();
    }

    private static void tapRoom(ChatListActivity rooms, int position) {
        laidOut(rooms, R.id.chatListRecycler).getLayoutManager().findViewByPosition(position).performClick();
    }

    /**
     * Answers whichever dialog is latest, so it must follow a tapRoom that opened the name dialog.
     */
    private static void answerNameDialog(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etChatName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The values stored in the room, oldest first. */
    private static List<String> serverMessages(int room) {
        // A one-shot listener fills this list. Idling the looper lets onDataChange run before the
        // list is returned, and a cancelled read leaves it empty.
        final List<String> values = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference("chat/" + room).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    values.add(child.getValue(String.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return values;
    }

    private static void assertRow(RecyclerView chat, int position, int type, String msg) {
        RecyclerView.ViewHolder holder = chat.findViewHolderForAdapterPosition(position);
        assertEquals(type, holder.getItemViewType());
        assertEquals(msg, ((TextView) holder.itemView.findViewById(R.id.tvChatMsgText)).getText().toString());
    }

    @Test
    public void chatNameIsAskedOnceAndBlankIsRefused() {
        ChatListActivity rooms = openRooms();
        tapRoom(rooms, 1);
        // A name of only spaces is refused: a toast is shown, no room is opened and nothing is
        // stored under USER_CHAT_NAME.
        answerNameDialog("   ");
        assertEquals(rooms.getString(R.string.toastChatName), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rooms).getNextStartedActivity());
        assertFalse(Hawk.contains(Common.USER_CHAT_NAME));

        tapRoom(rooms, 1);
        // The name is trimmed before it is stored, and the room opens with its list position and
        // its title from the chatRooms array.
        answerNameDialog(" Ravi ");
        assertEquals("Ravi", Hawk.get(Common.USER_CHAT_NAME));
        Intent room = shadowOf(rooms).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(1, room.getIntExtra("chat_position", -1));
        assertEquals(rooms.getResources().getStringArray(R.array.chatRooms)[1], room.getStringExtra("chat_name"));

        // Once a name is stored, tapping a room in a newly opened list shows no dialog, so the
        // latest dialog is still the earlier one.
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        tapRoom(openRooms(), 0);
        assertSame(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void roomShowsMessagesSendsOwnAndPollsForNew() {
        String divider = RuntimeEnvironment.getApplication().getString(R.string.chatDividerCode);
        FirebaseDatabase.getInstance().getReference("chat/1").push().setValue("Sam" + divider + "Hello all");
        FirebaseDatabase.getInstance().getReference("chat/1").push().setValue("Support desk 7" + divider + "Welcome");
        Hawk.put(Common.USER_CHAT_NAME, "Ravi");
        ChatListActivity rooms = openRooms();
        tapRoom(rooms, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(rooms).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(rooms.getResources().getStringArray(R.array.chatRooms)[0], ((TextView) chat.findViewById(R.id.tvChatName)).getText().toString());
        RecyclerView list = laidOut(chat, R.id.rvChat);
        // Rows are newest first: the later "Welcome" is row 0 with view type 3, and Sam's "Hello
        // all" is row 1 with type 1.
        assertRow(list, 0, 3, "Welcome");
        assertRow(list, 1, 1, "Hello all");

        // Sending with an empty field only shows a toast; the room still holds its two messages.
        chat.findViewById(R.id.ivSendMsg).performClick();
        assertEquals("Enter a msg", ShadowToast.getTextOfLatestToast());
        assertEquals(2, serverMessages(1).size());
        // The refused send keeps the room polling.
        FirebaseDatabase.getInstance().getReference("chat/1").push().setValue("Sam" + divider + "Anyone?");
        // Ten seconds of looper time lets the room's poll pick up the message pushed in the
        // meantime, which becomes row 0.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        laidOut(chat, R.id.rvChat);
        assertRow(list, 0, 1, "Anyone?");

        ((EditText) chat.findViewById(R.id.etChat)).setText("Hi from me");
        chat.findViewById(R.id.ivSendMsg).performClick();
        ShadowLooper.idleMainLooper();
        // The user's own message is the fourth one stored (index 3), sent under the stored name.
        // The field is cleared, and the row uses view type 2.
        assertEquals("Ravi" + divider + "Hi from me", serverMessages(1).get(3));
        assertEquals("", ((EditText) chat.findViewById(R.id.etChat)).getText().toString());
        laidOut(chat, R.id.rvChat);
        assertRow(list, 0, 2, "Hi from me");

        FirebaseDatabase.getInstance().getReference("chat/1").push().setValue("Sam" + divider + "Good luck");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        laidOut(chat, R.id.rvChat);
        assertRow(list, 0, 1, "Good luck");
        // Five rows: the two seeded messages, "Anyone?", the user's own message and "Good luck".
        assertEquals(5, list.getAdapter().getItemCount());
        chat.findViewById(R.id.fabChat).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.fabChat).getVisibility());
    }
}
