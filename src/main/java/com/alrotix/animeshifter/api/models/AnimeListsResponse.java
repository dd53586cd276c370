/*
 * Gson maps the user's saved anime lists into this holder: a success flag, the requested list
 * type, and a ListsData container. ListsData keeps one separate list per category. Each
 * AnimeListItem carries its own list type, a poster path that getFullPosterUrl expands to an
 * absolute URL, and creation and update timestamps kept as raw strings.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response model for user anime lists
 */
public class AnimeListsResponse {

    @SerializedName("success")
    private boolean success;

    /**
     * Echo of the type the request asked for. The container may still carry lists for other
     * categories.
     */
    @SerializedName("list_type")
    private String listType;

    @SerializedName("data")
    private ListsData data;

    public boolean isSuccess() {
        return success;
    }

    public ListsData getData() {
        return data;
    }

    public String getListType() {
        return listType;
    }

    /**
     * Lists data container
     */
    public static class ListsData {
        @SerializedName("want_to_watch")
        private List<AnimeListItem> wantToWatch;

        @SerializedName("like")
        private List<AnimeListItem> like;

        @SerializedName("dislike")
        private List<AnimeListItem> dislike;

        @SerializedName("watching")
        private List<AnimeListItem> watching;

        @SerializedName("completed")
        private List<AnimeListItem> completed;

        @SerializedName("dropped")
        private List<AnimeListItem> dropped;

        @SerializedName("on_hold")
        private List<AnimeListItem> onHold;

        public List<AnimeListItem> getWantToWatch() {
            return wantToWatch;
        }

        public List<AnimeListItem> getLike() {
            return like;
        }

        public List<AnimeListItem> getDislike() {
            return dislike;
        }

        public List<AnimeListItem> getWatching() {
            return watching;
        }

        public List<AnimeListItem> getCompleted() {
            return completed;
        }

        public List<AnimeListItem> getDropped() {
            return dropped;
        }

        public List<AnimeListItem> getOnHold() {
            return onHold;
        }
    }

    /**
     * Individual anime list item
     */
    public static class AnimeListItem {
        @SerializedName("anime_id")
        private int animeId;

        /**
         * The category this entry belongs to, repeated on each item so an item can be placed
         * without knowing which list held it.
         */
        @SerializedName("list_type")
        private String listType;

        @SerializedName("title")
        private String title;

        @SerializedName("poster")
        private String poster;

        @SerializedName("status")
        private String status;

        @SerializedName("year")
        private String year;

        /**
         * Both timestamps stay unparsed strings in whatever format the server sends.
         */
        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("updated_at")
        private String updatedAt;

        public int getAnimeId() {
            return animeId;
        }

        public String getListType() {
            return listType;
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

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        /**
         * A value starting with "http" is returned as is; any other non-empty path is appended to
         * the fixed media host unchanged; null or empty gives null.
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
}
