/*
 * Carries the body that reports one episode's viewing progress, and Gson writes it out under
 * snake_case keys. All five values are set once in the constructor, and there are no getters or
 * setters. watchProgress is sent as a double, and watched is sent as a JSON boolean.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

public class WatchProgressRequest {

    @SerializedName("episode_id")
    private int episodeId;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("watch_progress")
    private double watchProgress;

    @SerializedName("watch_time")
    private int watchTime;

    @SerializedName("watched")
    private boolean watched;

    /**
     * No checks are made. Any progress or time value, including negative ones, is stored and sent
     * as given.
     */
    public WatchProgressRequest(int episodeId, int userId, double watchProgress, int watchTime, boolean watched) {
        this.episodeId = episodeId;
        this.userId = userId;
        this.watchProgress = watchProgress;
        this.watchTime = watchTime;
        this.watched = watched;
    }
}
