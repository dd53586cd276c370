/*
 * Builds the home screen: a tall featured carousel that advances by itself, plus horizontal lists
 * of popular animes, latest episodes, continue-watching history and random suggestions.
 * onCreateView wires the views, sizes the carousel and attaches empty adapters, then fetchAllData
 * fires independent Retrofit requests whose callbacks hide their spinner and fill the matching
 * adapter only on a successful, non-empty body. The carousel shares currentPage, the indicator
 * list and the running flag among the page-change callback, the scroll runnable and the lifecycle
 * hooks. Auto-scroll stops on refresh, pause and view destruction, and restarts when featured data
 * arrives or on resume with items loaded. Taps on carousel and list items reach details or server
 * screens through an AdsManager interstitial.
 */
package com.alrotix.animeshifter.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.alrotix.animeshifter.AnimeDetailsActivity;
import com.alrotix.animeshifter.HistoryActivity;
import com.alrotix.animeshifter.LatestEpisodesActivity;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.ServersActivity;
import com.alrotix.animeshifter.adapters.HistoryAdapter;
import com.alrotix.animeshifter.adapters.FeaturedAnimeAdapter;
import com.alrotix.animeshifter.adapters.LatestEpisodesAdapter;
import com.alrotix.animeshifter.adapters.PopularAnimeAdapter;
import com.alrotix.animeshifter.adapters.RandomAnimeAdapter;
import com.alrotix.animeshifter.api.AnimeApiService;
import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.AnimesResponse;
import com.alrotix.animeshifter.api.models.FeaturedAnimesResponse;
import com.alrotix.animeshifter.api.models.LatestEpisodesResponse;
import com.alrotix.animeshifter.api.models.PopularAnimesResponse;
import com.alrotix.animeshifter.api.models.RecentlyWatchedResponse;
import com.alrotix.animeshifter.utils.AdsManager;
import com.alrotix.animeshifter.utils.TokenManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home fragment with all sections
 * Features: Auto-scrolling featured carousel, popular animes, latest episodes, history, random suggestions
 */
public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";

    private SwipeRefreshLayout swipeRefreshLayout;

    // Featured section
    private ViewPager2 featuredViewPager;
    private FeaturedAnimeAdapter featuredAdapter;
    private FrameLayout featuredContainer;
    private LinearLayout indicatorContainer;
    private ProgressBar featuredLoading;

    // Adapters
    private PopularAnimeAdapter popularAdapter;
    private LatestEpisodesAdapter episodesAdapter;
    private HistoryAdapter continueWatchingAdapter;

    // RecyclerViews
    private RecyclerView popularRecycler;
    private RecyclerView latestEpisodesRecycler;
    private RecyclerView continueWatchingRecycler;

    // History Section
    private LinearLayout continueWatchingContainer;
    private ProgressBar historyLoading;
    private View btnSeeAllHistory;

    // Progress bars
    private ProgressBar popularLoading;
    private ProgressBar episodesLoading;

    private AnimeApiService apiService;
    private TokenManager tokenManager;

    // Auto-scroll for featured
    private static final long AUTO_SCROLL_DELAY = 5000; // 5 seconds
    /**
     * Bound to the main looper so the scroll runnable runs on the UI thread and may move the
     * ViewPager; it is created once in the constructor, so it belongs to the fragment instance
     * rather than to any one view.
     */
    private Handler autoScrollHandler;
    /**
     * Index of the carousel page last shown; both the page-change callback and the scroll runnable
     * write it, so after a manual swipe the next automatic step continues from the page the user
     * left.
     */
    private int currentPage = 0;
    /**
     * One dot view per carousel page, in page order; setupIndicators rebuilds it and
     * updateIndicators restyles it, so its size must match the adapter count for the active dot to
     * line up.
     */
    private List<View> indicators = new ArrayList<>();
    /**
     * Keeps a second scroll loop from being posted; without it each featured response or resume
     * would add another runnable and the carousel would advance several times per period.
     */
    private boolean isAutoScrollRunning = false;

    /**
     * Public no-argument constructor, as the framework uses it to recreate fragments; it only
     * creates the handler.
     */
    public HomeFragment() {
        autoScrollHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The token manager needs a Context, and requireContext throws if the fragment is not
        // attached.
        apiService = ApiClient.getApiService();
        tokenManager = new TokenManager(requireContext());

        // initViews must run first because setFeaturedHeight and setupAdapters use the view fields
        // it assigns; setupAdapters creates the featuredAdapter tested just below.
        initViews(view);
        setFeaturedHeight();
        setupAdapters();

        // Fetch all data on first creation
        if (featuredAdapter.getItemCount() == 0) {
            // featuredAdapter was just replaced by setupAdapters, so its count is zero here and
            // each view creation starts a full fetch.
            fetchAllData();
        }

        return view;
    }

    private void initViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);

        // Featured section
        featuredViewPager = view.findViewById(R.id.featured_viewpager);
        popularRecycler = view.findViewById(R.id.popular_recycler);
        latestEpisodesRecycler = view.findViewById(R.id.latest_episodes_recycler);
        continueWatchingRecycler = view.findViewById(R.id.continue_watching_recycler);
        // The random-section fields assigned here are declared further down, beside
        // fetchRandomAnimes.
        randomRecycler = view.findViewById(R.id.random_anime_recycler);

        featuredContainer = view.findViewById(R.id.featured_container);
        indicatorContainer = view.findViewById(R.id.indicator_container);

        // History Section
        continueWatchingContainer = view.findViewById(R.id.continue_watching_container);

        // Random suggestions section
        randomSuggestionsContainer = view.findViewById(R.id.random_suggestions_container);

        // Progress bars
        featuredLoading = view.findViewById(R.id.featured_loading);
        episodesLoading = view.findViewById(R.id.episodes_loading);
        popularLoading = view.findViewById(R.id.popular_loading);
        historyLoading = view.findViewById(R.id.history_loading);
        randomLoading = view.findViewById(R.id.random_loading);

        btnSeeAllHistory = view.findViewById(R.id.btn_see_all_history);
        // The see-all buttons open their screens directly, without the interstitial used for item
        // taps.
        btnSeeAllHistory.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), HistoryActivity.class));
        });

        btnRefreshRandom = view.findViewById(R.id.btn_refresh_random);
        // This button reruns only the random request; the other sections keep their data.
        btnRefreshRandom.setOnClickListener(v -> fetchRandomAnimes());

        view.findViewById(R.id.btn_see_all).setOnClickListener(v -> openLatestEpisodes());

        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);
        // Pull-to-refresh reruns the same full fetch used when the view is first built.
        swipeRefreshLayout.setOnRefreshListener(this::fetchAllData);
    }

    private void fetchAllData() {
        // Stop auto scroll during refresh to avoid conflicts
        stopAutoScroll();

        // The requests run concurrently and finish in any order, each touching only its own
        // section. Auto-scroll stays stopped until the featured request succeeds with items, or
        // until onResume finds items already loaded.
        fetchDailyPopular();
        fetchFeaturedAnimes();
        fetchLatestEpisodes();
        fetchRandomAnimes();

        // History needs a user, so it is requested only when logged in; otherwise the history
        // container is not touched here.
        if (tokenManager.isLoggedIn()) {
            fetchRecentHistory();
        }

        // The refresh spinner is cleared by a fixed 2000 ms timer, independent of when the
        // requests finish.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Sets the carousel container to 65% of the display height in pixels; for example a 2400 px
     * tall display gives (int)(2400 * 0.65) = 1560 px.
     */
    private void setFeaturedHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;

        ViewGroup.LayoutParams params = featuredContainer.getLayoutParams();
        params.height = (int) (screenHeight * 0.65); // 65%
        featuredContainer.setLayoutParams(params);
    }

    /**
     * Creates each adapter, gives every list a horizontal LinearLayoutManager and attaches click
     * handlers; all adapters start empty and are filled later by their fetch callbacks.
     */
    private void setupAdapters() {
        // Featured ViewPager
        featuredAdapter = new FeaturedAnimeAdapter();
        featuredViewPager.setAdapter(featuredAdapter);
        featuredViewPager.setPageTransformer(new DepthPageTransformer());

        // ViewPager page change listener for auto-scroll and indicators
        featuredViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Runs for both swipes and programmatic moves, keeping currentPage on the page
                // actually shown and moving the active dot with it.
                currentPage = position;
                updateIndicators(position);
            }
        });

        // Featured click listeners
        featuredAdapter.setOnAnimeClickListener(anime -> openAnimeDetails(anime.getAnimeId(), anime.getTitle(),
                anime.getImageUrl()));
        // The details button and a tap on the card lead to the same details screen.
        featuredAdapter.setOnDetailsClickListener(anime -> openAnimeDetails(anime.getAnimeId(), anime.getTitle(),
                anime.getImageUrl()));

        // Popular Adapter
        popularAdapter = new PopularAnimeAdapter();
        LinearLayoutManager popularLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        popularRecycler.setLayoutManager(popularLayoutManager);
        popularRecycler.setAdapter(popularAdapter);
        // Popular items use a different model, so id and poster come from getId and
        // getFullPosterUrl rather than the featured getters.
        popularAdapter.setOnClickListener(anime -> openAnimeDetails(anime.getId(), anime.getTitle(),
                anime.getFullPosterUrl()));

        // Latest Episodes
        episodesAdapter = new LatestEpisodesAdapter();
        LinearLayoutManager episodesLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        latestEpisodesRecycler.setLayoutManager(episodesLayoutManager);
        latestEpisodesRecycler.setAdapter(episodesAdapter);
        episodesAdapter.setOnEpisodeClickListener(episode -> {
            // ServersActivity starts only from the callback handed to showInterstitial, so
            // navigation waits on AdsManager; the three extras carry the episode id and titles.
            AdsManager.getInstance(getContext()).showInterstitial(requireActivity(), () -> {
                Intent intent = new Intent(getContext(), ServersActivity.class);
                intent.putExtra("episode_id", episode.getId());
                intent.putExtra("episode_title", episode.getTitle());
                intent.putExtra("anime_title", episode.getAnimeTitle());
                startActivity(intent);
            });
        });

        // Continue Watching
        continueWatchingAdapter = new HistoryAdapter();
        LinearLayoutManager continueLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        continueWatchingRecycler.setLayoutManager(continueLayoutManager);
        continueWatchingRecycler.setAdapter(continueWatchingAdapter);
        // History items open the same server screen, using the watched item's episode fields.
        continueWatchingAdapter.setOnItemClickListener(item -> {
            AdsManager.getInstance(getContext()).showInterstitial(requireActivity(), () -> {
                Intent intent = new Intent(getContext(), ServersActivity.class);
                intent.putExtra("episode_id", item.getEpisodeId());
                intent.putExtra("episode_title", item.getEpisodeTitle());
                intent.putExtra("anime_title", item.getAnimeTitle());
                startActivity(intent);
            });
        });

        // Random suggestions
        randomAdapter = new RandomAnimeAdapter();
        LinearLayoutManager randomLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        randomRecycler.setLayoutManager(randomLayoutManager);
        randomRecycler.setAdapter(randomAdapter);
        // Builds the same intent openAnimeDetails builds, written inline.
        randomAdapter.setOnAnimeClickListener(anime -> {
            AdsManager.getInstance(getContext()).showInterstitial(requireActivity(), () -> {
                Intent intent = new Intent(getContext(), AnimeDetailsActivity.class);
                intent.putExtra("anime_id", anime.getId());
                intent.putExtra("anime_title", anime.getTitle());
                intent.putExtra("anime_poster", anime.getFullPosterUrl());
                startActivity(intent);
            });
        });
    }

    /**
     * Shared route to the details screen for featured and popular items; the intent is built and
     * started inside the interstitial callback, so the screen opens only when AdsManager calls it.
     */
    private void openAnimeDetails(int animeId, String animeTitle, String animePoster) {
        AdsManager.getInstance(getContext()).showInterstitial(requireActivity(), () -> {
            Intent intent = new Intent(getContext(), AnimeDetailsActivity.class);
            intent.putExtra("anime_id", animeId);
            intent.putExtra("anime_title", animeTitle);
            intent.putExtra("anime_poster", animePoster);
            startActivity(intent);
        });
    }

    private void openLatestEpisodes() {
        startActivity(new Intent(getContext(), LatestEpisodesActivity.class));
    }

    /**
     * Requests 12 daily popular items. The spinner is shown before the call and hidden in both
     * callbacks; a successful but empty list leaves the adapter's earlier items in place, and any
     * failure only logs.
     */
    private void fetchDailyPopular() {
        if (popularLoading != null)
            popularLoading.setVisibility(View.VISIBLE);

        // On Android, Retrofit delivers these callbacks on the main thread, so they may change
        // views directly.
        apiService.getDailyPopular(12).enqueue(new Callback<PopularAnimesResponse>() {
            @Override
            public void onResponse(Call<PopularAnimesResponse> call, Response<PopularAnimesResponse> response) {
                if (popularLoading != null)
                    popularLoading.setVisibility(View.GONE);

                // The body must exist and report success itself; an HTTP 200 whose body reports
                // failure takes the error branch and logs its status code.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    List<PopularAnimesResponse.PopularAnime> animes = response.body().getData();
                    if (animes != null && !animes.isEmpty()) {
                        popularAdapter.setAnimes(animes);
                        Log.d(TAG, "Loaded " + animes.size() + " popular animes");
                    }
                } else {
                    Log.e(TAG, "Failed to fetch popular animes: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<PopularAnimesResponse> call, Throwable t) {
                if (popularLoading != null)
                    popularLoading.setVisibility(View.GONE);
                Log.e(TAG, "Error fetching popular animes", t);
            }
        });
    }

    private void fetchFeaturedAnimes() {
        if (featuredLoading != null)
            featuredLoading.setVisibility(View.VISIBLE);

        apiService.getFeaturedAnimes().enqueue(new Callback<FeaturedAnimesResponse>() {
            @Override
            public void onResponse(
                    Call<FeaturedAnimesResponse> call,
                    Response<FeaturedAnimesResponse> response
            ) {
                if (featuredLoading != null)
                    featuredLoading.setVisibility(View.GONE);
                // Once the user has left this screen its view is gone, and with it the carousel
                // that the scroll loop below would drive.
                if (getView() == null)
                    return;

                if (response.isSuccessful()
                        && response.body() != null
                        && response.body().isSuccess()) {

                    List<FeaturedAnimesResponse.FeaturedAnime> animes =
                            response.body().getData();

                    if (animes != null && !animes.isEmpty()) {
                        // Order matters: items go in first, then checkSavedStatus is called, the
                        // dots are rebuilt for the new count, and only then does the loop start,
                        // so its modulo uses the new count.
                        featuredAdapter.setAnimes(animes);
                        featuredAdapter.checkSavedStatus(getContext());
                        setupIndicators(animes.size());
                        // Returns at once if a loop is already running, so a refresh while
                        // scrolling adds no second loop.
                        startAutoScroll();
                        Log.d(TAG, "Loaded " + animes.size() + " featured animes");
                    }

                } else {
                    Log.e(TAG, "Failed to fetch featured animes: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<FeaturedAnimesResponse> call, Throwable t) {
                if (featuredLoading != null)
                    featuredLoading.setVisibility(View.GONE);
                Log.e(TAG, "Error fetching featured animes", t);
            }
        });
    }
    
    /**
     * Requests 10 latest episodes, with the same spinner, success and empty-list handling as the
     * popular section.
     */
    private void fetchLatestEpisodes() {
        if (episodesLoading != null)
            episodesLoading.setVisibility(View.VISIBLE);

        apiService.getLatestEpisodes(10).enqueue(new Callback<LatestEpisodesResponse>() {
            @Override
            public void onResponse(
                    Call<LatestEpisodesResponse> call,
                    Response<LatestEpisodesResponse> response
            ) {
                if (episodesLoading != null)
                    episodesLoading.setVisibility(View.GONE);

                if (response.isSuccessful()
                        && response.body() != null
                        && response.body().isSuccess()) {

                    List<LatestEpisodesResponse.EpisodeData> episodes =
                            response.body().getData();

                    if (episodes != null && !episodes.isEmpty()) {
                        episodesAdapter.setEpisodes(episodes);
                        Log.d(TAG, "Loaded " + episodes.size() + " latest episodes");
                    }

                } else {
                    Log.e(TAG, "Failed to fetch latest episodes: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<LatestEpisodesResponse> call, Throwable t) {
                if (episodesLoading != null)
                    episodesLoading.setVisibility(View.GONE);
                Log.e(TAG, "Error fetching latest episodes", t);
            }
        });
    }
    
    /**
     * A stored user id of 0 is taken as no user, and nothing is requested or shown.
     */
    private void fetchRecentHistory() {
        int userId = tokenManager.getUserId();
        if (userId == 0)
            return;

        // The section is shown before the response so its spinner is visible; an empty list, an
        // unsuccessful response or a network failure hides it again.
        continueWatchingContainer.setVisibility(View.VISIBLE);
        historyLoading.setVisibility(View.VISIBLE);

        // Asks for 20 watched items starting at offset 0.
        apiService.getRecentlyWatched(userId, 20, 0).enqueue(new Callback<RecentlyWatchedResponse>() {
            @Override
            public void onResponse(
                    Call<RecentlyWatchedResponse> call,
                    Response<RecentlyWatchedResponse> response
            ) {
                if (historyLoading != null)
                    historyLoading.setVisibility(View.GONE);

                if (response.isSuccessful()
                        && response.body() != null
                        && response.body().isSuccess()) {

                    List<RecentlyWatchedResponse.WatchedItem> items =
                            response.body().getData();

                    if (items != null && !items.isEmpty()) {
                        continueWatchingAdapter.setItems(items);
                        continueWatchingRecycler.setVisibility(View.VISIBLE);
                    } else {
                        continueWatchingContainer.setVisibility(View.GONE);
                    }

                } else {
                    Log.e(TAG, "Failed to fetch history");
                    continueWatchingContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<RecentlyWatchedResponse> call, Throwable t) {
                if (historyLoading != null)
                    historyLoading.setVisibility(View.GONE);
                Log.e(TAG, "Error fetching history", t);

                continueWatchingContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * State for the random suggestions section, used by initViews, setupAdapters and
     * fetchRandomAnimes.
     */
    private RandomAnimeAdapter randomAdapter;
    private RecyclerView randomRecycler;
    private ProgressBar randomLoading;
    private LinearLayout randomSuggestionsContainer;
    private View btnRefreshRandom;

    /**
     * Shows the spinner in place of the list, spins the refresh button one full turn over 500 ms
     * and requests 10 random animes; a non-empty success shows both the list and its section
     * again.
     */
    private void fetchRandomAnimes() {
        if (randomLoading != null) {
            randomLoading.setVisibility(View.VISIBLE);
            // The list is hidden only when the spinner exists, and it comes back only on a
            // non-empty result.
            randomRecycler.setVisibility(View.GONE);
        }

        // Rotate refresh button for visual feedback
        if (btnRefreshRandom != null) {
            btnRefreshRandom.animate().rotationBy(360).setDuration(500).start();
        }

        apiService.getRandomAnimes(10).enqueue(new Callback<AnimesResponse>() {
            @Override
            public void onResponse(
                    Call<AnimesResponse> call,
                    Response<AnimesResponse> response
            ) {
                if (randomLoading != null)
                    randomLoading.setVisibility(View.GONE);

                if (response.isSuccessful()
                        && response.body() != null
                        && response.body().isSuccess()) {

                    List<AnimesResponse.AnimeData> animes =
                            response.body().getData();

                    if (animes != null && !animes.isEmpty()) {
                        randomAdapter.setAnimes(animes);
                        randomRecycler.setVisibility(View.VISIBLE);
                        randomSuggestionsContainer.setVisibility(View.VISIBLE);
                        Log.d(TAG, "Loaded " + animes.size() + " random animes");
                    } else {
                        // Empty results or failures hide the entire suggestions section; a later
                        // successful refresh shows it again.
                        randomSuggestionsContainer.setVisibility(View.GONE);
                    }

                } else {
                    Log.e(TAG, "Failed to fetch random animes");
                    randomSuggestionsContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<AnimesResponse> call, Throwable t) {
                if (randomLoading != null)
                    randomLoading.setVisibility(View.GONE);
                
                Log.e(TAG, "Error fetching random animes", t);
                randomSuggestionsContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds one dot per page: the first is active and 20 dp wide, the rest 6 dp, all 6 dp high
     * with 3 dp side margins. For 4 pages the widths are 20, 6, 6, 6. The active dot always starts
     * at index 0, whatever currentPage holds.
     */
    private void setupIndicators(int count) {
        indicatorContainer.removeAllViews();
        indicators.clear();

        for (int i = 0; i < count; i++) {
            View indicator = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dpToPx(i == 0 ? 20 : 6),
                    dpToPx(6));
            params.setMargins(dpToPx(3), 0, dpToPx(3), 0);
            indicator.setLayoutParams(params);
            indicator.setBackgroundResource(
                    i == 0 ? R.drawable.indicator_active : R.drawable.indicator_inactive);
            indicatorContainer.addView(indicator);
            indicators.add(indicator);
        }
    }

    /**
     * Widens the dot at position to 20 dp and narrows the others to 6 dp; a position outside the
     * list leaves every dot inactive.
     */
    private void updateIndicators(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            View indicator = indicators.get(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            if (i == position) {
                params.width = dpToPx(20);
                indicator.setBackgroundResource(R.drawable.indicator_active);
            } else {
                params.width = dpToPx(6);
                indicator.setBackgroundResource(R.drawable.indicator_inactive);
            }
            // The params object is handed back through setLayoutParams so the changed width
            // triggers a new layout pass.
            indicator.setLayoutParams(params);
        }
    }

    /**
     * Rounds dp times screen density; for example 20 dp at density 2.75 gives Math.round(55.0) =
     * 55 px. getResources throws if the fragment is not attached.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    // ============= AUTO SCROLL FUNCTIONALITY =============

    private void startAutoScroll() {
        // Posts a runnable that reschedules itself: the first step comes 5 s after the start, then
        // one every 5 s until stopAutoScroll removes it.
        if (isAutoScrollRunning)
            return;
        isAutoScrollRunning = true;

        autoScrollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (featuredAdapter != null && featuredAdapter.getItemCount() > 0) {
                    // Wraps past the last page; with 4 items, page 3 becomes (3 + 1) % 4 = 0.
                    // While the adapter is empty the move is skipped but the loop stays alive.
                    currentPage = (currentPage + 1) % featuredAdapter.getItemCount();
                    featuredViewPager.setCurrentItem(currentPage, true);
                }

                autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY);
            }
        }, AUTO_SCROLL_DELAY);
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending post on this handler, which only the
     * scroll loop uses; resetting the flag lets the next start post again.
     */
    private void stopAutoScroll() {
        isAutoScrollRunning = false;
        autoScrollHandler.removeCallbacksAndMessages(null);
    }

    // ============= DEPTH PAGE TRANSFORMER =============

    private static class DepthPageTransformer implements ViewPager2.PageTransformer {
        /**
         * Smallest scale a page reaches, at position 1, one full page to the right.
         */
        private static final float MIN_SCALE = 0.85f;

        @Override
        public void transformPage(@NonNull View page, float position) {
            // position is the page's offset from the centered page in page widths: 0 centered, -1
            // one page to the left, 1 one page to the right; pages beyond that are made invisible.
            int pageWidth = page.getWidth();

            if (position < -1) {
                page.setAlpha(0);
            } else if (position <= 0) {
                // The page leaving to the left slides normally at full size and full opacity.
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            } else if (position <= 1) {
                // The incoming right page is shifted back by its own offset so it stays put,
                // fading and shrinking beneath; at position 0.5 this gives alpha 0.5, translation
                // -0.5 × width and scale 0.85 + 0.15 × 0.5 = 0.925.
                page.setAlpha(1 - position);
                page.setTranslationX(-pageWidth * position);
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else {
                page.setAlpha(0);
            }
        }
    }

    // ============= LIFECYCLE =============

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handler belongs to the fragment and outlives the view, so its pending scroll posts
        // are removed here along with the view.
        stopAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The carousel does not advance while the fragment is paused.
        stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A newly built view has an empty adapter, so here the loop restarts only when items are
        // already loaded; otherwise the featured response starts it.
        if (featuredAdapter != null && featuredAdapter.getItemCount() > 0) {
            startAutoScroll();
        }
    }
}
