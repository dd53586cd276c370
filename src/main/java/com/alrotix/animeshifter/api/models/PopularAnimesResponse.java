/*
 * Gson maps the popular anime reply into this holder: a success flag and a list of PopularAnime
 * records. Each record carries daily view, unique viewer and average view counts plus a
 * trending-today flag, all as sent. The record adds two display helpers: one for the poster URL
 * and one that shortens the daily view count.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response model for popular/trending animes
 */
public class PopularAnimesResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private List<PopularAnime> data;

    public boolean isSuccess() {
        return success;
    }

    public List<PopularAnime> getData() {
        return data;
    }

    /**
     * Popular anime data model
     */
    public static class PopularAnime {
        @SerializedName("id")
        private int id;

        @SerializedName("title")
        private String title;

        @SerializedName("poster")
        private String poster;

        @SerializedName("status")
        private String status;

        @SerializedName("year")
        private String year;

        @SerializedName("type")
        private String type;

        @SerializedName("episodes_count")
        private String episodesCount;

        /**
         * The count that getFormattedViews displays.
         */
        @SerializedName("daily_views")
        private int dailyViews;

        @SerializedName("unique_viewers")
        private int uniqueViewers;

        @SerializedName("avg_views")
        private int avgViews;

        /**
         * Mapped straight to a boolean, unlike the 0/1 integer flags in the comment model.
         */
        @SerializedName("is_trending_today")
        private boolean isTrendingToday;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPoster() {
            return poster;
        }

        public String getStatus() {
            return status;
        }

        public String getYear() {
            return year;
        }

        public String getType() {
            return type;
        }

        public String getEpisodesCount() {
            return episodesCount;
        }

        public int getDailyViews() {
            return dailyViews;
        }

        public int getUniqueViewers() {
            return uniqueViewers;
        }

        public int getAvgViews() {
            return avgViews;
        }

        public boolean isTrendingToday() {
            return isTrendingToday;
        }

        /**
         * A value starting with "http" passes through; any other non-empty path is appended to the
         * fixed media host unchanged; null or empty gives null.
         */
        public String getFullPosterUrl() {
            if (poster != null && !poster.isEmpty()) {
                if (poster.startsWith("http")) {
                    return poster;
                }
                return "https://media-host.example" + poster;
            }
            return null;
        }

        /**
         * Get formatted views string
         */
        public String getFormattedViews() {
            // Formats daily views, not a total. Example: 2500000 gives "2.5M", 12345 gives
            // "12.3K", 999 gives "999". String.format follows the default locale for the decimal
            // mark.
            if (dailyViews >= 1000000) {
                return String.format("%.1fM", dailyViews / 1000000.0);
            } else if (dailyViews >= 1000) {
                return String.format("%.1fK", dailyViews / 1000.0);
            }
            return String.valueOf(dailyViews);
        }
    }
}
