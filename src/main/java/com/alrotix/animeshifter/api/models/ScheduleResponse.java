/*
 * Holds the weekly release schedule as Gson reads it from JSON: a success flag plus a data object
 * with one list of airing entries per weekday. Gson fills the private fields by reflection using
 * the @SerializedName keys, and callers only read them through getters. getByDay picks a weekday
 * list from a day-name string, and each entry can build an absolute poster URL from a relative
 * path.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private ScheduleData data;

    public boolean isSuccess() { return success; }
    public ScheduleData getData() { return data; }

    /**
     * Has one field per weekday. A weekday key that is missing from the JSON leaves its list null,
     * not empty, so callers must check each list before iterating.
     */
    public static class ScheduleData {
        @SerializedName("sunday")
        private List<ScheduleAnime> sunday;
        @SerializedName("monday")
        private List<ScheduleAnime> monday;
        @SerializedName("tuesday")
        private List<ScheduleAnime> tuesday;
        @SerializedName("wednesday")
        private List<ScheduleAnime> wednesday;
        @SerializedName("thursday")
        private List<ScheduleAnime> thursday;
        @SerializedName("friday")
        private List<ScheduleAnime> friday;
        @SerializedName("saturday")
        private List<ScheduleAnime> saturday;

        public List<ScheduleAnime> getSunday() { return sunday; }
        public List<ScheduleAnime> getMonday() { return monday; }
        public List<ScheduleAnime> getTuesday() { return tuesday; }
        public List<ScheduleAnime> getWednesday() { return wednesday; }
        public List<ScheduleAnime> getThursday() { return thursday; }
        public List<ScheduleAnime> getFriday() { return friday; }
        public List<ScheduleAnime> getSaturday() { return saturday; }

        /**
         * Lower-cases the input so "Monday" and "MONDAY" both map to the monday list. Any other
         * name falls to default and returns null, which looks the same as a day the JSON left out.
         * A null day throws at toLowerCase.
         */
        public List<ScheduleAnime> getByDay(String day) {
            switch (day.toLowerCase()) {
                case "sunday": return sunday;
                case "monday": return monday;
                case "tuesday": return tuesday;
                case "wednesday": return wednesday;
                case "thursday": return thursday;
                case "friday": return friday;
                case "saturday": return saturday;
                default: return null;
            }
        }
    }

    /**
     * One scheduled title on a given weekday. Its id and animeId are separate JSON keys, so they
     * are not the same number. The time and status are kept as the raw strings from the server.
     */
    public static class ScheduleAnime {
        @SerializedName("id")
        private int id;
        @SerializedName("anime_id")
        private int animeId;
        @SerializedName("day_of_week")
        private String dayOfWeek;
        @SerializedName("release_time")
        private String releaseTime;
        @SerializedName("title")
        private String title;
        @SerializedName("poster")
        private String poster;
        @SerializedName("anime_status")
        private String animeStatus;

        public int getId() { return id; }
        public int getAnimeId() { return animeId; }
        public String getDayOfWeek() { return dayOfWeek; }
        public String getReleaseTime() { return releaseTime; }
        public String getTitle() { return title; }
        public String getPoster() { return poster; }
        public String getAnimeStatus() { return animeStatus; }

        public String getFullPosterUrl() {
            if (poster == null || poster.isEmpty()) return null;
            if (poster.startsWith("http")) return poster;
            return "https://anime-host.example" + poster;
        }
    }
}
