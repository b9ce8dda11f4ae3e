/*
 * Collects a title, description, start and end date and time and a reminder lead time, then stores
 * them as an event, with an optional reminder, in the device calendar provider. Saving goes
 * through checkPermission, which asks for both calendar permissions if needed. createCalendar then
 * runs, directly or from onRequestPermissionsResult, finds or creates the app's calendar and calls
 * createEvent, which calls createReminder when the toggle is on. The date and time text views are
 * the only store of the chosen times: createEvent parses them back with sdf, and the date pickers
 * share the mYear, mMonth and mDay fields as their starting point.
 */
package com.melvaren.calculator.Activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Form that writes one event, and optionally one reminder, into the system calendar provider under
 * the app's calendar, the one named "Match".
 */
public class CalendarActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onRequestPermissionsResult matches to know the answer belongs to the save
     * flow.
     */
    public final int REQUEST_WRITE_CALENDAR = 1000;

    ToggleButton toggleReminder;
    TextView startDate, endDate, startTime, endTime;
    EditText etMinutes, etTitle, etDescription;
    /**
     * Last date set by onResume or a picker; the month is kept 1-based, 1 to 12, and turned back
     * to 0-based when it seeds a DatePickerDialog.
     */
    int mYear;
    int mMonth;
    int mDay;
    int mHour;
    int mMinutes;
    Button save;

    LinearLayout parentLinear;

    long startMillis = 0;
    long endMillis = 0;

    /**
     * Reads the date text and the time text joined by a space, day/month/year then 24-hour
     * hours:minutes, as createEvent builds them, in the device's default time zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    ContentResolver contentResolver;
    ContentValues contentValues;
    // The system provider takes a new calendar only from a sync adapter; the app's own calendar
    // is a local one, inserted as its sync adapter.
    Uri calUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "Match")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
    Uri eventUri = CalendarContract.Events.CONTENT_URI;
    Uri remUri = CalendarContract.Reminders.CONTENT_URI;
    /**
     * Reminder toggle state; it starts on.
     */
    boolean checked = true;
    long calendarId;
    AdView adView;
    LinearLayout llAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        parentLinear = findViewById(R.id.parentLinear);
        startDate = findViewById(R.id.tvStartDate);
        endDate = findViewById(R.id.tvEndDate);
        startTime = findViewById(R.id.tvStartTime);
        endTime = findViewById(R.id.tvEndTime);
        etMinutes = findViewById(R.id.etMinutes);
        etTitle = findViewById(R.id.etName);
        etDescription = findViewById(R.id.etDescription);
        toggleReminder = findViewById(R.id.toggleReminder);
        save = findViewById(R.id.saveButton);

        // The reminder starts switched on.
        toggleReminder.setChecked(checked);

        // One listener, this activity, serves every clickable view; onClick tells them apart by
        // id.
        parentLinear.setOnClickListener(this);
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        save.setOnClickListener(this);

        llAdView = findViewById(R.id.llAdViewCalendar);

        adView = new AdView(this, getString(R.string.createReminderAd), AdSize.BANNER_HEIGHT_50);
        llAdView.addView(adView);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dates start at today only while none is shown, so dates picked before the screen
        // went to the background are kept when it returns.
        if (startDate.getText().length() == 0) {
            // Calendar.MONTH is 0-based, so 1 is added to keep mMonth 1-based.
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH) + 1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
            mHour = 0;
            mMinutes = 0;
            // Only the month is zero-padded, not the day; both forms parse with sdf. The time
            // texts are left as they are.
            if (mMonth > 9) {
                startDate.setText(mDay + "/" + mMonth + "/" + mYear);
                endDate.setText(mDay + "/" + mMonth + "/" + mYear);
            } else {
                startDate.setText(mDay + "/0" + mMonth + "/" + mYear);
                endDate.setText(mDay + "/0" + mMonth + "/" + mYear);
            }
        }

        try {
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(Common.getAdListener()).build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requires both calendar permissions; with both granted the save goes ahead at once, otherwise
     * the system asks and the answer arrives in onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            createCalendar();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_CALENDAR",
                    "android.permission.READ_CALENDAR"}, REQUEST_WRITE_CALENDAR);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_CALENDAR) {
            // grantResults follows the order of the requested array, WRITE then READ, and both
            // must be granted; a cancelled request gives an empty array, which fails the length
            // check.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                createCalendar();
            } else {
                Toast.makeText(getApplicationContext(), "Since the permission is denied, we cannot create calendar events", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void createCalendar() {
        try {
            // The app's calendar is found by its name and created on the first save only; its id
            // is the CALENDAR_ID used in createEvent.
            calendarId = Common.appCalendarId(getContentResolver());
            contentValues = new ContentValues();
            // VISIBLE 0 hides this calendar from display.
            contentValues.put(CalendarContract.Calendars.ACCOUNT_NAME, "Match");
            contentValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            contentValues.put(CalendarContract.Calendars.NAME, "Match");
            contentValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Match");
            contentValues.put(CalendarContract.Calendars.VISIBLE, 0);
            contentValues.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.WHITE);
            // A new calendar row is inserted only when the lookup gives a negative id; parseId
            // reads the new id off the end of the returned row URI.
            if (calendarId < 0)
                calendarId = ContentUris.parseId(getApplicationContext().getContentResolver().insert(calUri, contentValues));
            // The event is created only if the insert above did not throw. The typed texts are
            // cleared once it is.
            createEvent();
            etDescription.setText("");
            etTitle.setText("");
            etMinutes.setText("");
        } catch (SecurityException se) {
            // The provider throws SecurityException when calendar access is not granted.
            Toast.makeText(CalendarActivity.this, "Please Grant Permission", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any other failure, including one thrown from createEvent or createReminder, lands
            // here, and the typed texts are kept because the clearing lines are skipped.
            Toast.makeText(getApplicationContext(), "something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public void createEvent() {
        // d starts as the current time and keeps its last value when a parse fails: a start text
        // that does not parse gives a start of now, and an end text that does not parse reuses
        // whatever the start became.
        Date d = new Date();
        String startText, endText;
        startText = startDate.getText().toString() + " " + startTime.getText().toString();
        try {
            d = sdf.parse(startText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        contentResolver = getContentResolver();
        contentValues = new ContentValues();
        // Times go in as milliseconds since the epoch, the unit the provider stores.
        contentValues.put(CalendarContract.Events.DTSTART, d.getTime());

        endText = endDate.getText().toString() + " " + endTime.getText().toString();
        try {
            d = sdf.parse(endText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        contentValues.put(CalendarContract.Events.DTEND, d.getTime());
        // An empty title or description falls back to a fixed text.
        if (etTitle.getText().toString().isEmpty()) {
            contentValues.put(CalendarContract.Events.TITLE, "MATCH");
        } else {
            contentValues.put(CalendarContract.Events.TITLE, etTitle.getText().toString());
        }
        if (etDescription.getText().toString().isEmpty()) {
            contentValues.put(CalendarContract.Events.DESCRIPTION, "WATCH");
        } else {
            contentValues.put(CalendarContract.Events.DESCRIPTION, etDescription.getText().toString());
        }
        if (toggleReminder.isChecked()) {
            // HAS_ALARM is set only with the reminder on; otherwise it is left to the provider.
            contentValues.put(CalendarContract.Events.HAS_ALARM, 1);
        }
        contentValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        contentValues.put(CalendarContract.Events.EVENT_COLOR, Color.WHITE);
        // The provider rejects an event without a time zone; the device's default zone is used,
        // the same one sdf read the texts in.
        contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri uri = null;
        try {
            uri = contentResolver.insert(eventUri, contentValues);

        } catch (SecurityException se) {
        }
        // The new event's id is the last segment of the row URI the insert returned.
        long eventID = Long.parseLong(uri.getLastPathSegment());
        // With the reminder on, createReminder shows the confirmation toast instead of this
        // method.
        if (toggleReminder.isChecked() && eventID > -1) {
            createReminder(eventID);
        } else if (eventID > -1) {
            Toast.makeText(getApplicationContext(), "Event created", Toast.LENGTH_LONG).show();
        }

    }

    public void createReminder(long eventId) {
        contentResolver = getContentResolver();
        contentValues = new ContentValues();
        // An empty minutes field means 10 minutes before the start; a text that is not a whole
        // number makes parseInt throw, which createCalendar's catch reports after the event
        // already exists.
        if (etMinutes.getText().toString().isEmpty()) {
            contentValues.put(CalendarContract.Reminders.MINUTES, 10);
        } else {
            contentValues.put(CalendarContract.Reminders.MINUTES, Integer.parseInt(etMinutes.getText().toString()));
        }
        contentValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // METHOD_ALERT makes the reminder an on-device alert.
        contentValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri uri = null;
        try {
            uri = contentResolver.insert(remUri, contentValues);
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        Long.parseLong(uri.getLastPathSegment());
        Toast.makeText(getApplicationContext(), "Reminder created", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.toggleReminder:
                checked = !checked;
                toggleReminder.setChecked(checked);
                break;
            case R.id.tvStartDate:
                openDatePicker(startDate);
                break;
            case R.id.tvEndDate:
                openDatePicker(endDate);
                break;
            case R.id.tvStartTime:
                openTimePicker(startTime);
                break;
            case R.id.tvEndTime:
                openTimePicker(endTime);
                break;
            // Tapping the background closes the soft keyboard.
            case R.id.parentLinear: {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            }
            case R.id.saveButton:
                // If permissions must first be requested, the event is created later, from
                // onRequestPermissionsResult, with the texts still typed.
                checkPermission();
                break;
        }
    }

    /**
     * Opens a date dialog on the last chosen date, which the start and end fields share, with the
     * month turned back to 0-based; the chosen date is written to the given view.
     */
    public void openDatePicker(final TextView dateView) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,R.style.MyDialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        mYear = year;
                        // The picker gives a 0-based month, stored 1-based: picking March gives
                        // monthOfYear 2, shown as 3; unlike onResume, the month is not
                        // zero-padded.
                        mMonth = monthOfYear + 1;
                        mDay = dayOfMonth;
                        dateView.setText(mDay + "/" + mMonth + "/" + mYear);

                    }
                }, mYear, mMonth-1, mDay);
        datePickerDialog.show();
    }

    public void openTimePicker(final TextView timeView) {

        // The dialog always opens at 00:00 in 24-hour mode, whatever the view shows.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.MyDialogTheme,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                        mHour = hourOfDay;
                        mMinutes = minute;
                        // Neither part is zero-padded, so 9:05 is shown as 9:5.
                        timeView.setText(hourOfDay + ":" + minute);
                    }
                }, 00, 00, true);
        timePickerDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner together with the screen.
        if (adView != null) {
            adView.destroy();
        }
    }
}
