/*
 * Decides when a direct-link ad should be shown. The enabled flag and link are read from
 * SharedPreferences at construction, refreshed from the server by initialize(), and saved back
 * after each successful fetch. Ads appear in two ways: on demand through showInterstitial, which
 * enforces a 40-second cooldown and either opens an AdPopupDialog over a live Activity or hands
 * the link to the registered listener; and on a repeating main-thread timer that runs only in
 * PLAYER mode. setPageType, pause and resume start or stop that timer, and one shared instance
 * holds all this state.
 */
package com.alrotix.animeshifter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.AdsSettingsResponse;
import com.alrotix.animeshifter.ui.AdPopupDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdsManager {

    private static final String TAG = "AdsManager";
    private static final String PREFS_NAME = "ads_prefs";
    private static final String KEY_ADS_ENABLED = "ads_enabled";
    private static final String KEY_DIRECT_LINK = "direct_link";
    private static final String KEY_AD_INTERVAL = "ad_interval";
    private static final String KEY_LAST_FETCH = "last_fetch_time";

    private static final long INTERVAL_NORMAL = 60 * 1000; // 1 minute
    private static final long INTERVAL_PLAYER = 3 * 60 * 1000; // 3 minutes
    private static final long INTERSTITIAL_COOLDOWN = 40 * 1000; // 40 seconds

    /**
     * Single shared instance; only the context from the first getInstance call is used, reduced to
     * its application context.
     */
    private static AdsManager instance;
    private Context context;
    private SharedPreferences prefs;
    private Handler handler;
    /**
     * The currently posted timer task, or null when no timer is running.
     */
    private Runnable adRunnable;
    
    // State
    private boolean adsEnabled = false;
    private String directLink = "";
    private PageType currentPageType = PageType.NORMAL;
    private OnAdReadyListener listener;
    /**
     * Epoch milliseconds of the last interstitial attempt; the initial 0 lets the first call pass
     * the cooldown check.
     */
    private long lastInterstitialTime = 0;

    public enum PageType {
        NORMAL, PLAYER
    }

    public interface OnAdReadyListener {
        void onShowAd(String directLink);
    }

    public interface OnAdClosedListener {
        void onAdClosed();
    }

    public interface OnInterstitalAdReadyListener extends OnAdReadyListener {
        void onShowInterstitialAd(String directLink, OnAdClosedListener closedListener);
    }

    private AdsManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.handler = new Handler(Looper.getMainLooper());
        // Cached values are read first so isAdsEnabled and showInterstitial work before, or
        // without, a successful fetch.
        loadCachedSettings();
    }

    /**
     * Synchronized so two threads calling at the same time cannot build two instances; later calls
     * ignore the context argument.
     */
    public static synchronized AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager(context);
        }
        return instance;
    }

    public void setOnAdReadyListener(OnAdReadyListener listener) {
        this.listener = listener;
    }

    /**
     * عرض إعلان فوري عند الضغط
     * ترجع true إذا تم عرض إعلان (ويجب إيقاف العملية حتى يُغلق)
     * ترجع false إذا لم يُعرض (يمكن المتابعة فوراً)
     */
    public boolean showInterstitial(OnAdClosedListener closedListener) {
        // التحقق من فترة التهدئة (40 ثانية)
        if (System.currentTimeMillis() - lastInterstitialTime < INTERSTITIAL_COOLDOWN) {
            // Within the cooldown, the close callback fires at once and synchronously. For
            // example, last ad at 100 s and a call at 130 s gives 30 s < 40 s, so the caller
            // continues immediately.
            if (closedListener != null) closedListener.onAdClosed();
            return false;
        }

        // Without both the enabled flag and a non-empty link, the call falls through to the
        // immediate close callback at the end.
        if (adsEnabled && directLink != null && !directLink.isEmpty()) {
            // The timestamp is taken before the popup is built, so a failed attempt still starts
            // the 40-second cooldown.
            lastInterstitialTime = System.currentTimeMillis();
            
            Activity activity = null;
            // The context tested here is the one the constructor stored, which is its application
            // context.
            if (context instanceof Activity) {
                activity = (Activity) context;
            }

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                final Activity finalActivity = activity;
                // The dialog is built through a post to the main thread, so it appears after this
                // method has already returned true.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        AdPopupDialog adDialog = new AdPopupDialog(finalActivity);
                        // The caller's close callback is chained to the popup's dismissal, so the
                        // caller resumes when the popup goes away.
                        adDialog.setOnDismissListener(() -> {
                            if (closedListener != null) closedListener.onAdClosed();
                        });
                        adDialog.show(directLink);
                    } catch (Exception e) {
                        // If building or showing the dialog throws, the close callback is still
                        // called, so the caller is not left waiting.
                        Log.e(TAG, "Error showing ad popup", e);
                        if (closedListener != null) closedListener.onAdClosed();
                    }
                });
                return true;
            } else {
                // A listener that supports interstitials receives the close callback and is then
                // responsible for calling it.
                if (listener instanceof OnInterstitalAdReadyListener) {
                    ((OnInterstitalAdReadyListener) listener).onShowInterstitialAd(directLink, closedListener);
                    return true;
                }
                if (listener != null) {
                    // A plain listener gets only the link; this branch never calls closedListener
                    // itself, yet still returns true.
                    listener.onShowAd(directLink);
                    return true;
                }
            }
        }

        if (closedListener != null) closedListener.onAdClosed();
        return false;
    }

    /**
     * Same flow as the one-argument version, but it uses the supplied context and has no listener
     * fallback. Without a live Activity, it calls the close callback and returns false.
     */
    public boolean showInterstitial(Context activityContext, OnAdClosedListener closedListener) {
        if (System.currentTimeMillis() - lastInterstitialTime < INTERSTITIAL_COOLDOWN) {
            if (closedListener != null) closedListener.onAdClosed();
            return false;
        }

        if (adsEnabled && directLink != null && !directLink.isEmpty()) {
            lastInterstitialTime = System.currentTimeMillis();
            
            Activity activity = null;
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                final Activity finalActivity = activity;
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        AdPopupDialog adDialog = new AdPopupDialog(finalActivity);
                        adDialog.setOnDismissListener(() -> {
                            if (closedListener != null) closedListener.onAdClosed();
                        });
                        adDialog.show(directLink);
                    } catch (Exception e) {
                        Log.e(TAG, "Error showing ad popup", e);
                        if (closedListener != null) closedListener.onAdClosed();
                    }
                });
                return true;
            }
        }

        if (closedListener != null) closedListener.onAdClosed();
        return false;
    }

    public void setPageType(PageType type) {
        // Only a real change of mode restarts the timer, and only while ads are enabled with a
        // link. Switching to NORMAL still runs startAdTimer, whose first step cancels the player
        // timer.
        if (this.currentPageType != type) {
            this.currentPageType = type;
            Log.d(TAG, "Switched to " + type + " mode");
            if (adsEnabled && directLink != null && !directLink.isEmpty()) {
                startAdTimer();
            }
        }
    }

    public void initialize() {
        // The fetch is asynchronous; the cached settings stay in effect until the response
        // arrives.
        fetchAdsSettings();
    }

    private void loadCachedSettings() {
        adsEnabled = prefs.getBoolean(KEY_ADS_ENABLED, false);
        // The empty default link means no ads are shown until the server supplies one.
        directLink = prefs.getString(KEY_DIRECT_LINK, "");
    }

    private void saveSettings(AdsSettingsResponse.AdsData data) {
        prefs.edit()
                .putBoolean(KEY_ADS_ENABLED, data.isAdsEnabled())
                .putString(KEY_DIRECT_LINK, data.getDirectLink())
                .putLong(KEY_AD_INTERVAL, data.getAdIntervalMillis())
                .putLong(KEY_LAST_FETCH, System.currentTimeMillis())
                .apply();
    }

    private void fetchAdsSettings() {
        ApiClient.getApiService().getAdsSettings().enqueue(new Callback<AdsSettingsResponse>() {
            @Override
            public void onResponse(Call<AdsSettingsResponse> call, Response<AdsSettingsResponse> response) {
                // A response counts only if the HTTP call succeeded, the body parsed and its own
                // success flag is true; otherwise the current values are kept.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    AdsSettingsResponse.AdsData data = response.body().getData();
                    if (data != null) {
                        adsEnabled = data.isAdsEnabled();
                        // If the server turns ads off, no new timer starts here. A running timer
                        // stops rescheduling at its next run, because it rechecks adsEnabled.
                        directLink = data.getDirectLink();
                        saveSettings(data);
                        Log.d(TAG, "Ads settings loaded: enabled=" + adsEnabled + ", link=" + directLink);
                        
                        if (adsEnabled) {
                            startAdTimer();
                        }
                    }
                } else {
                    Log.e(TAG, "Failed to fetch ads settings: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<AdsSettingsResponse> call, Throwable t) {
                Log.e(TAG, "Error fetching ads settings", t);
                // On a network failure, the cached settings decide whether the timer runs.
                if (adsEnabled) {
                    startAdTimer();
                }
            }
        });
    }

    private void startAdTimer() {
        // Cancelling first keeps at most one timer task posted, however many times start is
        // called.
        stopAdTimer();
        
        // NOTE: Timer logic is disabled for NORMAL mode because we now use Click-based ads
        if (currentPageType == PageType.NORMAL) {
            Log.d(TAG, "Timer disabled for NORMAL mode (Click-based ads)");
            return;
        }

        // Because of the NORMAL return above, this resolves to the 3-minute player interval.
        long interval = (currentPageType == PageType.PLAYER) ? INTERVAL_PLAYER : INTERVAL_NORMAL;

        adRunnable = new Runnable() {
            @Override
            public void run() {
                // The listener and link are rechecked on each run, since setters and fetches can
                // change them between posts.
                if (adsEnabled && listener != null && directLink != null && !directLink.isEmpty()) {
                    Log.d(TAG, "Showing ad in " + currentPageType + " mode (Interval: " + interval + "ms)");
                    listener.onShowAd(directLink);
                }
                if (adsEnabled) {
                    handler.postDelayed(this, interval);
                }
            }
        };

        // The first ad comes one full interval after the start, e.g. 180 s after entering PLAYER
        // mode, not at once.
        handler.postDelayed(adRunnable, interval);
        Log.d(TAG, "Ad timer started, interval: " + (interval / 1000) + "s");
    }

    public void stopAdTimer() {
        if (adRunnable != null) {
            // Clearing the field makes a second stop do nothing.
            handler.removeCallbacks(adRunnable);
            adRunnable = null;
        }
    }

    public void pause() { stopAdTimer(); }
    /**
     * resume restarts from a full interval, so time that passed before pause is not counted.
     */
    public void resume() { if (adsEnabled) startAdTimer(); }
    public boolean isAdsEnabled() { return adsEnabled; }
    public String getDirectLink() { return directLink; }
}
