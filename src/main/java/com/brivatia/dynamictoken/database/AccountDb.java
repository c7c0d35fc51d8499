/*
 * Keeps accounts in one SQLite table keyed by the insert time text and maps rows to OtpInfo and
 * back. getAllOtpInfo reads every row in the order the query returns them. Insert writes the
 * insert time with the other columns, while update and delete find the row by it, so an account's
 * insert time must not change once it is saved.
 */
package com.brivatia.dynamictoken.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivatia.dynamictoken.bean.OtpInfo;

import java.util.ArrayList;

/**
 * The stored accounts, in SQLite; each row is found by its insert time.
 */
public class AccountDb extends SQLiteOpenHelper {
    private static final String DB_NAME = "accounts.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "accounts";
    private static final String USER = "user";
    private static final String SECRET = "secret";
    private static final String LABEL = "label";
    private static final String TOP = "top";
    private static final String TOP_TIME = "top_time";
    private static final String INSERT_TIME = "insert_time";

    public AccountDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Two accounts with the same insert time cannot both be stored; SQLiteDatabase.insert
        // reports the conflict by returning -1 rather than throwing, and insertOtpInfo does not
        // read that result.
        db.execSQL("CREATE TABLE " + TABLE + " (" + USER + " TEXT NOT NULL, " + SECRET + " TEXT NOT NULL, "
                + LABEL + " TEXT, " + TOP + " INTEGER NOT NULL DEFAULT 0, " + TOP_TIME + " TEXT, "
                + INSERT_TIME + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<OtpInfo> getAllOtpInfo() {
        ArrayList<OtpInfo> list = new ArrayList<>();
        // Try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
        // missing column.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // The constructor stamps the current time, so the stored insert time has to be set
                // afterwards to keep the row's key.
                OtpInfo otpInfo = new OtpInfo(cursor.getString(cursor.getColumnIndexOrThrow(USER)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SECRET)));
                otpInfo.setLabel(cursor.getString(cursor.getColumnIndexOrThrow(LABEL)));
                // Stored as 0 or 1; any nonzero value reads as pinned.
                otpInfo.setTop(cursor.getInt(cursor.getColumnIndexOrThrow(TOP)) != 0);
                otpInfo.setTopTime(cursor.getString(cursor.getColumnIndexOrThrow(TOP_TIME)));
                otpInfo.setInsertTime(cursor.getString(cursor.getColumnIndexOrThrow(INSERT_TIME)));
                list.add(otpInfo);
            }
        }
        return list;
    }

    public void insertOtpInfo(OtpInfo otpInfo) {
        ContentValues values = toValues(otpInfo);
        values.put(INSERT_TIME, otpInfo.getInsertTime());
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void updateOtpInfo(OtpInfo otpInfo) {
        // toValues leaves out the insert time, so an update never changes the key; if no row has
        // this insert time, nothing changes.
        getWritableDatabase().update(TABLE, toValues(otpInfo), INSERT_TIME + " = ?",
                new String[]{otpInfo.getInsertTime()});
    }

    public void deleteOtp(String insertTime) {
        getWritableDatabase().delete(TABLE, INSERT_TIME + " = ?", new String[]{insertTime});
    }

    private static ContentValues toValues(OtpInfo otpInfo) {
        ContentValues values = new ContentValues();
        values.put(USER, otpInfo.getUser());
        values.put(SECRET, otpInfo.getSecret());
        values.put(LABEL, otpInfo.getLabel());
        values.put(TOP, otpInfo.isTop() ? 1 : 0);
        values.put(TOP_TIME, otpInfo.getTopTime());
        return values;
    }
}
