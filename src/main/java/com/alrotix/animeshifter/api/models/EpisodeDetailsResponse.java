/*
 * Gson maps a single episode reply into this holder. It carries a success flag and one
 * EpisodeDetails record that joins the episode's own fields with copies of its anime's title,
 * poster, status, year, type and story. Two Server lists hold streaming and download sources. Only
 * the anime poster gets a URL helper; the episode link and thumbnail are returned exactly as
 * received.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response model for episode details
 */
public class EpisodeDetailsResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private EpisodeDetails data;

    public boolean isSuccess() {
        return success;
    }

    public EpisodeDetails getData() {
        return data;
    }

    /**
     * Episode details with anime info
     */
    public static class EpisodeDetails {
        @SerializedName("id")
        private int id;

        @SerializedName("anime_id")
        private int animeId;

        @SerializedName("title")
        private String title;

        /**
         * Returned unchanged; no host prefix is applied to it.
         */
        @SerializedName("link")
        private String link;

        /**
         * Unlike the anime poster, no helper expands this value, so callers get the raw path.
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

        @SerializedName("anime_year")
        private String animeYear;

        @SerializedName("anime_type")
        private String animeType;

        @SerializedName("anime_story")
        private String animeStory;

        /**
         * Streaming sources and download sources arrive as two separate lists of the same Server
         * type. Either is null when its key is missing.
         */
        @SerializedName("servers")
        private List<Server> servers;

        @SerializedName("download_servers")
        private List<Server> downloadServers;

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

        /**
         * Expands the anime poster, not the episode thumbnail. A value starting with "http" passes
         * through, any other non-empty path is appended to the fixed media host, and null or empty
         * gives null.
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

        public String getAnimeStatus() {
            return animeStatus;
        }

        public String getAnimeYear() {
            return animeYear;
        }

        public String getAnimeType() {
            return animeType;
        }

        public String getAnimeStory() {
            return animeStory;
        }

        public List<Server> getServers() {
            return servers;
        }

        public List<Server> getDownloadServers() {
            return downloadServers;
        }
    }

    /**
     * Server information
     */
    public static class Server {
        @SerializedName("name")
        private String name;

        @SerializedName("url")
        private String url;

        /**
         * A string id, separate from the display name and the URL.
         */
        @SerializedName("server_id")
        private String serverId;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getServerId() {
            return serverId;
        }
    }
}
