/*
 * The client builds this outgoing body to report a problem with an episode, and Gson writes it out
 * under snake_case keys. The constructor sets all four fields. The class has no getters, so the
 * values are reached only through field-based serialization.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Request model for episode report
 */
public class ReportRequest {
    @SerializedName("episode_id")
    private int episodeId;

    @SerializedName("report_type")
    private String reportType;

    @SerializedName("anime_title")
    private String animeTitle;

    @SerializedName("episode_title")
    private String episodeTitle;

    /**
     * Arguments are stored without checks. Gson's default settings omit null string fields from
     * the output rather than writing nulls.
     */
    public ReportRequest(int episodeId, String reportType, String animeTitle, String episodeTitle) {
        this.episodeId = episodeId;
        this.reportType = reportType;
        this.animeTitle = animeTitle;
        this.episodeTitle = episodeTitle;
    }
}
