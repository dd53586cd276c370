/*
 * Gson maps the ads settings reply into this holder, which carries a success flag and an AdsData
 * payload with an on/off switch, a click limit, a time window and a direct link. The two numeric
 * settings arrive as strings and are parsed only when read, each with a fixed fallback.
 * getAdIntervalMillis then reads both parsed values and turns them into the spacing between ads.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response model for ads settings
 */
public class AdsSettingsResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private AdsData data;

    public boolean isSuccess() {
        return success;
    }

    public AdsData getData() {
        return data;
    }

    /**
     * Data model for ads settings
     */
    public static class AdsData {
        @SerializedName("ads_click_limit")
        private String adsClickLimit;

        @SerializedName("ads_enabled")
        private boolean adsEnabled;

        @SerializedName("ads_time_window")
        private String adsTimeWindow;

        @SerializedName("direct_link")
        private String directLink;

        /**
         * Any exception from parsing is caught, so a null, empty or non-integer string gives the
         * fallback 1.
         */
        public int getAdsClickLimit() {
            try {
                return Integer.parseInt(adsClickLimit);
            } catch (Exception e) {
                return 1;
            }
        }

        public boolean isAdsEnabled() {
            return adsEnabled;
        }

        /**
         * Same parse-with-fallback as the limit, defaulting to 10; getAdIntervalMillis reads the
         * value as minutes.
         */
        public int getAdsTimeWindow() {
            try {
                return Integer.parseInt(adsTimeWindow);
            } catch (Exception e) {
                return 10;
            }
        }

        public String getDirectLink() {
            return directLink;
        }

        /**
         * Calculate the time interval between ads in milliseconds
         */
        public long getAdIntervalMillis() {
            int windowMinutes = getAdsTimeWindow();
            int limit = getAdsClickLimit();
            // A zero or negative limit is forced to 1 so the division cannot be by zero.
            if (limit <= 0) limit = 1;
            // Example: window 10 and limit 4 give 10 * 60 * 1000 = 600000 ms, divided by 4 is
            // 150000 ms between ads.
            return (windowMinutes * 60 * 1000L) / limit;
        }
    }
}
