/*
 * Keeps one SQLiteOpenHelper per process over a single records table. toValues maps a CallRecord
 * to columns for insert and update. Every read goes through query, which turns each row back into
 * a CallRecord by column position and orders by call time. getRecord, getRecords, search and
 * getRecordsByNumber differ only in the WHERE clause they pass.
 */
package com.selrirel.callrecorder.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrirel.callrecorder.model.CallRecord;

import java.util.ArrayList;
import java.util.List;

/** The recorded calls, kept in SQLite; lists come newest first. */
public class CallRecordStore extends SQLiteOpenHelper {
    private static final String TABLE = "records";
    /**
     * Shared by every caller; AppTest resets it by reflection, so the field name matters.
     */
    private static CallRecordStore instance;

    private CallRecordStore(Context context) {
        super(context, "call_records.db", null, 1);
    }

    public static synchronized CallRecordStore getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the helper outlives any activity that first
            // asked for it.
            instance = new CallRecordStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order must match the indexes read back in query: id 0, number 1, name 2, type 3,
        // time 4, duration 5, path 6, note 7, favorite 8.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
            + " name TEXT, type INTEGER, time INTEGER, duration INTEGER, path TEXT, note TEXT,"
            + " favorite INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private ContentValues toValues(CallRecord record) {
        // The id is left out, so insert gets a new autoincrement id and update never changes the
        // key; favorite is stored as 1 or 0.
        ContentValues values = new ContentValues();
        values.put("number", record.getPhoneNumber());
        values.put("name", record.getContactName());
        values.put("type", record.getCallType());
        values.put("time", record.getCallTime());
        values.put("duration", record.getDuration());
        values.put("path", record.getFilePath());
        values.put("note", record.getNote());
        values.put("favorite", record.isFavorite() ? 1 : 0);
        return values;
    }

    public long addRecord(CallRecord record) {
        // Returns the new row id, or -1 if the insert fails.
        return getWritableDatabase().insert(TABLE, null, toValues(record));
    }

    public void updateRecord(CallRecord record) {
        // Overwrites every stored column of the row whose id matches the record's; no row changes
        // if that id is absent.
        getWritableDatabase().update(TABLE, toValues(record), "id = ?", new String[]{String.valueOf(record.getId())});
    }

    public void deleteRecord(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public CallRecord getRecord(int id) {
        List<CallRecord> records = query("id = ?", String.valueOf(id));
        return records.isEmpty() ? null : records.get(0);
    }

    /** filter is one of "filter_all_calls", "filter_incoming_call", "filter_outgoing_call", "filter_favorite_call". */
    public List<CallRecord> getRecords(String filter) {
        // Type 1 holds incoming calls and type 2 outgoing ones; any other filter, including
        // "filter_all_calls", falls to the default and lists all records.
        switch (filter) {
            case "filter_incoming_call":
                return query("type = 1");
            case "filter_outgoing_call":
                return query("type = 2");
            case "filter_favorite_call":
                return query("favorite = 1");
            default:
                return query(null);
        }
    }

    /** Records whose contact name or number holds the text. */
    public List<CallRecord> search(String text) {
        // SQLite LIKE ignores ASCII case, so "bo" matches "Bob"; the text is bound as an argument
        // rather than spliced into the SQL.
        String pattern = "%" + text + "%";
        return query("name LIKE ? OR number LIKE ?", pattern, pattern);
    }

    public List<CallRecord> getRecordsByNumber(String number) {
        return query("number = ?", number);
    }

    private List<CallRecord> query(String selection, String... args) {
        List<CallRecord> records = new ArrayList<>();
        // Null columns select them all, in table order, which the indexes below rely on.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                records.add(new CallRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getInt(3), cursor.getLong(4), cursor.getLong(5), cursor.getString(6),
                    cursor.getString(7), cursor.getInt(8) == 1));
            }
        } finally {
            // Closed in finally so the cursor is released even if building a record throws.
            cursor.close();
        }
        return records;
    }
}
