/*
 * Maps the profile reply for one user into nested Gson models. The data object groups the user's
 * identity, subscription summary, XP level, watch totals, seven named anime lists, recently
 * watched episodes and an activity feed. Each group is its own static nested class and is filled
 * by reflection from the @SerializedName keys. Helpers on UserInfo and ActivityItem smooth over
 * missing or relative values so that views can bind them directly.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDataResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private UserData data;

    public boolean isSuccess() { return success; }
    public UserData getData() { return data; }

    /**
     * Each section can be null on its own if the server leaves out its key. Callers must check
     * getUser(), getXp().getInfo() and similar chains step by step.
     */
    public static class UserData {
        @SerializedName("user")
        private UserInfo user;

        @SerializedName("subscription")
        private SubscriptionInfo subscription;

        @SerializedName("xp")
        private XpInfo xp;

        @SerializedName("stats")
        private StatsInfo stats;

        @SerializedName("lists")
        private ListInfo lists;

        @SerializedName("recent_watched")
        private List<RecentWatchedItem> recentWatched;

        @SerializedName("activities")
        private List<ActivityItem> activities;

        public UserInfo getUser() { return user; }
        public SubscriptionInfo getSubscription() { return subscription; }
        public XpInfo getXp() { return xp; }
        public StatsInfo getStats() { return stats; }
        public ListInfo getLists() { return lists; }
        public List<RecentWatchedItem> getRecentWatched() { return recentWatched; }
        public List<ActivityItem> getActivities() { return activities; }
    }

    /**
     * The keys use snake_case, such as full_name and join_date. The UserInfo in UserStatsResponse
     * uses camelCase keys for the same ideas, so the two classes cannot be swapped.
     */
    public static class UserInfo {
        @SerializedName("id")
        private int id;

        @SerializedName("username")
        private String username;

        @SerializedName("full_name")
        private String fullName;

        @SerializedName("email")
        private String email;

        @SerializedName("avatar")
        private String avatar;

        @SerializedName("join_date")
        private String joinDate;

        public int getId() { return id; }
        public String getUsername() { return username; }
        public String getFullName() { return fullName; }
        public String getEmail() { return email; }
        public String getAvatar() { return avatar; }
        public String getJoinDate() { return joinDate; }

        public String getFullAvatarUrl() {
            if (avatar != null && !avatar.startsWith("http"))
                return "https://anime-host.example" + avatar;
            return avatar;
        }
    }

    /**
     * Both counts are primitive ints, so absent keys read as 0.
     */
    public static class StatsInfo {
        @SerializedName("episodes_watched")
        private int episodesWatched;

        @SerializedName("minutes_watched")
        private int minutesWatched;

        public int getEpisodesWatched() { return episodesWatched; }
        public int getMinutesWatched() { return minutesWatched; }
    }

    /**
     * Holds the level, the current XP and two rank labels, rankName and rankNameAr, which are read
     * from separate JSON keys.
     */
    public static class LevelInfo {
        @SerializedName("level")
        private int level;

        @SerializedName("current_xp")
        private int currentXp;

        @SerializedName("rank_name")
        private String rankName;

        @SerializedName("rank_name_ar")
        private String rankNameAr;

        public int getCurrentXp() { return currentXp; }
        public int getLevel() { return level; }
        public String getRankName() { return rankName; }
        public String getRankNameAr() { return rankNameAr; }
    }

    /**
     * Wraps the level data under an "info" key, so the level is reached as
     * getXp().getInfo().getLevel().
     */
    public static class XpInfo {
        @SerializedName("info")
        private LevelInfo info;

        public LevelInfo getInfo() { return info; }
    }

    /**
     * Reads only the active flag and the feature flags. It does not read the full subscription
     * record that SubscriptionResponse carries.
     */
    public static class SubscriptionInfo {
        @SerializedName("hasActiveSubscription")
        private boolean hasActiveSubscription;

        @SerializedName("features")
        private SubscriptionFeatures features;

        public boolean isHasActiveSubscription() { return hasActiveSubscription; }
        public SubscriptionFeatures getFeatures() { return features; }
    }

    public static class SubscriptionFeatures {
        @SerializedName("adFree")
        private boolean adFree;

        @SerializedName("isVerified")
        private boolean isVerified;

        public boolean isVerified() { return isVerified; }
    }

    /**
     * Holds seven lists, one per JSON key. A key that is absent leaves that list null rather than
     * empty.
     */
    public static class ListInfo {
        @SerializedName("watching")
        private List<ListItem> watching;

        @SerializedName("completed")
        private List<ListItem> completed;

        @SerializedName("on_hold")
        private List<ListItem> onHold;

        @SerializedName("dropped")
        private List<ListItem> dropped;

        @SerializedName("want_to_watch")
        private List<ListItem> wantToWatch;

        @SerializedName("like")
        private List<ListItem> like;

        @SerializedName("dislike")
        private List<ListItem> dislike;

        public List<ListItem> getWatching() { return watching; }
        public List<ListItem> getCompleted() { return completed; }
        public List<ListItem> getOnHold() { return onHold; }
        public List<ListItem> getDropped() { return dropped; }
        public List<ListItem> getWantToWatch() { return wantToWatch; }
        public List<ListItem> getLike() { return like; }
        public List<ListItem> getDislike() { return dislike; }
    }

    /**
     * year is mapped as a String, so a numeric JSON year is read as text. Sorting by year
     * therefore compares text, not numbers.
     */
    public static class ListItem {
        @SerializedName("id")
        private int id;

        @SerializedName("anime_id")
        private int animeId;

        @SerializedName("title")
        private String title;

        @SerializedName("poster")
        private String poster;

        @SerializedName("status")
        private String status;

        @SerializedName("list_type")
        private String listType;

        @SerializedName("year")
        private String year;

        @SerializedName("type")
        private String type;

        public int getId() { return id; }
        public int getAnimeId() { return animeId; }
        public String getTitle() { return title; }
        public String getPoster() { return poster; }
        public String getStatus() { return status; }
        public String getListType() { return listType; }
        public String getYear() { return year; }
        public String getType() { return type; }
    }

    /**
     * Only watchProgress has a getter. episode and anime are private here, so callers cannot reach
     * the nested titles through this class. watchProgress is a double here, while
     * WatchProgressItem in UserStatsResponse reads the same key as an int.
     */
    public static class RecentWatchedItem {
        @SerializedName("anime_id")
        private int animeId;

        @SerializedName("episode_id")
        private int episodeId;

        @SerializedName("watch_progress")
        private double watchProgress;

        @SerializedName("episode")
        private EpisodeTiny episode;

        @SerializedName("anime")
        private AnimeTiny anime;

        public double getWatchProgress() { return watchProgress; }
    }

    /**
     * Public fields with no getters. Gson fills them by reflection like the private ones.
     */
    public static class EpisodeTiny {
        @SerializedName("title")
        public String title;
    }

    /**
     * Shared by RecentWatchedItem and ActivityItem. ActivityItem reads title and poster straight
     * from these public fields.
     */
    public static class AnimeTiny {
        @SerializedName("title")
        public String title;
        @SerializedName("poster")
        public String poster;
    }

    public static class ActivityItem {
        @SerializedName("id")
        private int id;

        @SerializedName("activity_type")
        private String activityType;

        @SerializedName("anime_id")
        private int animeId;

        @SerializedName("episode_id")
        private int episodeId;

        @SerializedName("details")
        private String details;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("anime")
        private AnimeTiny anime;

        public int getId() { return id; }
        public String getActivityType() { return activityType; }
        public int getAnimeId() { return animeId; }
        public int getEpisodeId() { return episodeId; }
        public String getDetails() { return details; }
        public String getCreatedAt() { return createdAt; }
        public AnimeTiny getAnime() { return anime; }

        /**
         * Falls back to "" so that text views never receive null.
         */
        public String getAnimeTitle() {
            return anime != null ? anime.title : "";
        }

        /**
         * Unlike the title helper, this returns null when anime is missing, so image loaders must
         * handle null.
         */
        public String getAnimePoster() {
            return anime != null ? anime.poster : null;
        }
    }
}
