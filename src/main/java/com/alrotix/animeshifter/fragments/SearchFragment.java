/*
 * Searches anime by title as the user types, starting 500 ms after the last change once the text
 * has at least two characters, or at once on the keyboard's search action. Only one filter chip is
 * active at a time: the status chips are sent to the server, and the type chips filter the
 * returned page on the device. Each new search cancels the previous call, and cancelled callbacks
 * return early, so only the newest request updates the screen. Each show method makes exactly one
 * of the initial, loading, results or no-results views visible. Tapping a result passes the
 * opening of the details screen to AdsManager's interstitial call as a callback.
 */
package com.alrotix.animeshifter.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.AnimeDetailsActivity;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.adapters.SearchResultsAdapter;
import com.alrotix.animeshifter.api.AnimeApiService;
import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.AnimesResponse;
import com.alrotix.animeshifter.utils.AdsManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Search screen with debounced search and filter chips
 */
public class SearchFragment extends Fragment {
    private static final String TAG = "SearchFragment";
    private static final long SEARCH_DELAY = 500; // 500ms debounce

    // UI Components
    private EditText searchInput;
    private ImageView btnClear;
    private RecyclerView searchResults;
    private LinearLayout loadingState;
    private LinearLayout emptyStateInitial;
    private LinearLayout emptyStateNoResults;

    // Filter chips
    private TextView chipAll, chipTv, chipMovie, chipOngoing, chipCompleted;
    private TextView selectedChip;

    // Data
    private SearchResultsAdapter adapter;
    private AnimeApiService apiService;
    /**
     * Bound to the main looper, so delayed searches run on the UI thread, where they are allowed
     * to touch views.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last scheduled search, so that the next keystroke or the view teardown can remove
     * it before it runs.
     */
    private Runnable searchRunnable;
    /**
     * The latest request; cancelling it is what keeps an older search from overwriting a newer
     * state.
     */
    private Call<AnimesResponse> currentCall;

    // Filters
    private String currentFilter = null; // null, "TV", "Movie"
    private String currentStatus = null; // null, "ongoing", "completed"

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // Initialize
        apiService = ApiClient.getApiService();

        initViews(view);
        setupAdapter();
        setupListeners();

        return view;
    }

    private void initViews(View view) {
        searchInput = view.findViewById(R.id.search_input);
        btnClear = view.findViewById(R.id.btn_clear);
        searchResults = view.findViewById(R.id.search_results);
        loadingState = view.findViewById(R.id.loading_state);
        emptyStateInitial = view.findViewById(R.id.empty_state_initial);
        emptyStateNoResults = view.findViewById(R.id.empty_state_no_results);

        // Filter chips
        chipAll = view.findViewById(R.id.chip_all);
        chipTv = view.findViewById(R.id.chip_tv);
        chipMovie = view.findViewById(R.id.chip_movie);
        chipOngoing = view.findViewById(R.id.chip_ongoing);
        chipCompleted = view.findViewById(R.id.chip_completed);
        // chipAll starts as the selected chip, matching the starting state in which both filters
        // are null.
        selectedChip = chipAll;
    }

    private void setupAdapter() {
        adapter = new SearchResultsAdapter();
        searchResults.setLayoutManager(new LinearLayoutManager(getContext()));
        searchResults.setAdapter(adapter);

        adapter.setOnAnimeClickListener(data -> {
            AdsManager.getInstance(getContext()).showInterstitial(requireActivity(), () -> {
                Intent intent = new Intent(getContext(), AnimeDetailsActivity.class);
                intent.putExtra("anime_id", data.getId());
                intent.putExtra("anime_title", data.getTitle());
                intent.putExtra("anime_poster", data.getFullPosterUrl());
                startActivity(intent);
            });
        });
    }

    private void setupListeners() {
        // Search input with TextWatcher
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Show/hide clear button
                btnClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

                // Debounce search
                if (searchRunnable != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }

                String query = s.toString().trim();
                // Typing "na" schedules a search for "na". A single character schedules nothing
                // and leaves the current screen as it is, although any search still pending has
                // already been removed above.
                if (query.length() >= 2) {
                    searchRunnable = () -> performSearch(query);
                    searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
                } else if (query.isEmpty()) {
                    // A search still under way would otherwise replace the initial screen.
                    if (currentCall != null) {
                        currentCall.cancel();
                    }
                    showInitialState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // IME action listener
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard action searches any non-empty text, even a single character, without
            // the delay, and returns true to mark the action handled; other actions return false
            // and fall through.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = searchInput.getText().toString().trim();
                if (!query.isEmpty()) {
                    // Immediate search on enter
                    performSearch(query);
                }
                return true;
            }
            return false;
        });

        // Clear button
        btnClear.setOnClickListener(v -> {
            // setText("") fires the watcher's empty-text branch, which cancels the current call
            // and shows the initial state; the explicit call below repeats that reset.
            searchInput.setText("");
            showInitialState();
        });

        // Filter chips
        setupChipListeners();
    }

    private void setupChipListeners() {
        // One listener serves all five chips. It restyles the previous and the clicked chip, then
        // recomputes both filters from the clicked chip's id.
        View.OnClickListener chipClickListener = v -> {
            // Deselect previous
            selectedChip.setBackgroundResource(R.drawable.chip_unselected);
            selectedChip.setTextColor(getResources().getColor(R.color.text_secondary));

            // Select new
            selectedChip = (TextView) v;
            selectedChip.setBackgroundResource(R.drawable.chip_selected);
            selectedChip.setTextColor(getResources().getColor(R.color.text_primary));

            // Update filter
            updateFilter(v.getId());

            // Re-search if there's text
            String query = searchInput.getText().toString().trim();
            // Changing a chip re-runs any non-empty query at once, skipping both the delay and the
            // two-character minimum.
            if (!query.isEmpty()) {
                performSearch(query);
            }
        };

        chipAll.setOnClickListener(chipClickListener);
        chipTv.setOnClickListener(chipClickListener);
        chipMovie.setOnClickListener(chipClickListener);
        chipOngoing.setOnClickListener(chipClickListener);
        chipCompleted.setOnClickListener(chipClickListener);
    }

    /**
     * Maps a chip id to the two filters; chip_all, or any other id, leaves both null, which means
     * no filtering.
     */
    private void updateFilter(int chipId) {
        currentFilter = null;
        currentStatus = null;

        if (chipId == R.id.chip_tv) {
            currentFilter = "TV";
        } else if (chipId == R.id.chip_movie) {
            currentFilter = "Movie";
        } else if (chipId == R.id.chip_ongoing) {
            currentStatus = "ongoing";
        } else if (chipId == R.id.chip_completed) {
            currentStatus = "completed";
        }
    }

    private void performSearch(String query) {
        // Cancel previous call
        if (currentCall != null) {
            currentCall.cancel();
        }

        showLoadingState();

        // Make API call
        currentCall = apiService.getAnimes(1, 30, query, currentStatus);
        currentCall.enqueue(new Callback<AnimesResponse>() {
            @Override
            public void onResponse(Call<AnimesResponse> call, Response<AnimesResponse> response) {
                // Cancelled calls return without touching the UI, since a newer search or a cleared
                // box owns the screen.
                if (call.isCanceled()) return;

                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    List<AnimesResponse.AnimeData> results = response.body().getData();

                    // Apply client-side type filter if needed
                    if (currentFilter != null && results != null) {
                        results.removeIf(anime ->
                            anime.getType() == null || !anime.getType().equalsIgnoreCase(currentFilter)
                        );
                    }

                    if (results == null || results.isEmpty()) {
                        showNoResultsState();
                    } else {
                        showResults(results);
                    }
                } else {
                    // A reply that is not a success shows the no-results state and logs the HTTP
                    // code.
                    showNoResultsState();
                    Log.e(TAG, "Search failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<AnimesResponse> call, Throwable t) {
                // A cancelled call that fails is ignored in the same way as a cancelled reply in
                // onResponse.
                if (call.isCanceled()) return;

                showNoResultsState();
                Log.e(TAG, "Search error", t);
            }
        });
    }

    private void showInitialState() {
        // Also empties the adapter, so old results cannot reappear the next time the list is
        // shown.
        adapter.clearResults();
        loadingState.setVisibility(View.GONE);
        emptyStateNoResults.setVisibility(View.GONE);
        emptyStateInitial.setVisibility(View.VISIBLE);
        searchResults.setVisibility(View.GONE);
    }

    private void showLoadingState() {
        emptyStateInitial.setVisibility(View.GONE);
        emptyStateNoResults.setVisibility(View.GONE);
        searchResults.setVisibility(View.GONE);
        loadingState.setVisibility(View.VISIBLE);
    }

    private void showResults(List<AnimesResponse.AnimeData> results) {
        loadingState.setVisibility(View.GONE);
        emptyStateInitial.setVisibility(View.GONE);
        emptyStateNoResults.setVisibility(View.GONE);
        searchResults.setVisibility(View.VISIBLE);
        adapter.setAnimes(results);
        // Scrolls back to the top, so each new result set is seen from its first item.
        searchResults.scrollToPosition(0);
    }

    private void showNoResultsState() {
        loadingState.setVisibility(View.GONE);
        emptyStateInitial.setVisibility(View.GONE);
        searchResults.setVisibility(View.GONE);
        emptyStateNoResults.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clean up
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
        if (currentCall != null) {
            currentCall.cancel();
        }
    }
}
