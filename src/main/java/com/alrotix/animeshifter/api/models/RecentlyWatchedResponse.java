/*
 * Gson maps the user's watch history into this holder: a success flag, a count and a list of
 * WatchedItem records. Each WatchedItem points to nested AnimeObj and EpisodeObj records. Its
 * getters read those nested records and substitute empty strings, 0 or null when either record is
 * missing. Watch progress arrives as a string and is normalised to a 0 to 100 scale on read.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response model for recently watched anime
 */
public class RecentlyWatchedResponse {

    @SerializedName("success")
    private boolean success;

    /**
     * Taken as sent; it is not checked against the size of data.
     */
    @SerializedName("count")
    private int count;

    @SerializedName("data")
    private List<WatchedItem> data;

    public boolean isSuccess() {
        return success;
    }

    public List<WatchedItem> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    public static class WatchedItem {
        @SerializedName("id")
        private int id;

        @SerializedName("anime_id")
        private int animeId;

        @SerializedName("episode_id")
        private int episodeId;

        @SerializedName("watch_progress")
        private String watchProgress;

        @SerializedName("last_watched")
        private String lastWatched;

        @SerializedName("anime")
        private AnimeObj anime;

        @SerializedName("episode")
        private EpisodeObj episode;

        public int getId() { return id; }
        public int getAnimeId() { return animeId; }
        public int getEpisodeId() { return episodeId; }

        public float getProgressPercentage() {
            try {
                // A null string throws from parseFloat and is caught like any other bad value,
                // giving 0. Examples: "0.45" gives 45.0, "45" gives 45.0, and "1" gives 100.0.
                float raw = Float.parseFloat(watchProgress);
                // Values up to 1.0 are treated as fractions and scaled to 0-100
                return raw <= 1.0f ? raw * 100f : raw;
            } catch (Exception e) {
                return 0f;
            }
        }

        public String getLastWatched() { return lastWatched; }

        public String getAnimeTitle() {
            // Returns an empty string, not null, when the nested anime is absent.
            return (anime != null) ? anime.title : "";
        }

        public String getFullPosterUrl() {
            // A missing anime or poster gives null. An absolute "http" value passes through;
            // otherwise the path is appended to the fixed media host.
            if (anime != null && anime.poster != null) {
                if (anime.poster.startsWith("http")) return anime.poster;
                return "https://media-host.example" + anime.poster;
            }
            return null;
        }

        public String getEpisodeTitle() {
            return (episode != null) ? episode.title : "";
        }

        public int getEpisodeNumber() {
            // 0 when the nested episode is absent, so 0 cannot be told apart from a real episode
            // numbered 0.
            return (episode != null) ? episode.number : 0;
        }
    }

    /**
     * Public fields, read directly by WatchedItem's getters without accessors.
     */
    public static class AnimeObj {
        @SerializedName("id")
        public int id;
        @SerializedName("title")
        public String title;
        @SerializedName("poster")
        public String poster;
        @SerializedName("status")
        public String status;
        @SerializedName("type")
        public String type;
    }

    public static class EpisodeObj {
        @SerializedName("id")
        public int id;
        @SerializedName("title")
        public String title;
        /**
         * Sent by the server as a number, so no title parsing is needed to get it.
         */
        @SerializedName("number")
        public int number;
    }
}
