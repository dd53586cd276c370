/*
 * Shows the latest episodes in a grid whose column count depends on screen width, and loads them
 * page by page from the API as the user scrolls. fetchEpisodes does all the loading: onCreate
 * calls it for the first page and the scroll listener calls it for later ones. The fields
 * currentPage, isLoading and hasMore carry the paging state between those calls and the
 * asynchronous callbacks. Tapping an episode goes through the shared AdsManager interstitial
 * before ServersActivity opens, and the lifecycle methods attach this screen's ad popup and
 * listener to that manager and release them again.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.adapters.LatestEpisodesGridAdapter;
import com.alrotix.animeshifter.api.AnimeApiService;
import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.LatestEpisodesResponse;
import com.alrotix.animeshifter.ui.AdPopupDialog;
import com.alrotix.animeshifter.utils.AdsManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Grid activity that shows latest episodes in a responsive grid
 * with infinite scroll pagination.
 */
public class LatestEpisodesActivity extends AppCompatActivity {

    /**
     * Number of items requested per page. When a response has no pagination block, a page of this
     * size counts as possibly full, so paging continues.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView recyclerView;
    private ProgressBar loadingIndicator;
    private ProgressBar loadingMore;
    private TextView textEmpty;

    private LatestEpisodesGridAdapter adapter;
    private AnimeApiService apiService;

    /**
     * The 1-based page to request next. It advances only after a successful, non-empty page, so a
     * failed or empty request is retried with the same number.
     */
    private int currentPage = 1;
    /**
     * Set while a request is in flight, so repeated onScrolled events cannot start a second
     * request for the same page.
     */
    private boolean isLoading = false;
    /**
     * Cleared once the server reports no further pages or a later page comes back empty; after
     * that the scroll listener stops requesting more.
     */
    private boolean hasMore = true;

    // Ad related fields
    private AdsManager adsManager;
    private AdPopupDialog adPopupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_episodes);

        apiService = ApiClient.getApiService();

        initViews();
        setupToolbar();
        setupRecyclerView();
        // Loads page 1 as a first-page load, which shows the full-screen indicator and replaces
        // the adapter's contents.
        fetchEpisodes(true);

    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_episodes);
        loadingIndicator = findViewById(R.id.loading_indicator);
        loadingMore = findViewById(R.id.loading_more);
        textEmpty = findViewById(R.id.text_empty);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    private void setupRecyclerView() {
        adapter = new LatestEpisodesGridAdapter();

        int spanCount = calculateSpanCount();
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The navigation is passed as the interstitial's completion callback, so ServersActivity
        // opens only after the ad flow hands control back.
        adapter.setOnItemClickListener(episode ->
                AdsManager.getInstance(this).showInterstitial(this, () -> {
                    Intent intent = new Intent(this, ServersActivity.class);
                    intent.putExtra("episode_id", episode.getId());
                    intent.putExtra("episode_title", episode.getTitle());
                    intent.putExtra("anime_title", episode.getAnimeTitle());
                    startActivity(intent);
                }));

        // Infinite scroll
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls bring the end of the list closer, so upward and zero-delta
                // scroll events are ignored.
                if (dy <= 0) return;

                int visibleCount = layoutManager.getChildCount();
                int totalCount = layoutManager.getItemCount();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading && hasMore) {
                    // Prefetches when the last visible position is within five items of the end.
                    // For example, with 20 loaded, first visible 6 and 12 children on screen, 18
                    // >= 15, so the next page is requested.
                    if (visibleCount + firstVisible >= totalCount - 5) {
                        fetchEpisodes(false);
                    }
                }
            }
        });
    }

    private int calculateSpanCount() {
        float density = getResources().getDisplayMetrics().density;
        // Converts pixels to dp. A 1080-pixel screen at density 3 is 360dp and gets three columns;
        // 1280 pixels at density 2 is 640dp and gets four.
        float screenWidth = getResources().getDisplayMetrics().widthPixels / density;
        if (screenWidth >= 900) return 6; // tablet landscape
        if (screenWidth >= 600) return 4; // tablet portrait
        return 3; // phone
    }

    private void fetchEpisodes(boolean isFirstPage) {
        // Prevents overlapping requests. Both callbacks reset the flag, so any later scroll can
        // trigger a retry.
        if (isLoading) return;
        isLoading = true;

        if (isFirstPage) {
            loadingIndicator.setVisibility(View.VISIBLE);
            textEmpty.setVisibility(View.GONE);
        } else {
            loadingMore.setVisibility(View.VISIBLE);
        }

        apiService.getLatestEpisodesPaginated(currentPage, PAGE_SIZE)
                .enqueue(new Callback<LatestEpisodesResponse>() {
                    @Override
                    public void onResponse(Call<LatestEpisodesResponse> call,
                                           Response<LatestEpisodesResponse> response) {
                        isLoading = false;
                        loadingIndicator.setVisibility(View.GONE);
                        loadingMore.setVisibility(View.GONE);

                        // isFirstPage is captured from the call, so the callback knows whether to
                        // replace or append the results.
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            List<LatestEpisodesResponse.EpisodeData> data = response.body().getData();
                            if (data != null && !data.isEmpty()) {
                                if (isFirstPage) {
                                    adapter.setEpisodes(data);
                                } else {
                                    adapter.addEpisodes(data);
                                }
                                recyclerView.setVisibility(View.VISIBLE);
                                textEmpty.setVisibility(View.GONE);

                                // Check pagination - use hasMore() helper from Pagination
                                LatestEpisodesResponse.Pagination pagination = response.body().getPagination();
                                if (pagination != null) {
                                    hasMore = pagination.hasMore();
                                } else {
                                    // Without pagination info, a full page implies more may
                                    // follow: 20 items keeps paging on, while 13 stops it.
                                    hasMore = data.size() >= PAGE_SIZE;
                                }

                                currentPage++;
                            } else {
                                if (isFirstPage) {
                                    showEmpty();
                                } else {
                                    // An empty later page ends paging but leaves the episodes
                                    // already shown visible.
                                    hasMore = false;
                                }
                            }
                        } else {
                            // A failed later page leaves hasMore and currentPage unchanged, so
                            // scrolling again retries that page.
                            if (isFirstPage) showEmpty();
                        }
                    }

                    @Override
                    public void onFailure(Call<LatestEpisodesResponse> call, Throwable t) {
                        isLoading = false;
                        loadingIndicator.setVisibility(View.GONE);
                        loadingMore.setVisibility(View.GONE);
                        // Errors on later pages keep the list visible, and only the toast reports
                        // them.
                        if (isFirstPage) showEmpty();
                        Toast.makeText(LatestEpisodesActivity.this,
                                "فشل في تحميل الحلقات", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        textEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // Registration runs on every resume because the manager is a shared instance, and the
        // other screens set their own page type and listener on it in their own onResume.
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
                // Plain ads have no caller waiting on them, so no close callback is passed.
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
        // A screen that is going away cannot host a dialog, so the waiting caller is released at
        // once rather than left waiting.
        if (isFinishing() || isDestroyed()) {
            if (onAdClosedListener != null) {
                onAdClosedListener.onAdClosed();
            }
            return;
        }
        // Dialog work is posted to the main thread, where Android window operations must happen.
        runOnUiThread(() -> {
            if (adPopupDialog != null) {
                if (!adPopupDialog.isShowing()) {
                    // The caller continues only when the popup is dismissed, so an episode tap
                    // waits until the ad closes before navigating.
                    adPopupDialog.setOnDismissListener(() -> {
                        if (onAdClosedListener != null) {
                            onAdClosedListener.onAdClosed();
                        }
                    });
                    adPopupDialog.show(adUrl);
                } else {
                    // An ad that arrives while one is already showing is skipped, and its caller
                    // is released immediately rather than queued.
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
            // Pauses the shared ad cycle while this screen is not in front; onResume restarts it.
            adsManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adsManager != null) {
            // Stops the ad timer and dismisses any popup kept over from onResume, so the dialog
            // window does not outlive the activity.
            adsManager.stopAdTimer();
        }
        if (adPopupDialog != null) {
            adPopupDialog.dismiss();
        }
    }
}
