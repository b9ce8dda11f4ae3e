package com.melvaren.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Host glue for the reminder screens: puts the calendar stand-in where the system Calendar
 * provider would be and grants the calendar permissions as a user would.
 */
public final class CalendarHost {

    private CalendarHost() {
    }

    public static void install() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }
}
