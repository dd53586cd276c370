/*
 * Shows one anime's details screen. It reads the id, title and poster passed in the launching
 * Intent, shows the title and poster at once, then fetches the full record with Retrofit and fills
 * in the rest of the view when it arrives. For a logged-in user it also fetches all of the user's
 * lists to find which one holds this anime. A bottom sheet lets the user move the anime to a list
 * or remove it, and the shared field currentListStatus decides both the bookmark icon and whether
 * the remove option shows. On resume the activity registers with the shared ads manager so that ad
 * popups appear here, and it pauses or stops that manager as it leaves.
 */
package com.alrotix.animeshifter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.alrotix.animeshifter.api.AnimeApiService;
import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.AnimeDetailsResponse;
import com.alrotix.animeshifter.api.models.AnimeListsResponse;
import com.alrotix.animeshifter.api.models.BasicResponse;
import com.alrotix.animeshifter.ui.AdPopupDialog;
import com.alrotix.animeshifter.utils.AdsManager;
import com.alrotix.animeshifter.utils.TokenManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity for displaying detailed anime information
 */
public class AnimeDetailsActivity extends AppCompatActivity {

    /**
     * Intent extra keys. The watch button reuses the id and title keys when it starts
     * EpisodesActivity.
     */
    public static final String EXTRA_ANIME_ID = "anime_id";
    public static final String EXTRA_ANIME_TITLE = "anime_title";
    public static final String EXTRA_ANIME_POSTER = "anime_poster";
    private static final String TAG = "AnimeDetailsActivity";

    // Views
    private Toolbar toolbar;
    private ImageView posterImage;
    private TextView titleText;
    private TextView typeText;
    private TextView yearText;
    private TextView episodesCountText;
    private TextView statusText;
    private TextView genresText;
    private TextView storyText;
    /**
     * Tapping it toggles the story between four lines and full length. It stays hidden unless the
     * story wraps past four lines.
     */
    private TextView readMoreBtn;
    /**
     * Shown while the details load and while a list change or removal is in flight. Every callback
     * hides it again on both success and failure; the background list lookup never shows it.
     */
    private FrameLayout loadingOverlay;

    // Action Buttons
    private MaterialButton btnWatch;
    private MaterialButton btnAddList;
    private MaterialButton btnShare;

    // API Service
    private AnimeApiService apiService;
    private TokenManager tokenManager;

    // Data
    private int animeId;
    /**
     * The title and poster from the Intent are fallbacks. They are used until animeData arrives,
     * or for good if the details request fails.
     */
    private String animeTitle;
    private String animePoster;
    /**
     * Stays null until a details response succeeds. The share and watch actions fall back to
     * animeTitle while it is null.
     */
    private AnimeDetailsResponse.AnimeDetails animeData;
    /**
     * Flipped on each read-more tap and starts collapsed.
     */
    private boolean isStoryExpanded = false;
    /**
     * Null or empty means the anime is in none of the user's lists. Otherwise it holds one of the
     * five server list names used in showAddToListDialog.
     */
    private String currentListStatus = null;
    // Ads
    private AdsManager adsManager;
    private AdPopupDialog adPopupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_details);

        // Initialize API service
        apiService = ApiClient.getApiService();
        tokenManager = new TokenManager(this);

        // Get data from intent
        animeId = getIntent().getIntExtra(EXTRA_ANIME_ID, -1);
        animeTitle = getIntent().getStringExtra(EXTRA_ANIME_TITLE);
        animePoster = getIntent().getStringExtra(EXTRA_ANIME_POSTER);

        // -1 is the default when the extra is missing, so a launch without an id shows a toast and
        // closes. The return keeps views and requests from being set up for an activity that is
        // already finishing.
        if (animeId == -1) {
            Toast.makeText(this, "خطأ في تحميل الأنمي", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Initialize views
        initViews();
        setupToolbar();

        // Set initial data if available
        if (animeTitle != null)
            titleText.setText(animeTitle);
        // The Intent poster gives an immediate image. displayAnimeDetails replaces it if the
        // server returns a poster URL.
        if (animePoster != null)
            loadPoster(animePoster);

        // Fetch detailed data
        fetchAnimeDetails();

        // The list lookup needs the stored user id, so guests skip it and keep the empty bookmark
        // icon.
        if (tokenManager.isLoggedIn()) {
            checkAnimeListStatus();
        }
    }

    /**
     * Called only from displayAnimeDetails. Until a details request succeeds, the three buttons
     * have no click listeners; each call replaces any earlier listeners.
     */
    private void setupActionButtons() {
        // مشاهدة الأنمي
        btnWatch.setOnClickListener(v -> {
            // The lambda is handed to the ads manager as the completion. The episodes screen opens
            // only when that completion is called back, which showAdInternal also does at once
            // when no popup can be shown.
            AdsManager.getInstance(this).showInterstitial(this, () -> {
                Intent intent = new Intent(AnimeDetailsActivity.this, EpisodesActivity.class);
                intent.putExtra(EXTRA_ANIME_ID, animeId);
                // The server title is preferred; the Intent title is used if details never loaded.
                String title = animeData != null ? animeData.getTitle() : animeTitle;
                intent.putExtra(EXTRA_ANIME_TITLE, title);
                startActivity(intent);
            });
        });

        // إضافة لقائمتي
        btnAddList.setOnClickListener(v -> {
            showAddToListDialog();
        });

        // مشاركة الأنمي
        btnShare.setOnClickListener(v -> {
            String shareTitle = animeData != null ? animeData.getTitle() : animeTitle;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "شاهد " + shareTitle + " على Anime Shifter");
            startActivity(Intent.createChooser(shareIntent, "مشاركة عبر"));
        });
    }

    /**
     * Guests get a toast instead of the sheet, because every option sends the user id. Each option
     * closes the sheet right away, so the sheet does not wait for the request to finish.
     */
    private void showAddToListDialog() {
        if (!tokenManager.isLoggedIn()) {
            Toast.makeText(this, "يرجى تسجيل الدخول أولاً", Toast.LENGTH_SHORT).show();
            return;
        }

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                this);
        View view = getLayoutInflater().inflate(R.layout.dialog_add_to_list, null);

        bottomSheetDialog.setContentView(view);

        // Manage visibility of "Remove" option
        TextView removeOption = view.findViewById(R.id.option_remove);
        View dividerRemove = view.findViewById(R.id.divider_remove);

        if (removeOption != null) {
            // An empty string is treated like null, so the remove row and its divider show only
            // when a list is known. The layout lookups are null-checked, so a layout without these
            // views still works.
            if (currentListStatus != null && !currentListStatus.isEmpty()) {
                removeOption.setVisibility(View.VISIBLE);
                if (dividerRemove != null) dividerRemove.setVisibility(View.VISIBLE);

                removeOption.setOnClickListener(v -> {
                    removeFromList();
                    bottomSheetDialog.dismiss();
                });
            } else {
                removeOption.setVisibility(View.GONE);
                if (dividerRemove != null) dividerRemove.setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.option_watching).setOnClickListener(v -> {
            updateListStatus("watching");
            bottomSheetDialog.dismiss();
        });

        view.findViewById(R.id.option_completed).setOnClickListener(v -> {
            updateListStatus("completed");
            bottomSheetDialog.dismiss();
        });

        view.findViewById(R.id.option_on_hold).setOnClickListener(v -> {
            updateListStatus("on_hold");
            bottomSheetDialog.dismiss();
        });

        view.findViewById(R.id.option_dropped).setOnClickListener(v -> {
            updateListStatus("dropped");
            bottomSheetDialog.dismiss();
        });

        view.findViewById(R.id.option_plan_to_watch).setOnClickListener(v -> {
            // The plan-to-watch row sends "want_to_watch", the same name checkAnimeListStatus
            // matches against the want-to-watch list.
            updateListStatus("want_to_watch");
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.show();
    }

    /**
     * Changes currentListStatus and fills the bookmark icon only when the server reports success.
     * A failed request leaves the icon and the remove option exactly as they were.
     */
    private void updateListStatus(String status) {
        int userId = tokenManager.getUserId();
        loadingOverlay.setVisibility(View.VISIBLE);

        apiService.updateAnimeList(userId, animeId, status).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                loadingOverlay.setVisibility(View.GONE);
                // Success needs three things: an HTTP 2xx, a parsed body, and the body's own
                // success flag. A 200 with a false flag still counts as failure.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    currentListStatus = status;
                    Toast.makeText(AnimeDetailsActivity.this, "تمت الإضافة بنجاح", Toast.LENGTH_SHORT).show();
                    // Mark the button as in-list
                    btnAddList.setIconResource(R.drawable.ic_bookmark_filled);
                    btnAddList.setIconTintResource(R.color.accent_color);
                } else {
                    Toast.makeText(AnimeDetailsActivity.this, "فشل في تحديث القائمة", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                loadingOverlay.setVisibility(View.GONE);
                Toast.makeText(AnimeDetailsActivity.this, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs in the background with no overlay, and network failures are ignored. It can only set
     * the filled icon, never clear it, so a user with no match keeps the outline icon from the
     * layout.
     */
    private void checkAnimeListStatus() {
        int userId = tokenManager.getUserId();
        // Fetch all of the user's lists and look for this anime in them

        apiService.getAnimeLists(userId).enqueue(new Callback<AnimeListsResponse>() {
            @Override
            public void onResponse(Call<AnimeListsResponse> call, Response<AnimeListsResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    AnimeListsResponse.ListsData data = response.body().getData();
                    // The lists are tested in a fixed order: watching, completed, on hold,
                    // dropped, want to watch. The first match wins, so an anime found in both
                    // completed and dropped reports "completed". With no match, currentListStatus
                    // keeps its earlier value.
                    if (data != null) {
                        // Check which list it belongs to
                        if (containsAnime(data.getWatching(), animeId))
                            currentListStatus = "watching";
                        else if (containsAnime(data.getCompleted(), animeId))
                            currentListStatus = "completed";
                        else if (containsAnime(data.getOnHold(), animeId))
                            currentListStatus = "on_hold";
                        else if (containsAnime(data.getDropped(), animeId))
                            currentListStatus = "dropped";
                        else if (containsAnime(data.getWantToWatch(), animeId))
                            currentListStatus = "want_to_watch";

                        if (currentListStatus != null) {
                            btnAddList.setIconResource(R.drawable.ic_bookmark_filled);
                            btnAddList.setIconTintResource(R.color.accent_color);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AnimeListsResponse> call, Throwable t) {
                // Silent fail
            }
        });
    }

    /**
     * A null list counts as not found, and items that are not AnimeListItem are skipped. For
     * example, a list of items with ids 3 and 7 and a target of 7 returns true on the second item.
     */
    private boolean containsAnime(List<?> list, int targetId) {
        if (list == null)
            return false;
        for (Object item : list) {
            if (item instanceof AnimeListsResponse.AnimeListItem) {
                if (((AnimeListsResponse.AnimeListItem) item)
                        .getAnimeId() == targetId)
                    return true;
            }
        }
        return false;
    }

    private void removeFromList() {
        int userId = tokenManager.getUserId();
        loadingOverlay.setVisibility(View.VISIBLE);

        apiService.removeFromAnimeList(userId, animeId).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                loadingOverlay.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // Clearing the status hides the remove option the next time the sheet opens.
                    // It also puts back the outline icon and secondary tint.
                    currentListStatus = null;
                    Toast.makeText(AnimeDetailsActivity.this, "تمت الإزالة من القائمة", Toast.LENGTH_SHORT).show();
                    btnAddList.setIconResource(R.drawable.ic_bookmark);
                    btnAddList.setIconTintResource(R.color.text_secondary);
                } else {
                    Toast.makeText(AnimeDetailsActivity.this, "فشل في إزالة من القائمة", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                loadingOverlay.setVisibility(View.GONE);
                Toast.makeText(AnimeDetailsActivity.this, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Must run before setupToolbar and before any callback touches a view; every view field is
     * null until then.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        posterImage = findViewById(R.id.poster_image);
        titleText = findViewById(R.id.anime_title);
        typeText = findViewById(R.id.anime_type);
        yearText = findViewById(R.id.anime_year);
        episodesCountText = findViewById(R.id.anime_episodes_count);
        statusText = findViewById(R.id.anime_status);
        genresText = findViewById(R.id.anime_genres);
        storyText = findViewById(R.id.anime_story);
        readMoreBtn = findViewById(R.id.btn_read_more);
        loadingOverlay = findViewById(R.id.loading_overlay);
        btnWatch = findViewById(R.id.btn_watch);
        btnAddList = findViewById(R.id.btn_add_list);
        btnShare = findViewById(R.id.btn_share);
    }

    private void setupToolbar() {
        // The toolbar's navigation icon behaves like the system back action.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * The response callbacks run after the request completes. By then the user may have left,
     * which displayAnimeDetails checks with isDestroyed.
     */
    private void fetchAnimeDetails() {
        loadingOverlay.setVisibility(View.VISIBLE);

        apiService.getAnimeDetails(animeId).enqueue(new Callback<AnimeDetailsResponse>() {
            @Override
            public void onResponse(Call<AnimeDetailsResponse> call, Response<AnimeDetailsResponse> response) {
                loadingOverlay.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // The response replaces any earlier data. displayAnimeDetails reads only this
                    // field, so the assignment must come first.
                    animeData = response.body().getData();
                    displayAnimeDetails();
                } else {
                    // The HTTP code is logged even when the request returned 200 but the body's
                    // flag was false.
                    Log.e(TAG, "Failed to fetch details: " + response.code());
                    Toast.makeText(AnimeDetailsActivity.this, "فشل في تحميل التفاصيل", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AnimeDetailsResponse> call, Throwable t) {
                loadingOverlay.setVisibility(View.GONE);
                Log.e(TAG, "Error fetching details", t);
                Toast.makeText(AnimeDetailsActivity.this, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void displayAnimeDetails() {
        // Details that arrive after the user has left the screen are not shown.
        if (animeData == null || isDestroyed())
            return;

        // Title
        titleText.setText(animeData.getTitle());

        // Poster
        String posterUrl = animeData.getFullPosterUrl();
        // A null server poster keeps whatever image the Intent poster already loaded.
        if (posterUrl != null) {
            loadPoster(posterUrl);
        }

        // Type
        String type = animeData.getType();
        if (type != null && !type.isEmpty()) {
            typeText.setText(type);
            typeText.setVisibility(View.VISIBLE);
        } else {
            typeText.setVisibility(View.GONE);
        }

        // Year
        String year = animeData.getYear();
        // "0" is treated as an unknown year. For example, "2019" is shown, while "0", "" or null
        // hides the label.
        if (year != null && !year.isEmpty() && !year.equals("0")) {
            yearText.setText(year);
            yearText.setVisibility(View.VISIBLE);
        } else {
            yearText.setVisibility(View.GONE);
        }

        // Episodes Count
        int episodesCount = animeData.getEpisodes() != null ? animeData.getEpisodes().size() : 0;
        // The server's total count string wins over the size of the loaded episode list. A total
        // of "24" with 12 episodes shows 24; an empty total with 12 episodes shows 12; with
        // neither, the label is hidden.
        String totalEpisodes = animeData.getEpisodesCount();
        if (totalEpisodes != null && !totalEpisodes.isEmpty()) {
            episodesCountText.setText(totalEpisodes + " حلقة");
        } else if (episodesCount > 0) {
            episodesCountText.setText(episodesCount + " حلقة");
        } else {
            episodesCountText.setVisibility(View.GONE);
        }

        // Status
        String status = animeData.getStatus();
        // The status is matched case-insensitively, so "Ongoing" and "ONGOING" both get the
        // ongoing badge. Any other value, including null, hides the badge.
        if ("ongoing".equalsIgnoreCase(status)) {
            statusText.setText("مستمر");
            statusText.setBackgroundResource(R.drawable.status_badge_ongoing);
            statusText.setTextColor(getResources().getColor(R.color.badge_ongoing));
        } else if ("completed".equalsIgnoreCase(status)) {
            statusText.setText("مكتمل");
            statusText.setBackgroundResource(R.drawable.status_badge_completed);
            statusText.setTextColor(getResources().getColor(R.color.badge_completed));
        } else {
            statusText.setVisibility(View.GONE);
        }

        // Genres
        String genres = animeData.getGenres();
        if (genres != null && !genres.isEmpty()) {
            // Format genres with separator
            String formattedGenres = genres.replace(",", " • ");
            genresText.setText(formattedGenres);
            genresText.setVisibility(View.VISIBLE);
        } else {
            genresText.setVisibility(View.GONE);
        }

        // Story
        String story = animeData.getStory();
        if (story != null && !story.isEmpty()) {
            storyText.setText(story.trim());

            // Setup expandable story
            storyText.post(() -> {
                // For example, a story that wraps to 7 lines is clamped to 4 and the button is
                // shown; a 3-line story gets no button and shows in full.
                if (storyText.getLineCount() > 4) {
                    storyText.setMaxLines(4);
                    readMoreBtn.setVisibility(View.VISIBLE);

                    readMoreBtn.setOnClickListener(v -> {
                        if (isStoryExpanded) {
                            storyText.setMaxLines(4);
                            readMoreBtn.setText("اقرأ المزيد");
                        } else {
                            storyText.setMaxLines(Integer.MAX_VALUE);
                            readMoreBtn.setText("عرض أقل");
                        }
                        // The flag flips after the branch, so the branch reads the state from
                        // before the tap. The first tap sees false and expands the story.
                        isStoryExpanded = !isStoryExpanded;
                    });
                }
            });
        }

        // Setup Action buttons
        setupActionButtons();
    }

    /**
     * Glide.with(this) ties the request to this activity's lifecycle. The placeholder colour fills
     * the view while loading and on error, and a 300 ms cross-fade runs when the image arrives.
     */
    private void loadPoster(String url) {
        Glide.with(this)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .centerCrop()
                .placeholder(R.color.placeholder_color)
                .error(R.color.placeholder_color)
                .into(posterImage);
    }

    // ==================== AdsManager Integration ====================

    @Override
    protected void onResume() {
        super.onResume();
        // The manager is fetched again on each resume and kept for onPause and onDestroy.
        adsManager = AdsManager.getInstance(this);
        // A new popup is built on every resume unless one is still showing from before the pause;
        // that one is kept, so that destroy can dismiss it. The ad listener is re-registered each
        // time so ads target this activity.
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
            public void onShowInterstitialAd(String adUrl, AdsManager.OnAdClosedListener onAdClosed) {
                showAdInternal(adUrl, onAdClosed);
            }
        });
        // Resumed last, after the page type and listener are set, so any ad it triggers reaches
        // this activity's listener.
        adsManager.resume();
    }

    private void showAdInternal(String adUrl, AdsManager.OnAdClosedListener adClosedListener) {
        // Ads arriving while the activity is finishing or destroyed are dropped. No popup is
        // shown, and the closed callback is not run.
        if (isFinishing() || isDestroyed())
            return;
        // The manager's listener may be called off the main thread, so the dialog work is moved
        // onto the UI thread.
        runOnUiThread(() -> {
            if (adPopupDialog != null) {
                if (!adPopupDialog.isShowing()) {
                    // The dismiss listener is set only when this call shows the popup, so closing
                    // it reports to the caller that opened it.
                    adPopupDialog.setOnDismissListener(() -> {
                        if (adClosedListener != null)
                            adClosedListener.onAdClosed();
                    });
                    adPopupDialog.show(adUrl);
                } else if (adClosedListener != null) {
                    // When a popup is already up, or none exists, the caller's closed callback
                    // runs at once. That way the watch flow still reaches the episodes screen
                    // instead of waiting for a popup that will not open.
                    adClosedListener.onAdClosed();
                }
            } else if (adClosedListener != null) {
                adClosedListener.onAdClosed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses the shared manager, so it resumes later with this activity's listener
        // re-registered in onResume.
        if (adsManager != null)
            adsManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both null checks cover an activity that finished in onCreate before onResume assigned
        // these fields. Dismissing here closes a popup that is still open when the activity goes
        // away.
        if (adsManager != null)
            adsManager.stopAdTimer();
        if (adPopupDialog != null)
            adPopupDialog.dismiss();
    }
}
