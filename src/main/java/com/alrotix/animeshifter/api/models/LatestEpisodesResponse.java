/*
 * Gson maps a paged feed of recent episodes into this holder. Each EpisodeData record joins an
 * episode's link, thumbnail and views with its anime's title, poster and status. getFullPosterUrl
 * expands the anime poster into an absolute URL. The Pagination block tells a caller whether
 * another page can be requested.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response model for latest episodes with pagination
 */
public class LatestEpisodesResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private List<EpisodeData> data;

    @SerializedName("pagination")
    private Pagination pagination;

    public boolean isSuccess() {
        return success;
    }

    public List<EpisodeData> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    /**
     * Episode data with anime info
     */
    public static class EpisodeData {
        @SerializedName("id")
        private int id;

        @SerializedName("anime_id")
        private int animeId;

        @SerializedName("title")
        private String title;

        @SerializedName("link")
        private String link;

        /**
         * Returned raw; only the anime poster has a URL helper in this model.
         */
        @SerializedName("thumbnail")
        private String thumbnail;

        @SerializedName("views")
        private int views;

        @SerializedName("anime_title")
        private String animeTitle;

        @SerializedName("anime_poster")
        private String animePoster;

        @SerializedName("anime_status")
        private String animeStatus;

        public int getId() {
            return id;
        }

        public int getAnimeId() {
            return animeId;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public int getViews() {
            return views;
        }

        public String getAnimeTitle() {
            return animeTitle;
        }

        public String getAnimePoster() {
            return animePoster;
        }

        public String getAnimeStatus() {
            return animeStatus;
        }

        /**
         * A value starting with "http" passes through; any other non-empty path is appended to the
         * fixed media host unchanged; null or empty gives null.
         */
        public String getFullPosterUrl() {
            if (animePoster != null && !animePoster.isEmpty()) {
                if (animePoster.startsWith("http")) {
                    return animePoster;
                }
                return "https://media-host.example" + animePoster;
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

        @SerializedName("hasMore")
        private boolean hasMore;

        public int getPage() {
            return page;
        }

        public int getLimit() {
            return limit;
        }

        /**
         * isHasMore and hasMore both read the same field, so either name gives the same answer.
         */
        public boolean isHasMore() {
            return hasMore;
        }

        public boolean hasMore() {
            return hasMore;
        }
    }
}
