package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the user profile reply. Nothing in the app reads it beyond the success flag.
 */
public class UserProfileResponse {

    /**
     * A missing field leaves this false, Gson's default.
     */
    @SerializedName("success")
    private boolean success;

    public boolean isSuccess() { return success; }
}
