/*
 * Connects React Native to the device calendar provider: it saves, updates, cancels and lists
 * events along with their alert reminders, and answers each call through a promise. Each bridge
 * method first calls requestPermissionIfNeed and rejects if that reports a pending permission
 * request. Saving goes through checkAndAddCalendarAccount, which finds or creates a calendar under
 * this module's fixed account name and type, so new events always land in that calendar. Save,
 * update and cancel resolve with a map whose "message" is one of the constants from getConstants;
 * findEvents resolves with an array of event maps. Alarm offsets cross the bridge as milliseconds
 * and are stored as whole minutes.
 */
package com.syralia.calendar;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EventReminderModule extends ReactContextBaseJavaModule {

    private static final String NAME = "EventReminder";
    /**
     * Each status value is prefixed with the module name, e.g.
     * "EventReminder/REMINDER_SAVE_SUCCESS". JavaScript compares these values against the
     * "message" field of a resolved map.
     */
    public static final String REMINDER_SAVE_SUCCESS = NAME + "/REMINDER_SAVE_SUCCESS";
    public static final String REMINDER_SAVE_FAILURE = NAME + "/REMINDER_SAVE_FAILURE";
    public static final String REMINDER_UPDATE_SUCCESS = NAME + "/REMINDER_UPDATE_SUCCESS";
    public static final String REMINDER_UPDATE_FAILURE = NAME + "/REMINDER_UPDATE_FAILURE";
    public static final String REMINDER_CANCEL_SUCCESS = NAME + "/REMINDER_CANCEL_SUCCESS";
    public static final String REMINDER_CANCEL_FAILURE = NAME + "/REMINDER_CANCEL_FAILURE";
    public static final String REMINDER_NOT_FOUND = NAME + "/REMINDER_NOT_FOUND";
    private static String CALENDARS_NAME = "捉妖";/*添加日历账户时使用的账户信息*/
    /**
     * The account name and type are the only keys checkCalendarAccount matches on. If either
     * changes, the next save creates a fresh calendar instead of finding the old one.
     */
    private static String CALENDARS_ACCOUNT_NAME = "PYP";
    private static String CALENDARS_ACCOUNT_TYPE = "com.example";
    /*6.0以后处理权限*/
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };
    /**
     * Only passed along to requestPermissions; this module reads no permission result. The call
     * that starts a request still rejects, and a later call proceeds once the user has granted
     * access.
     */
    private static final int PERMISSION_CODES = 1001;
    /**
     * Kept so the permission checks and the saveEvent path can reach the content resolver without
     * needing a foreground activity.
     */
    ReactApplicationContext mReactContext;

    public EventReminderModule(final ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    /**
     * Returns true when WRITE_CALENDAR is not granted and a permission request was started;
     * callers then skip their work and reject the promise. Returns false when it is granted or below API 23, where
     * install-time grants apply.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean requestPermissionIfNeed() {
        int checkSelfPermission = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermission = ContextCompat.checkSelfPermission(mReactContext, Manifest.permission.WRITE_CALENDAR);
            // Only WRITE_CALENDAR decides the outcome. When it is missing, both permissions are
            // checked and only the ungranted ones are requested; e.g. with READ granted and WRITE
            // denied, the request holds just WRITE_CALENDAR.
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                List<String> permissionToRequest = new ArrayList<>();
                for (String permission : PERMISSIONS) {
                    checkSelfPermission = ContextCompat.checkSelfPermission(mReactContext, permission);
                    if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                        permissionToRequest.add(permission);
                    }
                }
                if (permissionToRequest.size() > 0) {
                    // The request is asynchronous and the user's answer arrives later, so the
                    // method returns true without waiting.
                    ActivityCompat.requestPermissions(mReactContext.getCurrentActivity(), permissionToRequest.toArray(new String[permissionToRequest.size()]), PERMISSION_CODES);
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public Map<String, Object> getConstants() {
        // These keys become properties of the JavaScript module, so scripts can compare "message"
        // values without hard-coding the prefixed strings.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("REMINDER_SAVE_SUCCESS", REMINDER_SAVE_SUCCESS);
        constants.put("REMINDER_SAVE_FAILURE", REMINDER_SAVE_FAILURE);
        constants.put("REMINDER_UPDATE_SUCCESS", REMINDER_UPDATE_SUCCESS);
        constants.put("REMINDER_UPDATE_FAILURE", REMINDER_UPDATE_FAILURE);
        constants.put("REMINDER_CANCEL_SUCCESS", REMINDER_CANCEL_SUCCESS);
        constants.put("REMINDER_CANCEL_FAILURE", REMINDER_CANCEL_FAILURE);
        constants.put("REMINDER_NOT_FOUND", REMINDER_NOT_FOUND);

        return constants;
    }

    // 查询日历里本应用的账户，存在则返回其id，否则返回-1
    private int checkCalendarAccount(ReactApplicationContext context) {
        // Only the calendar of the account added below is looked up, so other calendars on the
        // device (holidays, the user's accounts) are never used.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null,
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE}, null);
        try {
            if (cursor == null) { //查询返回空值
                return -1;
            }
            // With a null sort order, when several calendars share the account the id from the
            // provider's first row is used.
            int count = cursor.getCount();
            if (count > 0) { //存在本应用的账户，取其id返回
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else { //添加账户后会再次调用该方法获取账户id
                return -1;
            }
        } finally {
            // The finally block closes the cursor on all three return paths, including the early
            // -1 for a null cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //向日历中添加账户
    private long addCalendarAccount(ReactApplicationContext context) {
        // The new calendar takes the device's time zone at the moment it is created; later zone
        // changes do not update it.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // The provider only lets sync adapters insert calendars, and marking the caller as a sync
        // adapter requires the account name and type as query parameters, so all three are
        // appended.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // parseId reads the numeric last path segment of the returned row URI. A null insert
        // result maps to -1, which checkAndAddCalendarAccount treats as failure.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    //创建日历事件前，获取日历账户，没有就创建，创建失败，则不执行
    private int checkAndAddCalendarAccount(ReactApplicationContext context) {
        int oldId = checkCalendarAccount(context);
        // Any non-negative id means the calendar already exists, so nothing is inserted. This
        // keeps repeated saves from creating duplicate calendars.
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                // The new id only serves as a success flag; the calendars are queried again for
                // the account just added.
                return checkCalendarAccount(context);
            } else {
                // -1 reaches saveEvent, which resolves with REMINDER_SAVE_FAILURE instead of
                // rejecting.
                return -1;
            }
        }
    }

    @ReactMethod
    public void saveEvent(@NonNull final ReadableMap eventInfo, Promise promise) {
        try {
            // A false return means the permission is already present, so the save goes ahead; true
            // means a request was just started.
            if (!requestPermissionIfNeed()) {
                // Get the event information
                Double startTime = eventInfo.getDouble("startTime");
                Double endTime = eventInfo.getDouble("endTime");
                String title = eventInfo.getString("title");
                String location = eventInfo.getString("location");
                String notes = eventInfo.getString("notes");
                boolean isAllDay = eventInfo.getBoolean("isAllDay");
                ReadableArray alarms = eventInfo.getArray("alarms");
                WritableMap map = new WritableNativeMap();
                TimeZone timeZone = TimeZone.getDefault();
                //步骤1:获取日历账户
                int calId = checkAndAddCalendarAccount(mReactContext);
                // A missing calendar resolves with a failure message rather than rejecting, so
                // JavaScript must check "message" even when the promise succeeds.
                if (calId < 0) {
                    map.putString("message", REMINDER_SAVE_FAILURE);
                    promise.resolve(map);
                } else {
                    //步骤2:创建event
                    ContentValues eventValues = new ContentValues();
                    eventValues.put(CalendarContract.Events.TITLE, title);
                    eventValues.put(CalendarContract.Events.EVENT_LOCATION, location);
                    eventValues.put(CalendarContract.Events.DESCRIPTION, notes);
                    eventValues.put(CalendarContract.Events.CALENDAR_ID, calId);
                    eventValues.put(CalendarContract.Events.DTSTART, startTime.longValue());
                    eventValues.put(CalendarContract.Events.DTEND, endTime.longValue());
                    // The event time zone is the device default, the same zone used when the
                    // calendar was created.
                    eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
                    // ALL_DAY is written only when true; a timed event leaves the column to the
                    // provider's default.
                    if (isAllDay == true) {
                        eventValues.put(CalendarContract.Events.ALL_DAY, 1);
                    }
                    Uri eventUri = mReactContext.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, eventValues);
                    if (eventUri == null) {
                        map.putString("message", REMINDER_SAVE_FAILURE);
                        promise.resolve(map);
                    } else {
                        for (int i = 0; i < alarms.size(); i++) {
                            ContentValues remindValues = new ContentValues();
                            // The new event's id is the numeric last segment of the URI returned
                            // by the event insert.
                            long eventId = Long.parseLong(eventUri.getLastPathSegment());
                            remindValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
                            // Offsets are milliseconds, and Math.abs makes the sign irrelevant.
                            // Integer division truncates: -900000 becomes 15 minutes, and -90000
                            // (1.5 minutes) becomes 1.
                            remindValues.put(CalendarContract.Reminders.MINUTES, (Math.abs(alarms.getInt(i)) / (1000 * 60)));
                            remindValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);//设置提醒方式为通知警报
                            Uri remindersUri = mReactContext.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, remindValues);
                            // The event and any reminders already inserted stay in the calendar,
                            // but the resolved map has no calendarEventId, so JavaScript receives
                            // no id for them.
                            if (remindersUri == null) {
                                map.putString("message", REMINDER_SAVE_FAILURE);
                                promise.resolve(map);
                                return;
                            }
                        }
                        map.putString("message", REMINDER_SAVE_SUCCESS);
                        // The id is returned as a string, which is the form cancelEventById and
                        // updateEvent's "calendarEventId" expect.
                        map.putString("calendarEventId", "" + Long.parseLong(eventUri.getLastPathSegment())); //得到所创建的日历事件的ID，以便编辑或者删除
                        promise.resolve(map);
                    }
                }
            } else {
                // This uses the same text as the catch below, so JavaScript cannot tell a pending
                // permission request from a runtime error.
                promise.reject("请打开日历权限");
            }
        } catch (Exception ex) {
            promise.reject("请打开日历权限");
        }
    }

    @ReactMethod
    public void cancelEventById(@NonNull String id, Promise promise) {
        try {
            if (!requestPermissionIfNeed()) {
                WritableMap map = new WritableNativeMap();
                Uri deleteUri = null;
                // Long.parseLong throws on a non-numeric id, and the catch turns that into a
                // rejection.
                deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(id));
                // Unlike saveEvent, this path goes through the current activity's resolver, so it
                // needs an activity in the foreground.
                int row = this.getCurrentActivity().getContentResolver().delete(deleteUri, null, null);
                // delete returns the number of rows removed, so an id that matches nothing yields
                // 0 and is reported as failure.
                if (row <= 0) {
                    map.putString("message", REMINDER_CANCEL_FAILURE);
                    promise.resolve(map);
                } else {
                    map.putString("message", REMINDER_CANCEL_SUCCESS);
                    promise.resolve(map);
                }
            } else {
                promise.reject("请打开日历权限");
            }
        } catch (Exception ex) {
            promise.reject("请打开日历权限");
        }
    }

    @ReactMethod
    public void updateEvent(@NonNull final ReadableMap eventInfo, Promise promise) {
        try {
            if (!requestPermissionIfNeed()) {
                //步骤1：更新event
                Double startTime = eventInfo.getDouble("startTime");
                Double endTime = eventInfo.getDouble("endTime");
                String title = eventInfo.getString("title");
                String location = eventInfo.getString("location");
                String notes = eventInfo.getString("notes");
                boolean isAllDay = eventInfo.getBoolean("isAllDay");
                ReadableArray alarms = eventInfo.getArray("alarms");
                // This must be the id string that saveEvent returned, and it is parsed as a long
                // three times below.
                String calendarEventId = eventInfo.getString("calendarEventId");
                WritableMap map = new WritableNativeMap();
                // No calendar id or time zone is written, so the event keeps its original calendar
                // and zone.
                ContentValues eventValues = new ContentValues();
                eventValues.put(CalendarContract.Events.TITLE, title);
                eventValues.put(CalendarContract.Events.EVENT_LOCATION, location);
                eventValues.put(CalendarContract.Events.DESCRIPTION, notes);
                eventValues.put(CalendarContract.Events.DTSTART, startTime.longValue());
                eventValues.put(CalendarContract.Events.DTEND, endTime.longValue());
                // ALL_DAY is written both ways so that an all-day event can be turned back into a
                // timed one.
                if (isAllDay == true) {
                    eventValues.put(CalendarContract.Events.ALL_DAY, 1);
                } else {
                    eventValues.put(CalendarContract.Events.ALL_DAY, 0);
                }
                Uri updateUri = null;
                updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(calendarEventId));
                int rows = this.getCurrentActivity().getContentResolver().update(updateUri, eventValues, null, null);
                //步骤2：updateReminder 先删除，然后add
                int row = this.getCurrentActivity().getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + "=" + Long.parseLong(calendarEventId), null);
                // update returns the number of rows changed: 0 means no such event.
                if (row < 0 || rows <= 0) {
                    // The reminder delete has already run when rows is 0, so any reminders
                    // matching that id are gone before this failure is reported.
                    map.putString("message", REMINDER_UPDATE_FAILURE);
                    promise.resolve(map);
                    return;
                }
                // Reminders are rebuilt with the same millisecond-to-minute truncation as
                // saveEvent. An empty alarms array leaves the event with no reminders.
                for (int i = 0; i < alarms.size(); i++) {
                    ContentValues remindValues = new ContentValues();
                    remindValues.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(calendarEventId));
                    remindValues.put(CalendarContract.Reminders.MINUTES, (Math.abs(alarms.getInt(i)) / (1000 * 60)));
                    remindValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);//设置提醒方式为通知警报
                    Uri newReminderUrl = this.getCurrentActivity().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, remindValues);
                    // Reminders inserted on earlier iterations remain in place when a later insert
                    // fails.
                    if (newReminderUrl == null) {
                        map.putString("message", REMINDER_UPDATE_FAILURE);
                        promise.resolve(map);
                        return;
                    } else {
                        if (rows < 0) {
                            map.putString("message", REMINDER_UPDATE_FAILURE);
                            promise.resolve(map);
                            return;
                        }
                    }
                }
                // The incoming id is echoed back because an update keeps the event's id.
                map.putString("calendarEventId", calendarEventId);
                map.putString("message", REMINDER_UPDATE_SUCCESS);
                promise.resolve(map);
            } else {
                promise.reject("请重新尝试");
            }
        } catch (Exception ex) {
            promise.reject("请重新尝试");
        }
    }

    @ReactMethod
    public void findEvents(@NonNull final ReadableMap findOptions, Promise promise) {
        try {
            if (!requestPermissionIfNeed()) {
                // Both bounds are epoch milliseconds taken from the "startTime" and "endTime"
                // keys.
                Double startDate = findOptions.getDouble("startTime");
                Double endDate = findOptions.getDouble("endTime");
                Cursor cursor;

                WritableArray events = new WritableNativeArray();

                // Specify the date range you want to search for recurring event instances
                Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
                // The Instances URI takes its begin and end as path segments. A recurring event
                // therefore appears once for each occurrence in the range, and those items share a
                // calendarEventId.
                ContentUris.appendId(builder, startDate.longValue());
                ContentUris.appendId(builder, endDate.longValue());

                Context context = this.getCurrentActivity();
                ContentResolver contentResolver = context.getContentResolver();
                // No selection is given, so instances from every calendar on the device are
                // returned, not just this module's calendar.
                cursor = contentResolver.query(builder.build(), null, null, null, null);

                if (cursor == null) {
                    promise.resolve(events);
                } else {
                    while (cursor.moveToNext()) {
                        WritableMap item = new WritableNativeMap();
                        // Every column is read as a string, so JavaScript receives times as digit
                        // strings and isAllDay as "0" or "1".
                        item.putString("title", cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE)));
                        item.putString("location", cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_LOCATION)));
                        item.putString("notes", cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION)));
                        item.putString("startTime", cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DTSTART)));
                        item.putString("endTime", cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DTEND)));
                        item.putString("isAllDay", cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)));
                        item.putString("calendarEventId", cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID)));

                        Context mcontext = this.getCurrentActivity();

                        ContentResolver mcontentResolver = mcontext.getContentResolver();

                        // Reminders are queried once for each instance, so the occurrences of a
                        // recurring event each carry the same alarm list.
                        Cursor cur = mcontentResolver.query(CalendarContract.Reminders.CONTENT_URI,
                                null,
                                CalendarContract.Reminders.EVENT_ID + "="
                                        + Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID))),
                                null,
                                null);
                        if (cur == null) {
                            return;
                        }
                        WritableArray alarms = new WritableNativeArray();
                        while (cur.moveToNext()) {
                            // Minutes are turned back into negative millisecond offsets, e.g. 15
                            // becomes -900000. This matches saveEvent's input only in magnitude,
                            // since that method drops the sign.
                            alarms.pushDouble(
                                    cur.getDouble(
                                            cur.getColumnIndex(CalendarContract.Reminders.MINUTES)
                                    ) * -1 * 1000 * 60
                            );
                        }
                        if (cur != null) {
                            cur.close();
                        }
                        item.putArray("alarms", alarms);

                        events.pushMap(item);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The array is resolved after every instance has been read, and an empty range
                    // yields an empty array.
                    promise.resolve(events);
                }
            } else {
                // A pending permission request and a thrown exception both reject with the same
                // text.
                promise.reject("请给予日历权限以方便事件提醒");
            }
        } catch (Exception ex) {
            promise.reject("请给予日历权限以方便事件提醒");
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
