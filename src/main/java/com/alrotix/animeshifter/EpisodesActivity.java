/*
 * Shows the episode list for one anime whose id comes in the launching intent, lets the user
 * narrow it with a numeric search, and opens the server screen for a tapped episode after asking
 * for an interstitial. onCreate checks the id and wires the views, adapter and search, then sends
 * one asynchronous details request. Its callback fills allEpisodes and the adapter, and every
 * filter pass reads from allEpisodes. Ads are wired per visible period: onResume registers a
 * listener on AdsManager that routes ad URLs into this screen's AdPopupDialog, onPause pauses the
 * manager, and onDestroy stops its timer and dismisses the popup.
 */
package com.alrotix.animeshifter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.adapters.SimpleEpisodesAdapter;
import com.alrotix.animeshifter.api.AnimeApiService;
import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.AnimeDetailsResponse;
import com.alrotix.animeshifter.ui.AdPopupDialog;
import com.alrotix.animeshifter.utils.AdsManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpisodesActivity extends AppCompatActivity {

    private static final String TAG = "EpisodesActivity";
    
    /**
     * Callers must use these same strings; HistoryActivity passes the literals "anime_id" and
     * "anime_title", which match them.
     */
    public static final String EXTRA_ANIME_ID = "anime_id";
    public static final String EXTRA_ANIME_TITLE = "anime_title";

    private ImageView btnBack;
    private EditText searchEpisode;
    private TextView animeTitleText;
    private TextView episodesCountText;
    private RecyclerView episodesRecycler;
    private ProgressBar loading;
    private TextView noResults;

    private SimpleEpisodesAdapter adapter;
    private AnimeApiService apiService;
    /**
     * Holds a copy of the last non-empty episode list, separate from what the adapter shows, so
     * clearing or changing the search can restore it; it starts empty.
     */
    private List<AnimeDetailsResponse.EpisodeData> allEpisodes = new ArrayList<>();

    private int animeId;
    private String animeTitle;
    private AdPopupDialog adPopupDialog;
    private AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episodes);

        apiService = ApiClient.getApiService();

        // -1 is the default when the extra is absent and means there is no anime to load. The
        // screen shows an error toast and finishes before any view or ad wiring runs.
        animeId = getIntent().getIntExtra(EXTRA_ANIME_ID, -1);
        animeTitle = getIntent().getStringExtra(EXTRA_ANIME_TITLE);
        
        if (animeId == -1) {
            Toast.makeText(this, "خطأ في تحميل الحلقات", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        initViews();
        setupAdapter();
        setupSearch();
        
        // The intent title is only a placeholder until displayEpisodes overwrites it with the
        // title from the response.
        if (animeTitle != null) {
            animeTitleText.setText(animeTitle);
        }
        
        fetchEpisodes();
    }

    private void initViews() {
        btnBack = findViewById(R.id.btn_back);
        searchEpisode = findViewById(R.id.search_episode);
        animeTitleText = findViewById(R.id.anime_title);
        episodesCountText = findViewById(R.id.episodes_count);
        episodesRecycler = findViewById(R.id.episodes_recycler);
        loading = findViewById(R.id.loading);
        noResults = findViewById(R.id.no_results);

        btnBack.setOnClickListener(v -> onBackPressed());
    }

    private void setupAdapter() {
        adapter = new SimpleEpisodesAdapter();
        episodesRecycler.setLayoutManager(new LinearLayoutManager(this));
        episodesRecycler.setAdapter(adapter);

        // Navigation is passed to showInterstitial as a callback, so ServersActivity starts only
        // when AdsManager invokes it. The episode id, episode title and this screen's anime title
        // travel as extras.
        adapter.setOnEpisodeClickListener((episode, position) -> {
            AdsManager.getInstance(this).showInterstitial(this, () -> {
                Intent intent = new Intent(EpisodesActivity.this, ServersActivity.class);
                intent.putExtra("episode_id", episode.getId());
                intent.putExtra("episode_title", episode.getTitle());
                intent.putExtra("anime_title", animeTitle);
                startActivity(intent);
            });
        });
    }

    private void setupSearch() {
        searchEpisode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // The filter runs after every edit on the trimmed text, so surrounding spaces do not
            // make a number non-numeric.
            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim();
                filterEpisodes(query);
            }
        });
    }

    /**
     * Only a whole-number query filters, and it matches as a substring of each title: "1" keeps
     * titles containing 1, 10, 11 or 21. The parsed value is turned back into text, so "07" parses
     * to 7 and matches on "7". A value beyond int range throws NumberFormatException and falls
     * back to the full list.
     */
    private void filterEpisodes(String query) {
        if (query.isEmpty()) {
            adapter.setEpisodes(allEpisodes);
            episodesRecycler.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
            return;
        }

        try {
            int episodeNumber = Integer.parseInt(query);
            List<AnimeDetailsResponse.EpisodeData> filtered = new ArrayList<>();
            
            for (AnimeDetailsResponse.EpisodeData episode : allEpisodes) {
                if (episode.getTitle() != null && episode.getTitle().contains(String.valueOf(episodeNumber))) {
                    filtered.add(episode);
                }
            }
            
            // With no match the adapter keeps its previous list, but the recycler is hidden behind
            // the no-results text.
            if (filtered.isEmpty()) {
                episodesRecycler.setVisibility(View.GONE);
                noResults.setVisibility(View.VISIBLE);
            } else {
                adapter.setEpisodes(filtered);
                episodesRecycler.setVisibility(View.VISIBLE);
                noResults.setVisibility(View.GONE);
            }
            
        } catch (NumberFormatException e) {
            // Non-numeric queries show the full list
            adapter.setEpisodes(allEpisodes);
            episodesRecycler.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
        }
    }

    /**
     * The recycler stays hidden until a response with at least one episode arrives. On a failed
     * status, a failed body or a network error, only the spinner is hidden and a toast appears.
     */
    private void fetchEpisodes() {
        loading.setVisibility(View.VISIBLE);
        episodesRecycler.setVisibility(View.GONE);

        apiService.getAnimeDetails(animeId).enqueue(new Callback<AnimeDetailsResponse>() {
            @Override
            public void onResponse(Call<AnimeDetailsResponse> call, Response<AnimeDetailsResponse> response) {
                loading.setVisibility(View.GONE);
                
                // A 2xx response whose parsed body reports failure is still treated as an error.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    displayEpisodes(response.body().getData());
                } else {
                    Log.e(TAG, "Failed to fetch episodes: " + response.code());
                    Toast.makeText(EpisodesActivity.this, "فشل في تحميل الحلقات", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AnimeDetailsResponse> call, Throwable t) {
                loading.setVisibility(View.GONE);
                Log.e(TAG, "Error fetching episodes", t);
                Toast.makeText(EpisodesActivity.this, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null payload leaves the screen as the failure path does. An empty or missing list does not
     * replace allEpisodes, so it keeps its earlier contents. A non-empty list is copied into
     * allEpisodes, and the count text is its size plus a suffix; for example, 12 episodes show
     * "12" followed by that suffix.
     */
    private void displayEpisodes(AnimeDetailsResponse.AnimeDetails anime) {
        if (anime == null) return;
        
        animeTitleText.setText(anime.getTitle());
        
        List<AnimeDetailsResponse.EpisodeData> episodes = anime.getEpisodes();
        if (episodes == null || episodes.isEmpty()) {
            episodesCountText.setText("لا توجد حلقات متاحة");
            noResults.setText("لا توجد حلقات متاحة");
            noResults.setVisibility(View.VISIBLE);
            return;
        }
        
        allEpisodes = new ArrayList<>(episodes);
        episodesCountText.setText(episodes.size() + " حلقة");
        adapter.setEpisodes(episodes);
        episodesRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * The page type and listener are set on every resume, not once, so this screen becomes the
     * receiver of ad callbacks again after another screen such as HistoryActivity has registered
     * its own.
     */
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
     * If the activity is finishing or destroyed, the method returns early so nothing is shown on a
     * dead window. Otherwise, on the UI thread, a new dismiss listener is set before show, so
     * closing this popup fires this ad's close callback. If the popup is already showing or is
     * absent, the callback fires at once, so a caller waiting on it is not left stalled.
     */
    private void showAdInternal(String adUrl, AdsManager.OnAdClosedListener listener) {
        if (isFinishing() || isDestroyed()) return;

        runOnUiThread(() -> {
            if (adPopupDialog != null) {
                if (!adPopupDialog.isShowing()) {
                    adPopupDialog.setOnDismissListener(() -> {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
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
        // Stopping the timer and dismissing the popup keeps neither alive past the activity. The
        // null checks cover a destroy right after the early finish in onCreate, when onResume
        // never assigned these fields.
        super.onDestroy();
        if (adsManager != null) {
            adsManager.stopAdTimer();
        }
        if (adPopupDialog != null) {
            adPopupDialog.dismiss();
        }
    }
}
