/*
 * A RecyclerView adapter that lists calendar events read from a CalendarContract cursor, showing
 * each event's title, description and start time. A long press toggles a selection mode that is
 * shared through longClick and selPos. While the mode is on, taps add or remove rows from selPos.
 * deleteReminders then deletes the selected events through the ContentResolver and clears the
 * selection. The host activity must implement DeleteFunctions, which the adapter calls to start or
 * stop the delete-icon animation when the mode changes.
 */
package com.melvaren.calculator.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.R;
import com.melvaren.calculator.interfaces.DeleteFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.EventListViewHolder> {

    Cursor cursor;
    int count;
    Date dateObject = new Date();
    /**
     * The pattern uses a 12-hour clock with an AM/PM marker, and two spaces separate the date from
     * the time.
     */
    SimpleDateFormat newSdf = new SimpleDateFormat("dd/MM/yyyy  hh:mm a", Locale.getDefault());
    int index;
    Activity activity;
    /**
     * selPos holds adapter positions, which are also cursor row indexes. They are in the order the
     * rows were selected, and the same position can be added twice.
     */
    public List<Integer> selPos;
    /**
     * This flag is true while selection mode is on. Only onLongClick flips it, and the click
     * handler reads it to decide whether a tap changes the selection.
     */
    public boolean longClick = false;
    DeleteFunctions delFunc;

    public ReminderAdapter(Cursor cursor, int count, Activity context) {
        this.cursor = cursor;
        this.count = count;
        activity = context;
        selPos = new ArrayList<>();
        longClick = false;
        // The cast throws ClassCastException in the constructor if the activity does not implement
        // DeleteFunctions.
        delFunc = (DeleteFunctions) context;
    }

    @NonNull
    @Override
    public EventListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_row, parent, false);
        return new EventListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventListViewHolder holder, int position) {
        // Holders are recycled, so every bind first sets the background and selected state from
        // selPos before filling in the row.
        boolean selected = selPos.contains(position);
        holder.matchRowParent.setBackgroundColor(ContextCompat.getColor(activity,selected ? R.color.backgroundLight : R.color.colorPrimaryDark));
        holder.matchRowParent.setSelected(selected);
        // The adapter position is used directly as the cursor row. getItemCount returns the
        // separately passed count, so count must not exceed the cursor's row count.
        cursor.moveToPosition(position);
        index = cursor.getColumnIndex(CalendarContract.Events.TITLE);
        holder.name.setText(cursor.getString(index));

        index = cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION);
        holder.comment.setText(cursor.getString(index));

        index = cursor.getColumnIndex(CalendarContract.Events.DTSTART);
        try {
            // DTSTART is read as a string and parsed as epoch milliseconds. A null or non-numeric
            // value throws, is caught below, and leaves the date text unchanged. setTextSize(14)
            // is in scaled pixels.
            dateObject = new Date(Long.parseLong(cursor.getString(index)));
            holder.date.setTextSize(14);
            holder.date.setText(newSdf.format(dateObject));
        } catch (Exception e) {
            e.printStackTrace();
        }

        index = cursor.getColumnIndex(CalendarContract.Events.DTEND);

    }

    @Override
    public int getItemCount() {
        return count;
    }


    public class EventListViewHolder extends RecyclerView.ViewHolder {

        TextView date, name, comment;
        ConstraintLayout matchRowParent;

        public EventListViewHolder(View itemView) {
            super(itemView);
            matchRowParent = itemView.findViewById(R.id.matchRowParent);
            date = itemView.findViewById(R.id.tvDateReminder);
            name = itemView.findViewById(R.id.tvNameReminder);
            comment = itemView.findViewById(R.id.tvCommentReminder);
            matchRowParent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The first long press turns selection mode on and selects the pressed row.
                    // The next long press, on any row, turns it off, drops every selection and
                    // rebinds all rows so their backgrounds reset.
                    longClick = !longClick;
                    if (longClick) {
                        v.setBackgroundColor(ContextCompat.getColor(activity,R.color.backgroundLight));
                        v.setSelected(false);
                        selPos.add(getAdapterPosition());
                        v.setSelected(true);
                        delFunc.rotateAnimation();

                    } else {
                        v.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
                        delFunc.clearAnimation();
                        selPos = new ArrayList<>();
                        notifyDataSetChanged();
                    }
                    return true;
                }
            });

            matchRowParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = getAdapterPosition();
                    if (longClick) {
                        if (v.isSelected()) {
                            v.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
                            v.setSelected(false);
                            // The cast to Object makes List.remove delete by value rather than by
                            // index. Without it, clickedPosition would be taken as an index into
                            // selPos.
                            selPos.remove((Object)clickedPosition);
                        } else {
                            v.setBackgroundColor(ContextCompat.getColor(activity,R.color.backgroundLight));
                            v.setSelected(true);
                            selPos.add(clickedPosition);
                        }
                    }
                }
            });
        }
    }

    /**
     * Selected rows are deleted one at a time. If one delete throws, the loop stops and the rows
     * after it stay undeleted. Whatever the outcome, selPos is emptied at the end.
     */
    public void deleteReminders(){
        if (selPos.size() > 0){
            // Each event is matched on both calendar id and event _ID, both read from each selected
            // row (its calendar is the app's, the one BookActivity lists).
            String where = CalendarContract.Events.CALENDAR_ID + " =?  AND " + CalendarContract.Events._ID + " =? ";
            String[] whereArgs = new String[2];
            ContentResolver cr = activity.getContentResolver();
            try{
                for (Integer position : selPos){
                    cursor.moveToPosition(position);
                    whereArgs[0] = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
                    index = cursor.getColumnIndex(CalendarContract.Events._ID);
                    whereArgs[1] = cursor.getString(index);
                    cr.delete(CalendarContract.Events.CONTENT_URI, where, whereArgs);
                }
            }catch (SecurityException se){
                // On a SecurityException the app requests WRITE_CALENDAR. Request code 2000 is
                // what the activity's permission-result callback will receive, and no retry
                // happens here.
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_CALENDAR},2000);
            }catch (Exception e){
                Toast.makeText(activity,"Something went wrong, plz restart the app",Toast.LENGTH_LONG).show();
                notifyDataSetChanged();
            }
        }else{
            Toast.makeText(activity,"Select reminders to be deleted",Toast.LENGTH_LONG).show();
        }
        selPos = new ArrayList<>();
    }
}
