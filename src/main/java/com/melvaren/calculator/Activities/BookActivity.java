/*
 * Lists reminder events from the app's own calendar, read through the CalendarContract provider
 * into a cursor that ReminderAdapter displays. Events load from onCreate once both calendar
 * permissions are granted, from the permission result, and on every resume. ReminderAdapter drives
 * a selection mode through the DeleteFunctions callbacks. rotateAnimation turns the add button 45
 * degrees and shows the delete button when selection is on, and clearAnimation reverses this. The
 * delete button asks for confirmation, has the adapter delete the selected reminders, then
 * reloads. The empty view and the add button open CalendarActivity to create events.
 */
package com.melvaren.calculator.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvaren.calculator.Adapters.ReminderAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.R;
import com.melvaren.calculator.interfaces.DeleteFunctions;

import java.util.ArrayList;
import java.util.Date;

public class BookActivity extends FragmentActivity implements DeleteFunctions
{
    TextView tvNoData;
    FloatingActionButton fab,fabDelete;
    RecyclerView eventRecycler;
    ImageView ivBack;
    Animation anim;
    /**
     * Row count of the latest query, handed to the adapter with the cursor.
     */
    int count;
    /**
     * Cursor behind the current adapter. It stays open until a later load replaces it or onDestroy
     * closes it.
     */
    Cursor eventCursor;
    ReminderAdapter adapter;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_READ_CALENDAR = 2000;
    LinearLayout llAdView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        fab = findViewById(R.id.futureFab);
        fabDelete = findViewById(R.id.futureFabDelete);
        ivBack = findViewById(R.id.ivBookBack);
        eventRecycler = findViewById(R.id.eventsRecycler);
        eventRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        tvNoData = findViewById(R.id.tvNoFutureData);
        onClickListeners();
        checkPermission();
        llAdView = findViewById(R.id.llAdViewFuture);
        adView = new AdView(this, getString(R.string.reminderAd), AdSize.BANNER_HEIGHT_50);
        llAdView.addView(adView);
    }

    public void onClickListeners()
    {
        tvNoData.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                newEvent();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While the adapter is in selection mode, the add button acts as cancel: it
                // reverses the rotation, hides delete and drops the selection instead of opening
                // CalendarActivity.
                if(adapter != null && adapter.longClick)
                {
                    clearAnimation();
                    adapter.notifyDataSetChanged();
                    adapter.selPos = new ArrayList<>();
                    adapter.longClick = false;
                }
                else
                    newEvent();
            }
        });
        fabDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(BookActivity.this,R.style.MyDialogTheme)
                        .setMessage(R.string.alertDeleteReminder)
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                clearAnimation();
                                // Cancelling leaves selection mode, drops the selection as the
                                // add button's cancel does, and redraws the list without the marks.
                                adapter.longClick = false;
                                adapter.selPos = new ArrayList<>();
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setPositiveButton("continue", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // After deleting, checkPermission re-queries so the list drops the
                                // removed events. If a permission has been revoked, it asks again
                                // instead.
                                adapter.deleteReminders();
                                clearAnimation();
                                adapter.longClick = false;
                                checkPermission();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    public void newEvent()
    {
        Intent createEvent = new Intent(this, CalendarActivity.class);
        startActivity(createEvent);
    }

    public void loadEvents()
    {
        try
        {
            // the app's calendar, found by the name CalendarActivity gives it; without one no
            // event matches
            String calendarId = String.valueOf(Common.appCalendarId(getContentResolver()));
            // events of the app's calendar that start no earlier than one day ago
            Cursor calendarCursor = BookActivity.this.getContentResolver()
                    .query(Events.CONTENT_URI,
                            new String[]{
                                    Events.CALENDAR_ID,
                                    Events._ID,
                                    Events.TITLE,
                                    Events.DESCRIPTION,
                                    Events.DTSTART,
                                    Events.DTEND},
                            Events.CALENDAR_ID + " = ? AND " + Events.DTSTART + " >= ?",
                            new String[]{calendarId,String.valueOf((new Date()).getTime()-(1000*60*60*24))},
                            Events.DTSTART + " ASC "
                    );
            // The window is 1000*60*60*24 = 86,400,000 ms back from now. A missing calendar
            // permission makes the query throw SecurityException, which the catch swallows,
            // leaving the list as it was.
            showEvents(calendarCursor);
        }
        catch (SecurityException e)
        {

        }
    }

    //    shows the loaded calendar events, or the empty view when there are none
    public void showEvents(Cursor data)
    {
        // The previous load's cursor is closed: this load's cursor replaces it.
        if(eventCursor != null)
            eventCursor.close();
        eventCursor = data;
        try
        {
            // showEvents takes ownership of the cursor. Its catch also absorbs a null cursor from
            // the provider.
            count = data.getCount();
            if(count>0)
            {
                eventRecycler.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                // A new adapter is built for every load, so any selection state from before the
                // reload is discarded.
                adapter = new ReminderAdapter(data,count, BookActivity.this);
                eventRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else
            {
                // With zero rows only the empty view shows, and tapping it opens CalendarActivity.
                tvNoData.setVisibility(View.VISIBLE);
                eventRecycler.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void checkPermission()
    {
        int calendarWritePermission = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_CALENDAR);
        int calendarReadPermission = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_CALENDAR);
        // Both read and write permissions are required. If either is missing, both are requested
        // together under REQUEST_READ_CALENDAR.
        if (calendarWritePermission == PackageManager.PERMISSION_GRANTED && calendarReadPermission == PackageManager.PERMISSION_GRANTED)
            loadEvents();
        else
            ActivityCompat.requestPermissions(BookActivity.this, new String[]{Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR}, REQUEST_READ_CALENDAR);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(Common.getAdListener()).build();
            adView.loadAd(loadAdConfig);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // This runs on every resume, so returning from CalendarActivity re-queries and shows new
        // events. On first start it repeats the load from onCreate. It asks for no permission (the
        // request is onCreate's), so a dismissed request is not asked again on every resume.
        loadEvents();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_READ_CALENDAR:
                // Events load only when both results are present and granted. An empty result, as
                // when the request is cancelled, falls to the message.
                if ((grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)&&(grantResults.length > 1 && grantResults[1]==PackageManager.PERMISSION_GRANTED))
                    loadEvents();
                else
                    Toast.makeText(this.getApplicationContext(), "Since the permission is denied, we cannot create calendar events", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void rotateAnimation()
    {
        // The pivot is the button's centre in pixels. fillAfter keeps the 45-degree pose after the
        // 500 ms turn.
        anim = new RotateAnimation(0F, 45F, fab.getWidth() / 2, fab.getHeight() / 2);
        anim.setDuration(500);
        anim.setFillAfter(true);
        fab.clearAnimation();
        fab.startAnimation(anim);
        showFab();
    }

    @Override
    public void clearAnimation()
    {
        fabDelete.hide();
        // Turns from 45 back to 0 degrees around the same centre. The delete button is hidden
        // first.
        anim = new RotateAnimation(45F, 0F, fab.getWidth() / 2, fab.getHeight() / 2);
        anim.setDuration(500);
        anim.setFillAfter(true);
        fab.clearAnimation();
        fab.startAnimation(anim);
    }

    /**
     * Has an empty body, so calls to it do nothing.
     */
    @Override
    public void updateResult(ArrayList<String> ids)
    {

    }

    public void showFab()
    {
        // The delete button appears only while the adapter is in selection mode.
        if(adapter.longClick)
            fabDelete.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        // Frees the banner and closes the cursor that backed the list.
        super.onDestroy();
        if(adView!=null)
            adView.destroy();
        if(eventCursor != null)
            eventCursor.close();
    }
}
