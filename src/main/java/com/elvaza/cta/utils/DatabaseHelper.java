/*
 * Keeps one SQLiteOpenHelper for the app's application context and builds the database from a
 * bundled asset script the first time it is opened. Callers go through getInstance and rawQuery.
 * rawQuery executes the query immediately and turns SQLite errors into a null cursor.
 */
package com.elvaza.cta.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The local transit database, built on first use from the asset script, one statement a line.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "transit.db";
    private static final String SCRIPT = "transit.sql";
    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        // With version 1 and an empty onUpgrade, the script runs only when the database file does
        // not exist yet.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // A new application context (a restarted process, or a test) gets a new helper.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // Holds the application context, never an activity's, since this static helper
            // outlives any screen.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(SCRIPT), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped. Every other line is passed to execSQL whole, so
                    // each statement must fit on one line.
                    if (line.trim().length() > 0) {
                        db.execSQL(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // Rethrown unchecked so the failure leaves onCreate. Opening the database then fails,
            // and rawQuery turns that into null.
            throw new SQLiteException("cannot read " + SCRIPT);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs the query at once, so that an error in it shows here: null means SQLite threw.
     */
    public Cursor rawQuery(String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, args);
            cursor.getCount();
            return cursor;
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }
}
