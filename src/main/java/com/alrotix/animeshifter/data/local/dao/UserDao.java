package com.alrotix.animeshifter.data.local.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrotix.animeshifter.data.local.AppDatabase;
import com.alrotix.animeshifter.data.local.entities.UserEntity;

/**
 * Writes to the users table.
 */
public class UserDao {
    private final SQLiteOpenHelper helper;

    public UserDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * A row with the same id is replaced, so each user has one row however often it is synced.
     */
    public void insertUser(UserEntity user) {
        ContentValues values = new ContentValues();
        values.put("id", user.id);
        values.put("username", user.username);
        values.put("full_name", user.fullName);
        values.put("email", user.email);
        values.put("avatar", user.avatar);
        values.put("level", user.level);
        values.put("rank_name", user.rankName);
        values.put("rank_name_ar", user.rankNameAr);
        // Stored as 1 or 0, matching the column's default of 0.
        values.put("has_active_subscription", user.hasActiveSubscription ? 1 : 0);
        // CONFLICT_REPLACE deletes the old row and inserts this one, so a null field here
        // overwrites a stored value.
        helper.getWritableDatabase().insertWithOnConflict(AppDatabase.TABLE_USERS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
