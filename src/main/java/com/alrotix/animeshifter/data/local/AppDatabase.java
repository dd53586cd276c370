package com.alrotix.animeshifter.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrotix.animeshifter.data.local.dao.AnimeListDao;
import com.alrotix.animeshifter.data.local.dao.UserDao;

/**
 * The app's local SQLite database: one users table and one anime_lists table, one column per
 * entity field. Queries run synchronously on the calling thread.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "anime_shifter.db";
    /**
     * Raising this calls onUpgrade, which changes nothing, so existing tables keep their old
     * columns.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_USERS = "users";
    public static final String TABLE_ANIME_LISTS = "anime_lists";

    /**
     * Tests clear this by reflection under the name "instance", so a rename breaks them.
     */
    private static AppDatabase instance;

    /**
     * Both DAOs share this helper and therefore its one open database.
     */
    private final UserDao userDao = new UserDao(this);
    private final AnimeListDao animeListDao = new AnimeListDao(this);

    private AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The application context is kept, so the instance outlives the screen that first asked.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public UserDao userDao() {
        return userDao;
    }

    public AnimeListDao animeListDao() {
        return animeListDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // users.id is not generated. It comes from the entity, and UserDao's CONFLICT_REPLACE
        // relies on that.
        db.execSQL("CREATE TABLE " + TABLE_USERS + " ("
                + "id INTEGER PRIMARY KEY, "
                + "username TEXT, "
                + "full_name TEXT, "
                + "email TEXT, "
                + "avatar TEXT, "
                + "level INTEGER NOT NULL DEFAULT 0, "
                + "rank_name TEXT, "
                + "rank_name_ar TEXT, "
                + "has_active_subscription INTEGER NOT NULL DEFAULT 0)");
        // row_id keeps the insertion order, which getAnimesByList returns.
        db.execSQL("CREATE TABLE " + TABLE_ANIME_LISTS + " ("
                + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id INTEGER NOT NULL, "
                + "anime_id INTEGER NOT NULL, "
                + "list_type TEXT, "
                + "title TEXT, "
                + "poster TEXT, "
                + "status TEXT, "
                + "year TEXT, "
                + "type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
