package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the replies that only report success or failure.
 */
public class BasicResponse {

    /**
     * A reply without this field reads as false, Gson's default.
     */
    @SerializedName("success")
    private boolean success;

    public boolean isSuccess() { return success; }
}
