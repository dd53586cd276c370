/*
 * Gson maps a paged anime listing into this holder: a success flag, the page's AnimeData records,
 * an overall total and a Pagination block. A caller reads the items from getData and asks
 * Pagination.hasMore whether a further page exists. The paging and counting values are stored as
 * sent and never derived or checked here.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response model for anime list with pagination support
 */
public class AnimesResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private List<AnimeData> data;

    /**
     * Stored separately from the size of data, so it can exceed the number of items on this page.
     */
    @SerializedName("total")
    private int total;

    /**
     * Null if the reply carries no "pagination" object, so callers must check before reading
     * hasMore.
     */
    @SerializedName("pagination")
    private Pagination pagination;

    public boolean isSuccess() {
        return success;
    }

    public List<AnimeData> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public Pagination getPagination() {
        return pagination;
    }

    /**
     * Anime data for display
     */
    public static class AnimeData {
        @SerializedName("id")
        private int id;

        @SerializedName("title")
        private String title;

        @SerializedName("poster")
        private String poster;

        @SerializedName("status")
        private String status;

        @SerializedName("type")
        private String type;

        @SerializedName("year")
        private String year;

        /**
         * Numeric-looking values such as count, duration and year are kept as strings and never
         * parsed here.
         */
        @SerializedName("episodes_count")
        private String episodesCount;

        @SerializedName("episode_duration")
        private String episodeDuration;

        @SerializedName("season")
        private String season;

        @SerializedName("story")
        private String story;

        @SerializedName("featured")
        private int featured;

        @SerializedName("genres")
        private String genres;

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

        public String getType() {
            return type;
        }

        public String getYear() {
            return year;
        }

        public String getEpisodesCount() {
            return episodesCount;
        }

        public String getEpisodeDuration() {
            return episodeDuration;
        }

        public String getSeason() {
            return season;
        }

        public String getStory() {
            return story;
        }

        public int getFeatured() {
            return featured;
        }

        public String getGenres() {
            return genres;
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
    }

    /**
     * Pagination info
     */
    public static class Pagination {
        @SerializedName("page")
        private int page;

        @SerializedName("limit")
        private int limit;

        /**
         * This key is camelCase, unlike the snake_case keys elsewhere in the model, and must match
         * the server exactly.
         */
        @SerializedName("hasMore")
        private boolean hasMore;

        public int getPage() {
            return page;
        }

        public int getLimit() {
            return limit;
        }

        public boolean hasMore() {
            return hasMore;
        }
    }
}
