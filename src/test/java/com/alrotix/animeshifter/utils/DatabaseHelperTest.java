/*
 * Checks that DatabaseHelper.syncUserData updates the signed-in user's row in the users table
 * instead of adding one per sync. The test syncs an older copy of the stored user data, then the
 * data itself, and after each reads the table back through rows, which joins each row's columns
 * with spaces and puts nothing between rows, so a second row would lengthen the string.
 */
package com.alrotix.animeshifter.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.alrotix.animeshifter.AppTestSupport;
import com.alrotix.animeshifter.api.models.UserDataResponse;
import com.alrotix.animeshifter.data.local.AppDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

public class DatabaseHelperTest extends AppTestSupport {

    @Test
    public void syncUserDataKeepsOneRowPerUser() throws Exception {
        signIn();
        // The server's user data, as the sign-in stored it, and an older state of it.
        UserDataResponse.UserData data = new TokenManager(app()).getUserData();
        Gson gson = new Gson();
        JsonObject older = gson.toJsonTree(data).getAsJsonObject();
        older.getAsJsonObject("xp").getAsJsonObject("info").addProperty("level", 2);
        // Older state: level 2 and an active subscription, the rest as stored.
        older.getAsJsonObject("subscription").addProperty("hasActiveSubscription", true);

        DatabaseHelper.syncUserData(app(), gson.fromJson(older, UserDataResponse.UserData.class));
        // The boolean column reads back as 1 or 0 through getString.
        assertEquals("1 sami 2 Otaku أوتاكو 1", rows());
        DatabaseHelper.syncUserData(app(), data);
        // Level 7 and no subscription replace the older values in the same single row.
        assertEquals("1 sami 7 Otaku أوتاكو 0", rows());
    }

    private static String rows() {
        StringBuilder out = new StringBuilder();
        try (Cursor c = AppDatabase.getInstance(app()).getReadableDatabase().rawQuery("SELECT id, username,"
                + " level, rank_name, rank_name_ar, has_active_subscription FROM users", null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : " ").append(c.getString(i));
            }
        }
        return out.toString();
    }
}
