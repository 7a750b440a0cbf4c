/*
 * Stand-in for the lapism search view library's com.lapism.searchview.SearchHistoryTable, written from
 * the app's callers (SearchActivity). The search history is kept in an SQLite database; SearchAdapter
 * reads it back as suggestions.
 */
package com.lapism.searchview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryTable {

    private static final String DATABASE_NAME = "searchHistory.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "search_history";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TEXT = "text";
    /**
     * How many of the latest entries are read back.
     */
    private static final String READ_LIMIT = "100";

    private final SQLiteOpenHelper helper;

    public SearchHistoryTable(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_TEXT + " TEXT NOT NULL UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Stores the item's text as the newest entry; a text already stored moves to the top.
     */
    public void addItem(SearchItem item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEXT, item.getText().toString());
        try {
            // The replaced row gets a new id, so id order is recency order
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }

    /**
     * The stored entries, newest first.
     */
    List<SearchItem> getAllItems() {
        List<SearchItem> items = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COLUMN_TEXT},
                null, null, null, null, COLUMN_ID + " DESC", READ_LIMIT);
        try {
            while (cursor.moveToNext()) {
                items.add(new SearchItem(cursor.getString(0)));
            }
        } finally {
            cursor.close();
            helper.close();
        }
        return items;
    }
}
