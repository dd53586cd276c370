/*
 * Maps the reply that lists a user's saved watch progress. It is a success flag plus a flat array
 * of entries, and each entry already carries the episode title, anime title and poster path. Gson
 * fills the fields through @SerializedName. getFullPosterUrl turns the poster path into a URL that
 * can be loaded.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WatchProgressResponse {

    @SerializedName("success")
    private boolean success;

    /**
     * data is a bare JSON array, not an object. An absent key leaves it null rather than an empty
     * list.
     */
    @SerializedName("data")
    private List<WatchProgressItem> data;

    public boolean isSuccess() { return success; }
    public List<WatchProgressItem> getData() { return data; }

    public static class WatchProgressItem {
        @SerializedName("id")
        private int id;

        @SerializedName("user_id")
        private int userId;

        @SerializedName("anime_id")
        private int animeId;

        @SerializedName("episode_id")
        private int episodeId;

        /**
         * Read as a JSON boolean here, while UserStatsResponse reads the same key as an int.
         */
        @SerializedName("watched")
        private boolean watched;

        @SerializedName("watch_progress")
        private int watchProgress;

        @SerializedName("watch_time")
        private int watchTime;

        @SerializedName("last_watched")
        private String lastWatched;

        @SerializedName("episode_title")
        private String episodeTitle;

        @SerializedName("anime_title")
        private String animeTitle;

        @SerializedName("anime_poster")
        private String animePoster;

        public int getId() { return id; }
        public int getUserId() { return userId; }
        public int getAnimeId() { return animeId; }
        public int getEpisodeId() { return episodeId; }
        public boolean isWatched() { return watched; }
        public int getWatchProgress() { return watchProgress; }
        public int getWatchTime() { return watchTime; }
        public String getLastWatched() { return lastWatched; }
        public String getEpisodeTitle() { return episodeTitle; }
        public String getAnimeTitle() { return animeTitle; }
        public String getAnimePoster() { return animePoster; }

        public String getFullPosterUrl() {
            if (animePoster == null || animePoster.isEmpty()) return null;
            if (animePoster.startsWith("http")) return animePoster;
            return "https://anime-host.example" + animePoster;
        }
    }
}
