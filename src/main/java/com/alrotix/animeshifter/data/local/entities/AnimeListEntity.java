package com.alrotix.animeshifter.data.local.entities;

/**
 * One anime in one of a user's lists, stored as a row of anime_lists. The short constructor
 * leaves title, poster, status, year and type null.
 */
public class AnimeListEntity {
    public int userId;
    public int animeId;
    public String listType;
    public String title;
    public String poster;
    public String status;
    public String year;
    public String type;

    /**
     * With this constructor the row stores null for title, poster, status, year and type.
     */
    public AnimeListEntity(int userId, int animeId, String listType) {
        this.userId = userId;
        this.animeId = animeId;
        this.listType = listType;
    }

    /**
     * The parameter order matches the column order that getAnimesByList reads.
     */
    public AnimeListEntity(int userId, int animeId, String listType, String title, String poster,
                           String status, String year, String type) {
        this(userId, animeId, listType);
        this.title = title;
        this.poster = poster;
        this.status = status;
        this.year = year;
        this.type = type;
    }
}
