/*
 * Gson fills this holder from the anime detail reply: one AnimeDetails record with its episode
 * list and nested comment tree, plus a success flag. Besides plain getters, the nested classes
 * turn raw values into display values. Relative image paths become absolute URLs on a fixed media
 * host, view counts become short K or M strings, a number is pulled from an episode title, and
 * integer flags are read as booleans. The nested classes keep no shared state; each works only on
 * its own fields.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response model for anime details with episodes
 */
public class AnimeDetailsResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private AnimeDetails data;

    public boolean isSuccess() {
        return success;
    }

    public AnimeDetails getData() {
        return data;
    }

    /**
     * Anime details with episodes
     */
    public static class AnimeDetails {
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

        @SerializedName("episodes_count")
        private String episodesCount;

        @SerializedName("episode_duration")
        private String episodeDuration;

        @SerializedName("season")
        private String season;

        @SerializedName("story")
        private String story;

        /**
         * Kept as a raw int; no helper here turns it into a boolean.
         */
        @SerializedName("featured")
        private int featured;

        @SerializedName("genres")
        private String genres;

        @SerializedName("total_views")
        private int totalViews;

        /**
         * Null when the reply has no "episodes" key, since Gson only sets fields that are present.
         */
        @SerializedName("episodes")
        private List<EpisodeData> episodes;

        /**
         * Top-level comments; replies nest below each one through CommentData.getReplies.
         */
        @SerializedName("comments")
        private List<CommentData> comments;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPoster() {
            return poster;
        }

        /**
         * A value starting with "http" (which covers "https") is returned as is. Any other
         * non-empty value is appended to the host prefix unchanged, so it needs its own leading
         * slash. A null or empty poster gives null.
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

        public List<EpisodeData> getEpisodes() {
            return episodes;
        }

        public List<CommentData> getComments() {
            return comments;
        }

        public int getTotalViews() {
            return totalViews;
        }

        /**
         * Get formatted total views string
         */
        public String getFormattedViews() {
            // Example: 1234567 gives 1.234567, printed as "1.2M"; 1500 gives "1.5K"; 999 is
            // returned as "999". String.format uses the default locale, so the decimal mark may be
            // a comma.
            if (totalViews >= 1000000) {
                return String.format("%.1fM", totalViews / 1000000.0);
            } else if (totalViews >= 1000) {
                return String.format("%.1fK", totalViews / 1000.0);
            }
            return String.valueOf(totalViews);
        }
    }

    /**
     * Episode data for list display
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

        @SerializedName("thumbnail")
        private String thumbnail;

        @SerializedName("views")
        private int views;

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

        /**
         * Returns the first space-separated token that parses as an int. "Episode 12" gives 12 and
         * "12 - Final" gives 12. A token with attached punctuation, such as "12:", does not parse.
         * A null title, or one with no numeric token, gives 0.
         */
        public int getEpisodeNumber() {
            // Parse episode number from title
            if (title != null) {
                String[] parts = title.split(" ");
                for (String part : parts) {
                    try {
                        // A failed parse is swallowed so the loop moves on to the next token.
                        return Integer.parseInt(part);
                    } catch (NumberFormatException ignored) {}
                }
            }
            return 0;
        }

        /**
         * Same absolute-or-host-prefixed rule as the poster helper; null or empty gives null.
         */
        public String getFullThumbnailUrl() {
            if (thumbnail != null && !thumbnail.isEmpty()) {
                if (thumbnail.startsWith("http")) {
                    return thumbnail;
                }
                return "https://media-host.example" + thumbnail;
            }
            return null;
        }

        /**
         * Unlike the anime-level formatter, this one has no M step, so 2500000 views prints as
         * "2500.0K".
         */
        public String getFormattedViews() {
            if (views >= 1000) {
                return String.format("%.1fK", views / 1000.0);
            }
            return String.valueOf(views);
        }

    }

    /**
     * Comment data for display
     */
    public static class CommentData {
        @SerializedName("id")
        private int id;

        @SerializedName("user_id")
        private int userId;

        @SerializedName("anime_id")
        private int animeId;

        /**
         * Boxed so that a JSON null or a missing key stays null instead of defaulting to 0 like
         * the int fields.
         */
        @SerializedName("parent_id")
        private Integer parentId;

        @SerializedName("comment_text")
        private String commentText;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("user_name")
        private String userName;

        @SerializedName("user_avatar")
        private String userAvatar;

        /**
         * Sent as an integer; isVerified converts it.
         */
        @SerializedName("is_verified")
        private int isVerified;

        @SerializedName("likes_count")
        private int likesCount;

        @SerializedName("is_premium")
        private int isPremium;

        /**
         * Child comments use this same class, so replies can nest to any depth the server sends.
         */
        @SerializedName("replies")
        private List<CommentData> replies;

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public int getAnimeId() {
            return animeId;
        }

        public Integer getParentId() {
            return parentId;
        }

        public String getCommentText() {
            return commentText;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public boolean isVerified() {
            // Only exactly 1 counts as verified; 0 and every other value read as false.
            return isVerified == 1;
        }

        public int getLikesCount() {
            return likesCount;
        }

        public boolean isPremium() {
            // Same rule as isVerified: only 1 means premium.
            return isPremium == 1;
        }

        public List<CommentData> getReplies() {
            return replies;
        }

        /**
         * Same rule as the poster and thumbnail helpers: absolute "http" values pass through,
         * other non-empty paths get the host prefix, and null or empty gives null.
         */
        public String getFullAvatarUrl() {
            if (userAvatar != null && !userAvatar.isEmpty()) {
                if (userAvatar.startsWith("http")) {
                    return userAvatar;
                }
                return "https://media-host.example" + userAvatar;
            }
            return null;
        }
    }
}
