/*
 * Checks the reminder module against CalendarProvider registered under the calendar authority.
 * Events and alarms are written through saveEvent, updateEvent and cancelEventById, then read back
 * directly with the resolver. Result keeps what a promise was resolved or rejected with, and each
 * test reads it right after the call. Permissions are granted in each test, so one test can show
 * the request made when write access is missing.
 */
package com.syralia.calendar;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.syralia.MainActivity;
import com.syralia.calendar.provider.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventReminderModuleTest {
    /**
     * Event times are epoch milliseconds, and HOUR is the step between the test events.
     */
    private static final long HOUR = 3600000L;
    private static final long T0 = 1700000000000L;

    private MainActivity activity;
    private EventReminderModule module;
    private ContentResolver resolver;

    /** The promise as JavaScript holds it: what it was resolved with, or the rejection message. */
    static class Result implements Promise {
        /**
         * Stays null when the promise was rejected, so save returns null in that case.
         */
        Object value;
        String rejected;

        public void resolve(Object value) { this.value = value; }
        public void reject(String message) { rejected = message; }
        public void reject(String code, String message) { rejected = message; }
        /**
         * With only a code and a throwable, the code is kept as the rejection text.
         */
        public void reject(String code, Throwable e) { rejected = code; }
        public void reject(String code, String message, Throwable e) { rejected = message; }
        public void reject(Throwable e) { rejected = e.getMessage(); }
    }

    @Before
    public void setUp() {
        // Registered before the activity starts, so every resolver call in the tests reaches this
        // provider.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        module = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactContext()
                .getNativeModule(EventReminderModule.class);
        resolver = activity.getContentResolver();
    }

    private void grant() {
        // Grants read and write access together; the permission test grants only read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
    }

    /**
     * Alarms are negative milliseconds before the start, so -900000 becomes a 15-minute reminder.
     */
    private static ReadableMap event(String title, long start, long end, Object... alarms) {
        Map<String, Object> info = new HashMap<>();
        info.put("title", title);
        info.put("location", title + " hall");
        info.put("notes", title + " notes");
        info.put("startTime", start);
        info.put("endTime", end);
        info.put("isAllDay", false);
        // With no alarms given this is an empty list, which is different from leaving the key out.
        info.put("alarms", Arrays.asList(alarms));
        return Arguments.makeNativeMap(info);
    }

    private ReadableMap save(ReadableMap info) {
        Result result = new Result();
        module.saveEvent(info, result);
        return (ReadableMap) result.value;
    }

    private Object[] row(long eventId, String... columns) {
        // Matches by event _id and returns each requested column as a string, or null when no
        // event has that id.
        try (Cursor c = resolver.query(Events.CONTENT_URI, columns, Events._ID + " = ?", new String[]{"" + eventId}, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = c.getString(i);
            }
            return values;
        }
    }

    private List<Integer> reminderMinutes(long eventId) {
        List<Integer> minutes = new ArrayList<>();
        // Sorted by minutes, so the expected lists can be written in ascending order.
        try (Cursor c = resolver.query(Reminders.CONTENT_URI, new String[]{Reminders.MINUTES},
                Reminders.EVENT_ID + " = ?", new String[]{"" + eventId}, Reminders.MINUTES)) {
            while (c.moveToNext()) {
                minutes.add(c.getInt(0));
            }
        }
        return minutes;
    }

    @Test
    public void saveEventStoresTheEventAndItsAlarmsInTheAppsCalendar() {
        grant();
        // A calendar from another account exists before the save, so the test shows the event goes
        // to the app's own calendar and not just the first one found.
        ContentValues holidays = new ContentValues();
        holidays.put(Calendars.ACCOUNT_NAME, "holidays");
        holidays.put(Calendars.ACCOUNT_TYPE, "com.google");
        // Inserting a calendar needs the sync-adapter flag together with the account name and type
        // as query parameters.
        resolver.insert(Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, "holidays").appendQueryParameter(Calendars.ACCOUNT_TYPE, "com.google").build(), holidays);
        ReadableMap saved = save(event("Dinner", T0, T0 + HOUR, -900000, -1800000));

        assertEquals(EventReminderModule.REMINDER_SAVE_SUCCESS, saved.getString("message"));
        long id = Long.parseLong(saved.getString("calendarEventId"));
        // ALL_DAY reads back as "0" because isAllDay was false; the times come back as their
        // millisecond strings.
        assertArrayEquals(new Object[]{"Dinner", "Dinner hall", "Dinner notes", "" + T0, "" + (T0 + HOUR), "0"},
                row(id, Events.TITLE, Events.EVENT_LOCATION, Events.DESCRIPTION, Events.DTSTART, Events.DTEND, Events.ALL_DAY));
        // -900000 and -1800000 ms become 15 and 30 minutes.
        assertEquals(Arrays.asList(15, 30), reminderMinutes(id));
        try (Cursor c = resolver.query(Calendars.CONTENT_URI, new String[]{Calendars.ACCOUNT_NAME}, Calendars._ID + " = ?",
                new String[]{(String) row(id, Events.CALENDAR_ID)[0]}, null)) {
            c.moveToFirst();
            // PYP is the account name of the app's own calendar.
            assertEquals("PYP", c.getString(0));
        }
    }

    @Test
    public void updateEventChangesFieldsAndReplacesAlarms() {
        grant();
        Map<String, Object> allDay = event("Dinner", T0, T0 + HOUR, -900000, -1800000).toHashMap();
        // The event is first saved as all-day with two alarms, so the update has to clear the flag
        // and replace both alarms.
        allDay.put("isAllDay", true);
        String id = save(Arguments.makeNativeMap(allDay)).getString("calendarEventId");
        Map<String, Object> info = event("Lunch", T0 + 2 * HOUR, T0 + 3 * HOUR, -600000).toHashMap();
        info.put("calendarEventId", id);
        Result result = new Result();

        module.updateEvent(Arguments.makeNativeMap(info), result);

        ReadableMap updated = (ReadableMap) result.value;
        assertEquals(EventReminderModule.REMINDER_UPDATE_SUCCESS, updated.getString("message"));
        assertEquals(id, updated.getString("calendarEventId"));
        assertArrayEquals(new Object[]{"Lunch", "Lunch hall", "" + (T0 + 2 * HOUR), "0"},
                row(Long.parseLong(id), Events.TITLE, Events.EVENT_LOCATION, Events.DTSTART, Events.ALL_DAY));
        // Only the 10-minute alarm from -600000 remains, so the old 15 and 30 are removed, not
        // kept alongside it.
        assertEquals(Arrays.asList(10), reminderMinutes(Long.parseLong(id)));
    }

    @Test
    public void findEventsReturnsTheEventsInTheWindowWithAlarms() {
        grant();
        String first = save(event("Dinner", T0, T0 + HOUR, -900000)).getString("calendarEventId");
        save(event("Lunch", T0 + 2 * HOUR, T0 + 3 * HOUR));
        // This event starts 48 hours in, outside the window searched below.
        save(event("Later", T0 + 48 * HOUR, T0 + 49 * HOUR, -60000));
        Result result = new Result();

        // The window runs from one hour before T0 to 24 hours after, which holds Dinner and Lunch
        // but not Later.
        module.findEvents(Arguments.makeNativeMap(Map.<String, Object>of("startTime", T0 - HOUR, "endTime", T0 + 24 * HOUR)), result);

        ReadableArray events = (ReadableArray) result.value;
        assertEquals(2, events.size());
        ReadableMap dinner = events.getMap(0);
        assertEquals("Dinner", dinner.getString("title"));
        assertEquals("Dinner hall", dinner.getString("location"));
        assertEquals("Dinner notes", dinner.getString("notes"));
        // Times and the all-day flag come back as strings.
        assertEquals("" + T0, dinner.getString("startTime"));
        assertEquals("0", dinner.getString("isAllDay"));
        assertEquals(first, dinner.getString("calendarEventId"));
        // Alarms return in milliseconds as doubles, so 15 minutes reads back as -900000.0.
        assertEquals(Arrays.asList(-900000.0), dinner.getArray("alarms").toArrayList());
        assertEquals("Lunch", events.getMap(1).getString("title"));
        // An event saved without alarms still gets an empty alarms array.
        assertEquals(0, events.getMap(1).getArray("alarms").size());
    }

    @Test
    public void cancelEventByIdRemovesTheEvent() {
        grant();
        String id = save(event("Dinner", T0, T0 + HOUR, -900000)).getString("calendarEventId");
        Result result = new Result();

        module.cancelEventById(id, result);

        assertEquals(EventReminderModule.REMINDER_CANCEL_SUCCESS, ((ReadableMap) result.value).getString("message"));
        assertNull(row(Long.parseLong(id), Events.TITLE));
        // The event's reminders are gone too.
        assertEquals(0, reminderMinutes(Long.parseLong(id)).size());
    }

    @Test
    public void withoutWriteCalendarThePermissionsAreRequestedAndThePromiseRejected() {
        // Read access alone is not enough to save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR);
        Result result = new Result();

        module.saveEvent(event("Dinner", T0, T0 + HOUR), result);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the missing write permission is requested.
        assertArrayEquals(new String[]{WRITE_CALENDAR}, request.requestedPermissions);
        assertNull(result.value);
        assertNotNull(result.rejected);
        // No event row exists, so the rejection came before any insert.
        try (Cursor c = resolver.query(Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void badInputRejectsBeforeAnythingIsWritten() {
        grant();
        String id = save(event("Dinner", T0, T0 + HOUR, -900000)).getString("calendarEventId");
        Map<String, Object> noAlarms = event("Lunch", T0, T0 + HOUR).toHashMap();
        noAlarms.remove("alarms");
        Map<String, Object> noNotes = event("Lunch", T0, T0 + HOUR, -600000).toHashMap();
        noNotes.remove("notes");
        noNotes.put("calendarEventId", id);
        Result save = new Result();
        Result update = new Result();
        Result badId = new Result();
        Result cancel = new Result();

        module.saveEvent(Arguments.makeNativeMap(noAlarms), save);
        module.updateEvent(Arguments.makeNativeMap(noNotes), update);
        // The same map is reused with notes restored, so the next update fails only because of the
        // non-numeric id.
        noNotes.put("notes", "n");
        noNotes.put("calendarEventId", "abc");
        module.updateEvent(Arguments.makeNativeMap(noNotes), badId);
        module.cancelEventById("abc", cancel);

        assertNotNull(save.rejected);
        assertNotNull(update.rejected);
        assertNotNull(badId.rejected);
        assertNotNull(cancel.rejected);
        assertNull(save.value);
        try (Cursor c = resolver.query(Events.CONTENT_URI, null, null, null, null)) {
            // Only the first Dinner event exists; the rejected save added nothing.
            assertEquals(1, c.getCount());
        }
        assertArrayEquals(new Object[]{"Dinner"}, row(Long.parseLong(id), Events.TITLE));
        // The failed updates left the title and the 15-minute alarm unchanged.
        assertEquals(Arrays.asList(15), reminderMinutes(Long.parseLong(id)));
    }

    @Test
    public void constantsNameEveryResult() {
        Map<String, Object> constants = module.getConstants();

        // Seven constants in all; each value is prefixed with "EventReminder/", as the not-found
        // value shows.
        assertEquals(7, constants.size());
        assertEquals(EventReminderModule.REMINDER_SAVE_SUCCESS, constants.get("REMINDER_SAVE_SUCCESS"));
        assertEquals("EventReminder/REMINDER_NOT_FOUND", constants.get("REMINDER_NOT_FOUND"));
    }
}
