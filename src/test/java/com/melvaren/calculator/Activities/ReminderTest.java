/*
 * Exercises the two calendar screens against the calendar content provider that CalendarHost
 * installs before each test. BookActivity lists the coming events of the calendar named "Match"
 * and lets the user select and delete them. CalendarActivity is the form that creates that
 * calendar when needed, then the event and its optional reminder. The tests seed calendars and
 * events straight through the ContentResolver, drive the screens with clicks, dialogs and
 * lifecycle steps, and read the stored rows back in _id order. Two tests deny the calendar
 * permissions to check how each screen asks for them.
 */
package com.melvaren.calculator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.CalendarHost;
import com.melvaren.calculator.R;
import com.melvaren.calculator.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * One day in milliseconds; the long literal keeps the product out of int overflow, which is
     * reached at about 24.8 days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Taken once per test, because JUnit builds a new instance for each test method; every seeded
     * time and expected date is an offset from it.
     */
    private final long now = System.currentTimeMillis();
    private ContentResolver resolver;

    @Before
    public void installCalendar() {
        CalendarHost.install();
        // Shared by the seeding and reading helpers; it is fetched after install() so it reaches
        // the provider installed for this test.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void event(long calendarId, String title, long start) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.TITLE, title);
        values.put(Events.DESCRIPTION, title + " notes");
        values.put(Events.DTSTART, start);
        // Every seeded event lasts one hour (DAY / 24) and is stored in UTC.
        values.put(Events.DTEND, start + DAY / 24);
        values.put(Events.EVENT_TIMEZONE, "UTC");
        resolver.insert(Events.CONTENT_URI, values);
    }

    private void calendar(long id, String name) {
        ContentValues values = new ContentValues();
        values.put(Calendars._ID, id);
        values.put(Calendars.ACCOUNT_NAME, name);
        values.put(Calendars.NAME, name);
        // Creating a calendar row is only allowed to a sync adapter under the Calendar provider
        // contract, so the insert URI carries CALLER_IS_SYNCADAPTER=true. The explicit _id lets
        // tests put the app's calendar at any id.
        resolver.insert(Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build(), values);
    }

    /** Column of every stored row of uri, in _id order. */
    private List<String> stored(Uri uri, String column) {
        List<String> out = new ArrayList<>();
        // Sorting by _id gives insertion order, so lists compare against the order rows were
        // written; getColumnIndexOrThrow fails loudly if the provider lacks the column.
        try (Cursor c = resolver.query(uri, null, null, null, "_id")) {
            while (c.moveToNext()) {
                out.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return out;
    }

    private View row(BookActivity book, int position) {
        // Lets pending adapter updates, such as a reload after a delete, bind before the holder is
        // looked up; an unbound position returns no holder and throws here.
        ShadowLooper.idleMainLooper();
        RecyclerView list = book.findViewById(R.id.eventsRecycler);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheAppCalendarsComingEventsSoonestFirst() {
        // The app's calendar is the one named "Match", whatever its id.
        calendar(3, "Match");
        // Events in the "Holidays" calendar (id 27) and the one a week in the past must both be
        // left out, leaving only Semi and Final.
        calendar(27, "Holidays");
        event(3, "Final", now + 2 * DAY);
        event(3, "Semi", now + DAY);
        event(27, "Other calendar", now + DAY);
        event(3, "Last week", now - 7 * DAY);
        BookActivity book = Robolectric.buildActivity(BookActivity.class).setup().get();

        assertEquals(View.GONE, book.findViewById(R.id.tvNoFutureData).getVisibility());
        assertEquals(2, ((RecyclerView) book.findViewById(R.id.eventsRecycler)).getAdapter().getItemCount());
        // Semi is inserted after Final but starts a day earlier, so the soonest-first order puts
        // it at row 0.
        View first = row(book, 0);
        assertEquals("Semi", text(first, R.id.tvNameReminder));
        assertEquals("Semi notes", text(first, R.id.tvCommentReminder));
        // The expected text uses the same pattern and default locale as the row, with two spaces
        // between date and time.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy  hh:mm a", Locale.getDefault()).format(new Date(now + DAY)),
                text(first, R.id.tvDateReminder));
        assertEquals("Final", text(row(book, 1), R.id.tvNameReminder));
    }

    @Test
    public void emptyListAndAddButtonOpenTheReminderForm() {
        BookActivity book = Robolectric.buildActivity(BookActivity.class).setup().get();
        View empty = book.findViewById(R.id.tvNoFutureData);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Both the empty-state text and the add button open the reminder form.
        empty.performClick();
        assertEquals(CalendarActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        book.findViewById(R.id.futureFab).performClick();
        assertEquals(CalendarActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
    }

    private void answerDeleteDialog(BookActivity book, int button) {
        // Opens the confirm dialog for the current selection and presses one of its buttons; the
        // idle lets the deletion and list reload finish.
        book.findViewById(R.id.futureFabDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deletesTheSelectedRemindersOnlyAndCancelDeletesNothing() {
        calendar(3, "Match");
        event(3, "A", now + DAY);
        event(3, "B", now + 2 * DAY);
        event(3, "C", now + 3 * DAY);
        BookActivity book = Robolectric.buildActivity(BookActivity.class).setup().get();

        // A long press starts selection mode on row 0 and a short tap adds row 2, which makes the
        // delete button appear.
        row(book, 0).performLongClick();
        row(book, 2).performClick();
        assertEquals(View.VISIBLE, book.findViewById(R.id.futureFabDelete).getVisibility());
        answerDeleteDialog(book, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("A", "B", "C"), stored(Events.CONTENT_URI, Events.TITLE));

        // Cancelling dropped A and C: only the rows chosen now are deleted.
        row(book, 1).performLongClick();
        row(book, 2).performClick();
        answerDeleteDialog(book, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("A"), stored(Events.CONTENT_URI, Events.TITLE));
        // The shown list is reloaded at once, without the deleted rows or their marks.
        assertEquals(1, ((RecyclerView) book.findViewById(R.id.eventsRecycler)).getAdapter().getItemCount());
        assertEquals("A", text(row(book, 0), R.id.tvNameReminder));
    }

    @Test
    public void withoutPermissionItAsksOnceAndNotAgainAfterADenial() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ActivityController<BookActivity> controller = Robolectric.buildActivity(BookActivity.class).create();
        // Creating the activity without the permissions makes it ask for them; the request is kept
        // to compare with later ones.
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        controller.start().resume();
        controller.get().onRequestPermissionsResult(BookActivity.REQUEST_READ_CALENDAR, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        // assertSame passes only if no new request was recorded after the denial, so resuming
        // again does not ask a second time.
        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void aSelectedRowScrolledAwayAndBackStaysSelectedAndOnlyTheShownSelectionIsDeleted() {
        calendar(27, "Match");
        // Twenty events E10 to E29, one per day, so the list is long enough for rows to scroll out
        // of view.
        for (int i = 10; i < 30; i++) event(27, "E" + i, now + i * DAY);
        BookActivity book = Robolectric.buildActivity(BookActivity.class).setup().get();
        // Tapping E10 again deselects it; E11 is chosen instead and is the only one deleted.
        Screens.reselectAfterScrolling(book.findViewById(R.id.eventsRecycler));
        answerDeleteDialog(book, DialogInterface.BUTTON_POSITIVE);
        List<String> titles = stored(Events.CONTENT_URI, Events.TITLE);
        // Exactly one of the twenty rows is gone: E11, the row shown as selected, while E10 is
        // kept.
        assertEquals(19, titles.size());
        assertTrue(titles.contains("E10"));
        assertFalse(titles.contains("E11"));
    }

    private void pick(CalendarActivity form, int dateId, int timeId, Calendar day, int hour, int minute) {
        form.findViewById(dateId).performClick();
        // The click on the date field shows a DatePickerDialog. The chosen day is set on it and
        // confirmed, and the idle lets the form handle the callback before the time field is
        // tapped.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        form.findViewById(timeId).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static long at(Calendar day, int hour, int minute) {
        // Works on a clone so the caller's day stays unchanged between the start and end times.
        // Seconds and milliseconds are zeroed, since the pickers only set hour and minute.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void saveCreatesTheCalendarTheEventAndItsReminder() {
        // Another calendar already holds id 27.
        calendar(27, "Holidays");
        // With id 27 already taken, the form must create the Match calendar under some other id;
        // the event's CALENDAR_ID is checked against whatever id that is.
        CalendarActivity form = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pick(form, R.id.tvStartDate, R.id.tvStartTime, day, 18, 30);
        pick(form, R.id.tvEndDate, R.id.tvEndTime, day, 22, 5);
        ((EditText) form.findViewById(R.id.etName)).setText("Final");
        ((EditText) form.findViewById(R.id.etDescription)).setText("Watch with friends");
        ((EditText) form.findViewById(R.id.etMinutes)).setText("15");
        form.findViewById(R.id.saveButton).performClick();

        assertEquals("Reminder created", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Holidays", "Match"), stored(Calendars.CONTENT_URI, Calendars.NAME));
        assertEquals(Arrays.asList(stored(Calendars.CONTENT_URI, Calendars._ID).get(1)), stored(Events.CONTENT_URI, Events.CALENDAR_ID));
        assertEquals(Arrays.asList("Final"), stored(Events.CONTENT_URI, Events.TITLE));
        assertEquals(Arrays.asList("Watch with friends"), stored(Events.CONTENT_URI, Events.DESCRIPTION));
        // The start and end times stored are exactly the picked day and times in the device's
        // default time zone, which is also stored as EVENT_TIMEZONE.
        assertEquals(Arrays.asList(String.valueOf(at(day, 18, 30))), stored(Events.CONTENT_URI, Events.DTSTART));
        assertEquals(Arrays.asList(String.valueOf(at(day, 22, 5))), stored(Events.CONTENT_URI, Events.DTEND));
        assertEquals(Arrays.asList("1"), stored(Events.CONTENT_URI, Events.HAS_ALARM));
        assertEquals(Arrays.asList(TimeZone.getDefault().getID()), stored(Events.CONTENT_URI, Events.EVENT_TIMEZONE));
        String eventId = stored(Events.CONTENT_URI, Events._ID).get(0);
        // The reminder row points at the one event just created and holds the typed 15 minutes,
        // and HAS_ALARM is set to 1 on that event.
        assertEquals(Arrays.asList(eventId), stored(Reminders.CONTENT_URI, Reminders.EVENT_ID));
        assertEquals(Arrays.asList("15"), stored(Reminders.CONTENT_URI, Reminders.MINUTES));
        // A successful save clears the form, which is why the second save below stores MATCH and
        // WATCH in place of typed text.
        assertEquals("", text(form.getWindow().getDecorView(), R.id.etName));

        // Toggle off: a second save (the Match calendar is there already) adds an event with the
        // defaults and no reminder.
        form.findViewById(R.id.toggleReminder).performClick();
        form.findViewById(R.id.saveButton).performClick();
        assertEquals("Event created", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Holidays", "Match"), stored(Calendars.CONTENT_URI, Calendars.NAME));
        assertEquals(Arrays.asList("Final", "MATCH"), stored(Events.CONTENT_URI, Events.TITLE));
        assertEquals(Arrays.asList("Watch with friends", "WATCH"), stored(Events.CONTENT_URI, Events.DESCRIPTION));
        // Still a single reminder row, so with the toggle off no reminder is written.
        assertEquals(1, stored(Reminders.CONTENT_URI, Reminders.MINUTES).size());
    }

    @Test
    public void firstSaveWaitsForThePermissionAndKeepsWhatWasPickedAndTyped() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
        CalendarActivity form = controller.get();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        pick(form, R.id.tvStartDate, R.id.tvStartTime, day, 18, 30);
        pick(form, R.id.tvEndDate, R.id.tvEndTime, day, 22, 5);
        // The user switches to another app and back before saving.
        controller.pause().stop().restart().start().resume();
        ((EditText) form.findViewById(R.id.etName)).setText("Final");
        form.findViewById(R.id.saveButton).performClick();

        // The system's permission screen covers the form until the user grants both.
        controller.pause();
        ShadowActivity.PermissionsRequest request = shadowOf(form).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // The save asked for earlier goes through once permission arrives, with the typed name and
        // the start time picked before the restart.
        assertEquals(Arrays.asList("Final"), stored(Events.CONTENT_URI, Events.TITLE));
        assertEquals(Arrays.asList(String.valueOf(at(day, 18, 30))), stored(Events.CONTENT_URI, Events.DTSTART));
        assertEquals("", text(form.getWindow().getDecorView(), R.id.etName));
    }
}
