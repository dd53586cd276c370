/*
 * Maps the JSON reply that describes a user's subscription state, using Gson and @SerializedName
 * keys. A success flag wraps a data object. That object says whether a subscription is active,
 * holds the subscription record and lists the feature flags it unlocks. The features include a
 * nested AI quota. Every nested object may be null when its key is absent, so readers walk the
 * chain with null checks.
 */
package com.alrotix.animeshifter.api.models;

import com.google.gson.annotations.SerializedName;

public class SubscriptionResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private SubscriptionData data;

    public boolean isSuccess() { return success; }
    public SubscriptionData getData() { return data; }

    /**
     * The hasActiveSubscription flag comes straight from the server and is not derived from
     * subscription.status or endDate. The two can be read separately, and subscription may be null
     * even when the flag is present.
     */
    public static class SubscriptionData {
        @SerializedName("hasActiveSubscription")
        private boolean hasActiveSubscription;

        @SerializedName("subscription")
        private Subscription subscription;

        @SerializedName("features")
        private Features features;

        public boolean hasActiveSubscription() { return hasActiveSubscription; }
        public Subscription getSubscription() { return subscription; }
        public Features getFeatures() { return features; }
    }

    /**
     * Dates, status and payment method are kept as the server's raw strings. Nothing here parses
     * or checks them.
     */
    public static class Subscription {
        @SerializedName("id")
        private int id;
        @SerializedName("user_id")
        private int userId;
        @SerializedName("plan_id")
        private int planId;
        @SerializedName("plan_name")
        private String planName;
        @SerializedName("start_date")
        private String startDate;
        @SerializedName("end_date")
        private String endDate;
        @SerializedName("status")
        private String status;
        @SerializedName("payment_method")
        private String paymentMethod;

        public int getId() { return id; }
        public int getUserId() { return userId; }
        public int getPlanId() { return planId; }
        public String getPlanName() { return planName; }
        public String getStartDate() { return startDate; }
        public String getEndDate() { return endDate; }
        public String getStatus() { return status; }
        public String getPaymentMethod() { return paymentMethod; }
    }

    /**
     * Every flag is a primitive boolean, so a key that is absent from the JSON reads as false
     * rather than failing.
     */
    public static class Features {
        @SerializedName("adFree")
        private boolean adFree;
        @SerializedName("priorityComments")
        private boolean priorityComments;
        @SerializedName("isVerified")
        private boolean isVerified;
        @SerializedName("aiUsage")
        private AiUsage aiUsage;

        public boolean isVerified() { return isVerified; }
        public boolean isAdFree() { return adFree; }
        public boolean hasPriorityComments() { return priorityComments; }
        public AiUsage getAiUsage() { return aiUsage; }
    }

    /**
     * canUse is its own JSON value and is not computed from remaining and limit. Missing numbers
     * default to 0, so a reply without aiUsage fields shows a limit of 0 and canUse false.
     */
    public static class AiUsage {
        @SerializedName("remaining")
        private int remaining;
        @SerializedName("limit")
        private int limit;
        @SerializedName("canUse")
        private boolean canUse;

        public boolean canUse() { return canUse; }
        public int getRemaining() { return remaining; }
        public int getLimit() { return limit; }
    }
}
