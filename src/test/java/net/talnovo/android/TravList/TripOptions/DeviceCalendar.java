package net.talnovo.android.TravList.TripOptions;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stands in for the device's calendar provider (authority com.android.calendar), which
 * Robolectric has not got: an events table in an in-memory SQLite database, with the columns the
 * app reads and a calendar app writes.
 */
public class DeviceCalendar extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // An in-memory database that lives as long as this provider instance, so each provider set
        // up for a test starts with no events.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored: every calendar path reads the one events table.
        return db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned uri is the request uri with the new row id appended. If the insert fails,
        // that id is -1.
        return ContentUris.withAppendedId(uri, db.insert("events", null, values));
    }

    @Override
    public String getType(Uri uri) {
        // The same directory type is returned for every uri.
        return "vnd.android.cursor.dir/event";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("events", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("events", values, selection, selectionArgs);
    }
}
