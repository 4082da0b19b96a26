// Stand-in for the device calendar app's CalendarContract provider (no such host here); only what EventReminderModule uses, plus an events query for tests.
package com.syralia.calendar.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;

/**
 * Calendars, events and reminders in an in-memory SQLite database, with the instances of the
 * events that overlap a window. Register it with
 * Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY).
 */
public class CalendarProvider extends ContentProvider {

    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int EVENT_ID = 3;
    private static final int REMINDERS = 4;
    private static final int INSTANCES_WHEN = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders", REMINDERS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES_WHEN);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so every calendar, event and reminder is lost
        // with this provider instance, while the device's calendar provider keeps them on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Calendars.NAME + " TEXT, " + Calendars.VISIBLE + " INTEGER, "
                        + Calendars.SYNC_EVENTS + " INTEGER, " + Calendars.ACCOUNT_NAME + " TEXT, "
                        + Calendars.ACCOUNT_TYPE + " TEXT, " + Calendars.CALENDAR_COLOR + " INTEGER, "
                        + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, " + Calendars.CALENDAR_TIME_ZONE + " TEXT, "
                        + Calendars.CAN_ORGANIZER_RESPOND + " INTEGER)");
                db.execSQL("CREATE TABLE Events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Events.CALENDAR_ID + " INTEGER NOT NULL, " + Events.TITLE + " TEXT, "
                        + Events.EVENT_LOCATION + " TEXT, " + Events.DESCRIPTION + " TEXT, "
                        + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, "
                        + Events.EVENT_TIMEZONE + " TEXT, " + Events.ALL_DAY + " INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE Reminders (" + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Reminders.EVENT_ID + " INTEGER NOT NULL, " + Reminders.MINUTES + " INTEGER, "
                        + Reminders.METHOD + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return db.query("Calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENTS:
                return db.query("Events", projection, selection, selectionArgs, null, null, sortOrder);
            case REMINDERS:
                return db.query("Reminders", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES_WHEN:
                // An event overlaps [begin, end] when it starts by the end and ends at or after the begin.
                String begin = uri.getPathSegments().get(2);
                String end = uri.getPathSegments().get(3);
                // The projection is ignored here and recurring events are not expanded, so each
                // event gives at most one row, carrying DTSTART and DTEND where the platform's
                // Instances table has BEGIN and END columns.
                return db.rawQuery("SELECT " + Events._ID + " AS " + Instances.EVENT_ID + ", " + Events.TITLE + ", "
                        + Events.EVENT_LOCATION + ", " + Events.DESCRIPTION + ", " + Events.DTSTART + ", "
                        + Events.DTEND + ", " + Events.ALL_DAY + " FROM Events WHERE " + Events.DTSTART + " <= ? AND "
                        + Events.DTEND + " >= ? ORDER BY " + Events.DTSTART, new String[]{end, begin});
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                // Only a sync adapter naming the account may add a calendar.
                if (!"true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))
                        || uri.getQueryParameter(Calendars.ACCOUNT_NAME) == null
                        || uri.getQueryParameter(Calendars.ACCOUNT_TYPE) == null) {
                    return null;
                }
                return ContentUris.withAppendedId(Calendars.CONTENT_URI, db.insert("Calendars", null, values));
            case EVENTS:
                // Only the NOT NULL calendar id is checked. The platform provider also requires
                // dtstart, an event time zone, and dtend or duration, and rejects an insert that
                // lacks them.
                long eventId = db.insert("Events", null, values);
                return eventId < 0 ? null : ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
            case REMINDERS:
                long reminderId = db.insert("Reminders", null, values);
                return reminderId < 0 ? null : ContentUris.withAppendedId(Reminders.CONTENT_URI, reminderId);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only a single event can be updated here, and the selection is ignored. The platform
        // provider also updates calendars and reminders.
        if (MATCHER.match(uri) != EVENT_ID) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return helper.getWritableDatabase().update("Events", values, Events._ID + " = ?",
                new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case EVENT_ID:
                // An event's reminders go with it.
                String[] id = {uri.getLastPathSegment()};
                db.delete("Reminders", Reminders.EVENT_ID + " = ?", id);
                return db.delete("Events", Events._ID + " = ?", id);
            case REMINDERS:
                return db.delete("Reminders", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI, while the platform calendar provider returns one for
        // its tables.
        return null;
    }
}
