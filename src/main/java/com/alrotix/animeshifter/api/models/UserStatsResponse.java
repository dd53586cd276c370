/*
 * Maps the statistics reply for a user profile from JSON through Gson. The data object carries
 * identity and level progress, aggregate counters, and recent activities, comments, ratings and
 * watch progress. It also carries an untyped favorites list. The only logic here is the watch-time
 * formatting in Stats and the 0/1 test in WatchProgressItem. Everything else is plain field
 * access.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserStatsResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private StatsData data;

    public boolean isSuccess() { return success; }
    public StatsData getData() { return data; }

    public static class StatsData {
        @SerializedName("user")
        private UserInfo user;

        @SerializedName("stats")
        private Stats stats;

        @SerializedName("activities")
        private List<Activity> activities;

        /**
         * The element type is Object, so Gson turns each JSON object into a LinkedTreeMap and each
         * number into a Double. Callers must cast or convert the elements themselves.
         */
        @SerializedName("favoriteAnimes")
        private List<Object> favoriteAnimes;

        @SerializedName("recentComments")
        private List<Comment> recentComments;

        @SerializedName("recentRatings")
        private List<Rating> recentRatings;

        @SerializedName("watchProgress")
        private List<WatchProgressItem> watchProgress;

        public UserInfo getUser() { return user; }
        public Stats getStats() { return stats; }
        public List<Activity> getActivities() { return activities; }
        public List<Object> getFavoriteAnimes() { return favoriteAnimes; }
        public List<Comment> getRecentComments() { return recentComments; }
        public List<Rating> getRecentRatings() { return recentRatings; }
        public List<WatchProgressItem> getWatchProgress() { return watchProgress; }
    }

    /**
     * Uses camelCase keys (fullName, currentXP, nextLevelXP), unlike the snake_case UserInfo in
     * UserDataResponse. nextLevelXP lets a view show progress as currentXP out of nextLevelXP.
     */
    public static class UserInfo {
        @SerializedName("id")
        private int id;

        @SerializedName("username")
        private String username;

        @SerializedName("fullName")
        private String fullName;

        @SerializedName("joinDate")
        private String joinDate;

        @SerializedName("level")
        private int level;

        @SerializedName("currentXP")
        private int currentXP;

        @SerializedName("nextLevelXP")
        private int nextLevelXP;

        public int getId() { return id; }
        public String getUsername() { return username; }
        public String getFullName() { return fullName; }
        public String getJoinDate() { return joinDate; }
        public int getLevel() { return level; }
        public int getCurrentXP() { return currentXP; }
        public int getNextLevelXP() { return nextLevelXP; }
    }

    /**
     * All counters are primitives, so absent keys read as 0, and averageRating reads as 0.0.
     */
    public static class Stats {
        @SerializedName("totalAnimeWatched")
        private int totalAnimeWatched;

        @SerializedName("totalEpisodesWatched")
        private int totalEpisodesWatched;

        @SerializedName("totalWatchTime")
        private int totalWatchTime;

        @SerializedName("averageRating")
        private double averageRating;

        @SerializedName("totalRatings")
        private int totalRatings;

        @SerializedName("totalComments")
        private int totalComments;

        @SerializedName("totalCommentLikes")
        private int totalCommentLikes;

        @SerializedName("totalFavorites")
        private int totalFavorites;

        @SerializedName("totalWatchlist")
        private int totalWatchlist;

        public int getTotalAnimeWatched() { return totalAnimeWatched; }
        public int getTotalEpisodesWatched() { return totalEpisodesWatched; }
        public int getTotalWatchTime() { return totalWatchTime; }
        public double getAverageRating() { return averageRating; }
        public int getTotalRatings() { return totalRatings; }
        public int getTotalComments() { return totalComments; }
        public int getTotalCommentLikes() { return totalCommentLikes; }
        public int getTotalFavorites() { return totalFavorites; }
        public int getTotalWatchlist() { return totalWatchlist; }
        /**
         * Treats totalWatchTime as seconds and drops any leftover seconds. For example, 7384 gives
         * hours 2 and then (7384 % 3600) / 60 = 184 / 60 = 3 minutes. That is shown with the
         * Arabic words for hour and minute. Under 3600 only the minutes part is shown, so 59
         * seconds becomes "0" plus the minute word.
         */
        public String getFormattedWatchTime() {
            int hours = totalWatchTime / 3600;
            int minutes = (totalWatchTime % 3600) / 60;
            if (hours > 0) {
                return hours + " ساعة " + minutes + " دقيقة";
            }
            return minutes + " دقيقة";
        }
    }

    /**
     * Activity entries keep details and createdAt as raw strings. This class has no nested anime
     * object, unlike ActivityItem in UserDataResponse.
     */
    public static class Activity {
        @SerializedName("id")
        private int id;

        @SerializedName("user_id")
        private int userId;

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

        public int getId() { return id; }
        public int getUserId() { return userId; }
        public String getActivityType() { return activityType; }
        public int getAnimeId() { return animeId; }
        public int getEpisodeId() { return episodeId; }
        public String getDetails() { return details; }
        public String getCreatedAt() { return createdAt; }
    }

    public static class Comment {
        @SerializedName("id")
        private int id;

        @SerializedName("anime_id")
        private int animeId;

        @SerializedName("comment_text")
        private String commentText;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("episode_id")
        private int episodeId;

        public int getId() { return id; }
        public int getAnimeId() { return animeId; }
        public String getCommentText() { return commentText; }
        public String getCreatedAt() { return createdAt; }
        public int getEpisodeId() { return episodeId; }
    }

    /**
     * rating is read as an int, so the JSON value must be a whole number.
     */
    public static class Rating {
        @SerializedName("anime_id")
        private int animeId;

        @SerializedName("rating")
        private int rating;

        @SerializedName("created_at")
        private String createdAt;

        public int getAnimeId() { return animeId; }
        public int getRating() { return rating; }
        public String getCreatedAt() { return createdAt; }
    }

    /**
     * watched is read as an int flag, not as a JSON boolean. The same key is a boolean in
     * WatchProgressResponse and WatchProgressRequest.
     */
    public static class WatchProgressItem {
        @SerializedName("anime_id")
        private int animeId;

        @SerializedName("episode_id")
        private int episodeId;

        @SerializedName("watched")
        private int watched;

        @SerializedName("watch_progress")
        private int watchProgress;

        @SerializedName("watch_time")
        private int watchTime;

        @SerializedName("last_watched")
        private String lastWatched;

        public int getAnimeId() { return animeId; }
        public int getEpisodeId() { return episodeId; }
        /**
         * True only for exactly 1. A 0, any other number or a missing key (read as 0) means not
         * watched.
         */
        public boolean isWatched() { return watched == 1; }
        public int getWatchProgress() { return watchProgress; }
        public int getWatchTime() { return watchTime; }
        public String getLastWatched() { return lastWatched; }
    }
}
