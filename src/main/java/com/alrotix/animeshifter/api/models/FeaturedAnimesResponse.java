/*
 * Gson maps the featured list reply into this holder: a success flag and a list of FeaturedAnime
 * records. Each record links to an anime by animeId, separate from its own id. It carries a badge
 * and priority as sent, and two image sources that getImageUrl reduces to one.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response model for featured animes
 */
public class FeaturedAnimesResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private List<FeaturedAnime> data;

    public boolean isSuccess() {
        return success;
    }

    public List<FeaturedAnime> getData() {
        return data;
    }

    /**
     * Featured anime data model
     */
    public static class FeaturedAnime {
        @SerializedName("id")
        private int id;

        /**
         * The linked anime's id, distinct from id, which identifies this featured entry.
         */
        @SerializedName("anime_id")
        private int animeId;

        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        @SerializedName("custom_image")
        private String customImage;

        @SerializedName("original_poster")
        private String originalPoster;

        @SerializedName("badge")
        private String badge;

        /**
         * Stored as received; no sorting by priority happens here.
         */
        @SerializedName("priority")
        private int priority;

        @SerializedName("status")
        private String status;

        @SerializedName("year")
        private String year;

        @SerializedName("type")
        private String type;

        public int getId() {
            return id;
        }

        public int getAnimeId() {
            return animeId;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCustomImage() {
            return customImage;
        }

        public String getOriginalPoster() {
            return originalPoster;
        }

        public String getBadge() {
            return badge;
        }

        public int getPriority() {
            return priority;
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

        /**
         * Get the best poster URL (custom image > original poster)
         */
        public String getImageUrl() {
            // A non-empty custom image wins. Otherwise the original poster is returned, which may
            // be null or empty. Neither value gets the media host prefix that other models' poster
            // helpers add, so relative paths come back unchanged.
            if (customImage != null && !customImage.isEmpty()) {
                return customImage;
            }
            return originalPoster;
        }
    }
}
