package com.alrotix.animeshifter.utils;

import android.content.Context;

import com.alrotix.animeshifter.api.models.UserDataResponse;
import com.alrotix.animeshifter.data.local.AppDatabase;
import com.alrotix.animeshifter.data.local.entities.AnimeListEntity;
import com.alrotix.animeshifter.data.local.entities.UserEntity;

import java.util.List;

/**
 * DatabaseHelper - Stores server user data in the local database
 */
public class DatabaseHelper {

    /**
     * Sync the user's info, level, rank and subscription into the local database
     */
    public static void syncUserData(Context context, UserDataResponse.UserData data) {
        // No user means nothing is written; a partial user row is never created.
        if (data == null || data.getUser() == null) return;

        AppDatabase db = AppDatabase.getInstance(context);
        
        // Update User Info & Stats
        UserDataResponse.UserInfo userInfo = data.getUser();
        // Level, rank and subscription fields keep the entity defaults when the server omits xp
        // info or subscription.
        UserEntity user = new UserEntity(
            userInfo.getId(), 
            userInfo.getUsername(),
            userInfo.getFullName(),
            userInfo.getEmail(),
            userInfo.getAvatar()
        );

        if (data.getXp() != null && data.getXp().getInfo() != null) {
            user.level = data.getXp().getInfo().getLevel();
            user.rankName = data.getXp().getInfo().getRankName();
            user.rankNameAr = data.getXp().getInfo().getRankNameAr();
        }

        if (data.getSubscription() != null) {
            user.hasActiveSubscription = data.getSubscription().isHasActiveSubscription();
        }

        // Assumes the caller is off the main thread, since the DAO call runs synchronously here.
        db.userDao().insertUser(user);
    }

    /**
     * A null source adds nothing. Each item becomes one row tagged with the given list type.
     */
    private static void addToList(List<AnimeListEntity> target, int userId, List<UserDataResponse.ListItem> source, String listType) {
        if (source != null) {
            for (UserDataResponse.ListItem item : source) {
                target.add(new AnimeListEntity(userId, item.getAnimeId(), listType));
            }
        }
    }
}
