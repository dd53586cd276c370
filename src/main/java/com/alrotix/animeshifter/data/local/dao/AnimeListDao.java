package com.alrotix.animeshifter.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrotix.animeshifter.data.local.AppDatabase;
import com.alrotix.animeshifter.data.local.entities.AnimeListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the anime_lists table; every query is limited to one user.
 */
public class AnimeListDao {
    private final SQLiteOpenHelper helper;

    public AnimeListDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Deletes every row of this user, in all list types; other users' rows stay.
     */
    public void clearUserLists(int userId) {
        // The id is bound as a string argument, as query() takes them. A user with no rows deletes
        // nothing.
        helper.getWritableDatabase().delete(AppDatabase.TABLE_ANIME_LISTS, "user_id = ?",
                new String[]{String.valueOf(userId)});
    }

    /**
     * Inserts the rows in list order, in one transaction.
     */
    public void insertList(List<AnimeListEntity> entities) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All rows go into one commit. An empty list commits nothing.
        db.beginTransaction();
        try {
            for (AnimeListEntity entity : entities) {
                ContentValues values = new ContentValues();
                values.put("user_id", entity.userId);
                values.put("anime_id", entity.animeId);
                values.put("list_type", entity.listType);
                values.put("title", entity.title);
                values.put("poster", entity.poster);
                values.put("status", entity.status);
                values.put("year", entity.year);
                values.put("type", entity.type);
                // insert() reports a failed row by returning -1 instead of throwing, so the other
                // rows are still committed.
                db.insert(AppDatabase.TABLE_ANIME_LISTS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the user's rows of one list type in the order they were stored; never null.
     */
    public List<AnimeListEntity> getAnimesByList(int userId, String listType) {
        List<AnimeListEntity> result = new ArrayList<>();
        // This column order must match the constructor's parameter order used in the loop below;
        // change both together.
        try (Cursor cursor = helper.getReadableDatabase().query(AppDatabase.TABLE_ANIME_LISTS,
                new String[]{"user_id", "anime_id", "list_type", "title", "poster", "status", "year", "type"},
                "user_id = ? AND list_type = ?", new String[]{String.valueOf(userId), listType},
                null, null, "row_id")) {
            while (cursor.moveToNext()) {
                result.add(new AnimeListEntity(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7)));
            }
        }
        return result;
    }
}
