/*
 * Shows the signed-in user's profile and watch statistics, and offers logout. onCreate leaves at
 * once when TokenManager reports no session. Otherwise it wires up the views, toolbar and logout
 * and calls loadProfile, which shows the cached user data, then requests fresh data by user id and
 * both saves and shows it through displayData. Logout clears the stored session and the ApiClient
 * token before restarting at HomeActivity. The lifecycle methods attach this screen's ad popup and
 * listener to the shared AdsManager and release them again.
 */
package com.alrotix.animeshifter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.UserDataResponse;
import com.alrotix.animeshifter.ui.AdPopupDialog;
import com.alrotix.animeshifter.utils.AdsManager;
import com.alrotix.animeshifter.utils.TokenManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile activity - displays the logged-in user's data and stats.
 */
public class ProfileActivity extends AppCompatActivity {

    private ImageView profileAvatar;
    private TextView profileName;
    private TextView profileEmail;
    private TextView profileBio;
    private TextView statAnimeCount;
    private TextView statEpisodesCount;
    private TextView statFavoritesCount;
    private MaterialButton btnLogout;
    private ProgressBar loadingIndicator;

    /**
     * Holds the stored session. It supplies the login check, the user id for the request and the
     * cached profile, and it receives fresh data after each successful refresh.
     */
    private TokenManager tokenManager;

    // Ad related fields
    private AdsManager adsManager;
    private AdPopupDialog adPopupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        tokenManager = new TokenManager(this);

        // Redirect if not logged in
        if (!tokenManager.isLoggedIn()) {
            Toast.makeText(this, "يرجى تسجيل الدخول أولاً", Toast.LENGTH_SHORT).show();
            // When onCreate finishes here, Android skips onStart and onResume and goes straight to
            // onDestroy, so no views are bound and the ad fields stay null.
            finish();
            return;
        }

        initViews();
        setupToolbar();
        setupLogout();
        loadProfile();

    }

    private void initViews() {
        profileAvatar = findViewById(R.id.profile_avatar);
        profileName = findViewById(R.id.profile_name);
        profileEmail = findViewById(R.id.profile_email);
        profileBio = findViewById(R.id.profile_bio);
        statAnimeCount = findViewById(R.id.stat_anime_count);
        statEpisodesCount = findViewById(R.id.stat_episodes_count);
        statFavoritesCount = findViewById(R.id.stat_favorites_count);
        btnLogout = findViewById(R.id.btn_logout);
        loadingIndicator = findViewById(R.id.loading_indicator);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void setupLogout() {
        btnLogout.setOnClickListener(v -> {
            // Clears the stored session and passes null to ApiClient.setAuthToken, so the client's
            // token is reset along with it.
            tokenManager.clearSession();
            ApiClient.setAuthToken(null);

            Toast.makeText(this, "تم تسجيل الخروج", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(this, HomeActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the current task.
            // HomeActivity becomes the root, so Back cannot return to this signed-out profile.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Load profile data.
     * Uses cached data first (instant display), then refreshes from API.
     */
    private void loadProfile() {
        // Show cached data immediately
        UserDataResponse.UserData cached = tokenManager.getUserData();
        if (cached != null) {
            // The cached data is shown right away; the refresh below overwrites it when the
            // response arrives.
            displayData(cached);
        }

        // Refresh from API
        loadingIndicator.setVisibility(View.VISIBLE);
        // Runs even after a cache hit, and the indicator shows that the refresh is in progress.
        ApiClient.getApiService().getUserData(tokenManager.getUserId())
                .enqueue(new Callback<UserDataResponse>() {
                    @Override
                    public void onResponse(Call<UserDataResponse> call,
                                           Response<UserDataResponse> response) {
                        loadingIndicator.setVisibility(View.GONE);
                        if (response.isSuccessful() && response.body() != null
                                && response.body().isSuccess()) {
                            UserDataResponse.UserData data = response.body().getData();
                            if (data != null) {
                                // Saved before it is shown, so the cache holds the newest data
                                // even if displayData skips a destroyed screen.
                                tokenManager.saveUserData(data);
                                displayData(data);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserDataResponse> call, Throwable t) {
                        // On failure, any cached data stays on screen and no message is shown.
                        loadingIndicator.setVisibility(View.GONE);
                    }
                });
    }

    private void displayData(UserDataResponse.UserData data) {
        // Data that arrives after the user has left the screen is saved but not shown.
        if (data == null || isDestroyed()) return;

        // User info
        UserDataResponse.UserInfo user = data.getUser();
        if (user != null) {
            // Falls back to the username when no full name is set; the email is shown as given.
            profileName.setText(user.getFullName() != null ? user.getFullName() : user.getUsername());
            profileEmail.setText(user.getEmail());
            profileBio.setVisibility(View.GONE);

            // Avatar
            String avatarUrl = user.getFullAvatarUrl();
            // With no avatar URL, the image view keeps its layout default. A URL that fails to
            // load shows the person icon, which is also the placeholder while loading.
            if (avatarUrl != null) {
                Glide.with(this)
                        .load(avatarUrl)
                        .placeholder(R.drawable.ic_person)
                        .error(R.drawable.ic_person)
                        .circleCrop()
                        .into(profileAvatar);
            }
        }

        // Stats
        UserDataResponse.StatsInfo stats = data.getStats();
        if (stats != null) {
            // Only the episodes counter comes from the stats; the other two counters are set to a
            // fixed 0.
            statEpisodesCount.setText(String.valueOf(stats.getEpisodesWatched()));
            statAnimeCount.setText("0");
            statFavoritesCount.setText("0");
        }
    }

    @Override
    protected void onResume() {
        // Attaches this screen to the shared AdsManager on every resume, since the other screens
        // point its page type and listener at themselves.
        super.onResume();
        // Get singleton instance
        adsManager = AdsManager.getInstance(this);
        // Initialize popup dialog
        // A popup still showing from before the pause is kept, so that destroy can dismiss it.
        if (adPopupDialog == null || !adPopupDialog.isShowing()) {
            adPopupDialog = new AdPopupDialog(this);
        }
        // Set page type
        adsManager.setPageType(AdsManager.PageType.NORMAL);
        // Set the ad listener
        adsManager.setOnAdReadyListener(new AdsManager.OnInterstitalAdReadyListener() {
            @Override
            public void onShowAd(String adUrl) {
                showAdInternal(adUrl, null);
            }

            @Override
            public void onShowInterstitialAd(String adUrl, AdsManager.OnAdClosedListener onAdClosedListener) {
                showAdInternal(adUrl, onAdClosedListener);
            }
        });
        // Resume ads
        adsManager.resume();
    }

    private void showAdInternal(String adUrl, AdsManager.OnAdClosedListener onAdClosedListener) {
        // A closing screen cannot show the popup, so any waiting caller is released immediately.
        if (isFinishing() || isDestroyed()) {
            if (onAdClosedListener != null) {
                onAdClosedListener.onAdClosed();
            }
            return;
        }
        runOnUiThread(() -> {
            if (adPopupDialog != null) {
                if (!adPopupDialog.isShowing()) {
                    // The close callback fires on dismissal, so callers waiting on the ad continue
                    // only once the user closes it.
                    adPopupDialog.setOnDismissListener(() -> {
                        if (onAdClosedListener != null) {
                            onAdClosedListener.onAdClosed();
                        }
                    });
                    adPopupDialog.show(adUrl);
                } else {
                    // An ad that arrives while the popup is already showing is skipped, and its
                    // caller is released at once.
                    if (onAdClosedListener != null) {
                        onAdClosedListener.onAdClosed();
                    }
                }
            } else if (onAdClosedListener != null) {
                onAdClosedListener.onAdClosed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adsManager != null) {
            // Pauses the shared ad cycle while the profile is in the background.
            adsManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks matter here: after the early finish in onCreate, onResume never ran, so
        // both ad fields are still null.
        if (adsManager != null) {
            adsManager.stopAdTimer();
        }
        if (adPopupDialog != null) {
            adPopupDialog.dismiss();
        }
    }
}
