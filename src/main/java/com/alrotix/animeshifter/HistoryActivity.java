/*
 * Lists the signed-in user's recently watched items and opens EpisodesActivity for a tapped one
 * after asking for an interstitial. onCreate finishes at once when TokenManager reports no login.
 * Otherwise it wires views, toolbar and adapter, then sends one asynchronous request whose
 * callback either fills the adapter or shows the empty text. Ads are handled as in
 * EpisodesActivity: onResume routes AdsManager's ad URLs into an AdPopupDialog, onPause pauses the
 * manager, and onDestroy stops its timer and dismisses the popup.
 */
package com.alrotix.animeshifter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.adapters.HistoryAdapter;
import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.RecentlyWatchedResponse;
import com.alrotix.animeshifter.ui.AdPopupDialog;
import com.alrotix.animeshifter.utils.AdsManager;
import com.alrotix.animeshifter.utils.TokenManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryActivity extends AppCompatActivity {

    private RecyclerView recyclerHistory;
    private ProgressBar loadingIndicator;
    private TextView textEmpty;
    private HistoryAdapter adapter;
    private TokenManager tokenManager;
    private AdPopupDialog adPopupDialog;
    private AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        tokenManager = new TokenManager(this);

        // Finishing here skips all setup, so onDestroy may run while adsManager and adPopupDialog
        // are still null, which its checks allow.
        if (!tokenManager.isLoggedIn()) {
            Toast.makeText(this, "يرجى تسجيل الدخول أولاً", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initViews();
        setupToolbar();
        setupRecycler();
        fetchHistory();
    }

    private void initViews() {
        recyclerHistory = findViewById(R.id.recycler_history);
        loadingIndicator = findViewById(R.id.loading_indicator);
        textEmpty = findViewById(R.id.text_empty);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The action bar's own title is hidden, and the toolbar's navigation click acts as back.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupRecycler() {
        adapter = new HistoryAdapter();
        recyclerHistory.setLayoutManager(new LinearLayoutManager(this));
        recyclerHistory.setAdapter(adapter);

        // Navigation is handed to showInterstitial as a callback, so EpisodesActivity starts only
        // when AdsManager calls it. The extra keys match EpisodesActivity's EXTRA_ANIME_ID and
        // EXTRA_ANIME_TITLE, and a missing id makes that screen finish.
        adapter.setOnItemClickListener(item -> {
            AdsManager.getInstance(this).showInterstitial(this, () -> {
                Intent intent = new Intent(HistoryActivity.this, EpisodesActivity.class);
                intent.putExtra("anime_id", item.getAnimeId());
                intent.putExtra("anime_title", item.getAnimeTitle());
                startActivity(intent);
            });
        });
    }

    private void fetchHistory() {
        loadingIndicator.setVisibility(View.VISIBLE);
        int userId = tokenManager.getUserId();
        // A user id of 0 stops the load: the spinner is hidden, no request is sent, and the empty
        // text is not shown either.
        if (userId == 0) {
            loadingIndicator.setVisibility(View.GONE);
            return;
        }

        ApiClient.getApiService().getRecentlyWatched(userId, 20, 0)
                .enqueue(new Callback<RecentlyWatchedResponse>() {
                    @Override
                    public void onResponse(Call<RecentlyWatchedResponse> call,
                            Response<RecentlyWatchedResponse> response) {
                        loadingIndicator.setVisibility(View.GONE);
                        if (response.isSuccessful() && response.body() != null
                                && response.body().isSuccess()) {
                            // A successful response with a null or empty list counts as empty,
                            // like a failed status or a body reporting failure. Only a non-empty
                            // list makes the recycler visible.
                            if (response.body().getData() == null || response.body().getData().isEmpty()) {
                                showEmpty();
                                return;
                            }
                            adapter.setItems(response.body().getData());
                            recyclerHistory.setVisibility(View.VISIBLE);
                            textEmpty.setVisibility(View.GONE);
                        } else {
                            showEmpty();
                        }
                    }

                    @Override
                    public void onFailure(Call<RecentlyWatchedResponse> call, Throwable t) {
                        // A network error shows the empty text plus a toast, which the other empty
                        // cases do not show.
                        loadingIndicator.setVisibility(View.GONE);
                        showEmpty();
                        Toast.makeText(HistoryActivity.this, "Failed to load history", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showEmpty() {
        recyclerHistory.setVisibility(View.GONE);
        textEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager = AdsManager.getInstance(this);
        // A popup still showing from before the pause is kept, so that destroy can dismiss it.
        if (adPopupDialog == null || !adPopupDialog.isShowing()) {
            adPopupDialog = new AdPopupDialog(this);
        }

        adsManager.setPageType(AdsManager.PageType.NORMAL);

        adsManager.setOnAdReadyListener(new AdsManager.OnInterstitalAdReadyListener() {
            @Override
            public void onShowAd(String adUrl) {
                showAdInternal(adUrl, null);
            }

            @Override
            public void onShowInterstitialAd(String adUrl, AdsManager.OnAdClosedListener listener) {
                showAdInternal(adUrl, listener);
            }
        });

        adsManager.resume();
    }

    /**
     * The popup opens only when none is already showing, and its dismiss listener then fires the
     * close callback. If it is already showing or absent, the callback runs at once so the waiting
     * caller goes on.
     */
    private void showAdInternal(String adUrl, AdsManager.OnAdClosedListener listener) {
        if (isFinishing() || isDestroyed())
            return;

        runOnUiThread(() -> {
            if (adPopupDialog != null) {
                if (!adPopupDialog.isShowing()) {
                    adPopupDialog.setOnDismissListener(() -> {
                        if (listener != null)
                            listener.onAdClosed();
                    });
                    adPopupDialog.show(adUrl);
                } else if (listener != null) {
                    listener.onAdClosed();
                }
            } else if (listener != null) {
                listener.onAdClosed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adsManager != null) {
            adsManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped and the popup dismissed so neither outlives this screen.
        super.onDestroy();
        if (adsManager != null) {
            adsManager.stopAdTimer();
        }
        if (adPopupDialog != null) {
            adPopupDialog.dismiss();
        }
    }
}
