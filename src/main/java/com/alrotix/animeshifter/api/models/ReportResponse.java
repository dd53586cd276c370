package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the report submission reply.
 */
public class ReportResponse {

    /**
     * If the field is absent, Gson leaves this false.
     */
    @SerializedName("success")
    private boolean success;

    public boolean isSuccess() { return success; }
}
