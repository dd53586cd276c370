package com.alrotix.animeshifter.data.local.entities;

/**
 * The signed-in user's row in the users table, keyed by id. Level, rank and subscription start at
 * 0, null and false, the same defaults as the table's columns, until the server's data sets them.
 */
public class UserEntity {
    public int id;
    public String username;
    public String fullName;
    public String email;
    public String avatar;

    public int level;
    public String rankName;
    public String rankNameAr;
    public boolean hasActiveSubscription;

    /**
     * Set level, rank and subscription afterwards; insertUser writes every field, including those
     * left at defaults.
     */
    public UserEntity(int id, String username, String fullName, String email, String avatar) {
        this.id = id;
        this.username = username;
        this.fullName = fullName;
        this.email = email;
        this.avatar = avatar;
    }
}
