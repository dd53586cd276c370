/*
 * Plain mutable holder for one episode: an integer id, the anime's name and slug, the episode
 * number and a thumbnail string, set through the constructor and changeable one by one through
 * setters.
 */
package com.alrotix.animeshifter.models;

public class Episode {
    private int id;
    private String animeName;
    private int episodeNumber;
    private String thumbnail;
    private String animeSlug;

    /**
     * Values are stored as given, with no null or range checks, so a null name or a negative
     * episode number is kept unchanged.
     */
    public Episode(int id, String animeName, int episodeNumber, String thumbnail, String animeSlug) {
        this.id = id;
        this.animeName = animeName;
        this.episodeNumber = episodeNumber;
        this.thumbnail = thumbnail;
        this.animeSlug = animeSlug;
    }

    public int getId() {
        return id;
    }

    public String getAnimeName() {
        return animeName;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getAnimeSlug() {
        return animeSlug;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAnimeName(String animeName) {
        this.animeName = animeName;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setAnimeSlug(String animeSlug) {
        this.animeSlug = animeSlug;
    }
}
