/*
 * Persists the login session in private SharedPreferences: a token, a numeric user id and the full
 * user data stored as Gson JSON. Login state depends on the token alone, and clearSession removes
 * all three.
 */
package com.alrotix.animeshifter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.alrotix.animeshifter.api.models.UserDataResponse;

public class TokenManager {
    private static final String PREF_NAME = "auth_prefs";
    private static final String KEY_TOKEN = "jwt_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_DATA = "user_data_full";
    
    private SharedPreferences prefs;
    private Gson gson;

    public TokenManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public void saveToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    public void saveUserId(int userId) {
        prefs.edit().putInt(KEY_USER_ID, userId).apply();
    }

    public int getUserId() {
        // Returns 0 when no id has been saved.
        return prefs.getInt(KEY_USER_ID, 0);
    }

    public void saveUserData(UserDataResponse.UserData userData) {
        String json = gson.toJson(userData);
        prefs.edit().putString(KEY_USER_DATA, json).apply();
        // Also extract and save the ID for quick access
        if (userData != null && userData.getUser() != null && userData.getUser().getId() > 0) {
            // Only a positive id is copied, so data with id 0 or no user leaves the previously
            // saved id in place.
            saveUserId(userData.getUser().getId());
        }
    }

    public UserDataResponse.UserData getUserData() {
        String json = prefs.getString(KEY_USER_DATA, null);
        if (json == null) return null;
        // Each call parses the stored JSON again and returns a new object.
        return gson.fromJson(json, UserDataResponse.UserData.class);
    }

    public UserDataResponse.UserInfo getUser() {
        UserDataResponse.UserData data = getUserData();
        return data != null ? data.getUser() : null;
    }

    public void clearSession() {
        // Removes every key in this preferences file, including the token, id and user data.
        prefs.edit().clear().apply();
    }

    public boolean isLoggedIn() {
        // True whenever a token is stored, even if no user data was saved.
        return getToken() != null;
    }
}
