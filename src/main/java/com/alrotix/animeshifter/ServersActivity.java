/*
 * Shows the servers for one episode, whose id arrives as an intent extra, and sends the chosen
 * server either to the in-app player screen or, for URLs that end in a known video extension, to
 * an external player picked from a bottom sheet. onCreate checks the id and the network, then
 * fetchEpisodeDetails loads the servers. On success it chains fetchAnimeEpisodes, whose episode
 * list fills prevEpisodeId and nextEpisodeId and reveals the navigation buttons. Titles from the
 * response replace those from the intent, and the title fields feed the players, downloads and
 * problem reports. Ad popups are wired up in onResume, paused in onPause and torn down in
 * onDestroy.
 */
package com.alrotix.animeshifter;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.alrotix.animeshifter.adapters.ServersAdapter;
import com.alrotix.animeshifter.api.AnimeApiService;
import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.AnimeDetailsResponse;
import com.alrotix.animeshifter.api.models.BasicResponse;
import com.alrotix.animeshifter.api.models.EpisodeDetailsResponse;
import com.alrotix.animeshifter.api.models.ReportRequest;
import com.alrotix.animeshifter.api.models.ReportResponse;
import com.alrotix.animeshifter.api.models.WatchProgressRequest;
import com.alrotix.animeshifter.ui.AdPopupDialog;
import com.alrotix.animeshifter.utils.AdsManager;
import com.alrotix.animeshifter.utils.NetworkUtils;
import com.alrotix.animeshifter.utils.TokenManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServersActivity extends AppCompatActivity {
    private static final String TAG = "ServersActivity";
    /**
     * onCreate reads these keys, and navigateToEpisode reuses them to restart this screen for a
     * neighbouring episode; it passes no episode title there, so the new screen takes the title
     * from its own details response.
     */
    public static final String EXTRA_EPISODE_ID = "episode_id";
    public static final String EXTRA_EPISODE_TITLE = "episode_title";
    public static final String EXTRA_ANIME_TITLE = "anime_title";

    private RecyclerView serversRecycler;
    private ProgressBar loading;
    private TextView noServers;
    private TextView animeTitleText;
    private TextView episodeTitleText;
    private ImageView btnBack;
    private ImageView btnReport;
    private View btnPrevEpisode;
    private View btnNextEpisode;

    private ServersAdapter adapter;
    private AnimeApiService apiService;
    private TokenManager tokenManager;

    private int episodeId;
    private String episodeTitle;
    private String animeTitle;
    /**
     * -1 means there is no neighbour on that side: navigateToEpisode ignores clicks while the
     * value is -1. Only setupNavigationButtons replaces it, and only when the current episode is
     * found in the anime's list.
     */
    private int nextEpisodeId = -1;
    private int prevEpisodeId = -1;

    // Ads
    private AdsManager adsManager;
    private AdPopupDialog adPopupDialog;

    /**
     * These package names pin ACTION_VIEW intents to one external player each; openPlayStore
     * receives them when launching fails.
     */
    private static final String VLC_PACKAGE = "org.videolan.vlc";
    private static final String MX_PACKAGE = "com.mxtech.videoplayer.ad";
    private static final String MX_PRO_PACKAGE = "com.mxtech.videoplayer.pro";

    // Direct video extensions
    private static final String[] DIRECT_VIDEO_EXTENSIONS = {
        ".mp4", ".mkv", ".webm", ".m3u8", ".avi", ".mov", ".flv", ".wmv", ".3gp", ".ts"
    };

    // Current video info for player selection
    private String currentVideoUrl;
    /**
     * handleServerClick sets both fields before either player path, because the chooser callbacks
     * and openEmbeddedPlayer read them here instead of getting the server as an argument.
     */
    private String currentServerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers);

        apiService = ApiClient.getApiService();
        tokenManager = new TokenManager(this);

        // Get intent data
        episodeId = getIntent().getIntExtra(EXTRA_EPISODE_ID, -1);
        episodeTitle = getIntent().getStringExtra(EXTRA_EPISODE_TITLE);
        animeTitle = getIntent().getStringExtra(EXTRA_ANIME_TITLE);

        // getIntExtra returns the -1 default when the extra is missing, and nothing can be loaded
        // without an id. The return is needed because finish() does not stop the rest of onCreate
        // from running.
        if (episodeId == -1) {
            Toast.makeText(this, "خطأ في تحميل السيرفرات", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // initViews must run before setupAdapter and the title setters below, because they use the
        // view fields it assigns.
        initViews();
        setupAdapter();

        if (animeTitle != null) {
            animeTitleText.setText(animeTitle);
        }
        if (episodeTitle != null) {
            episodeTitleText.setText(episodeTitle);
        }

        // Check network first
        if (!NetworkUtils.isInternetAvailable(this)) {
            Toast.makeText(this, "لا يوجد اتصال بالإنترنت", Toast.LENGTH_LONG).show();
            noServers.setVisibility(View.VISIBLE);
            noServers.setText("لا يوجد اتصال بالإنترنت");
            // Without a network no request is made, so the list and the navigation buttons stay in
            // their layout state until the screen is reopened.
            return;
        }

        fetchEpisodeDetails();
    }

    private void initViews() {
        btnBack = findViewById(R.id.btn_back);
        btnReport = findViewById(R.id.btn_report);
        animeTitleText = findViewById(R.id.anime_title);
        episodeTitleText = findViewById(R.id.episode_title);
        serversRecycler = findViewById(R.id.servers_recycler);
        loading = findViewById(R.id.loading);
        noServers = findViewById(R.id.no_servers);
        btnPrevEpisode = findViewById(R.id.btn_prev_episode);
        btnNextEpisode = findViewById(R.id.btn_next_episode);

        btnBack.setOnClickListener(v -> onBackPressed());
        btnReport.setOnClickListener(v -> showReportDialog());

        // The lambdas read the id fields at click time, so values that setupNavigationButtons
        // writes later take effect without registering the listeners again.
        btnPrevEpisode.setOnClickListener(v -> navigateToEpisode(prevEpisodeId));
        btnNextEpisode.setOnClickListener(v -> navigateToEpisode(nextEpisodeId));
    }

    private void navigateToEpisode(int targetEpisodeId) {
        if (targetEpisodeId == -1) return;

        // A fresh copy of this screen is started and this one finished, so moving between episodes
        // does not stack screens on the back stack.
        Intent intent = new Intent(this, ServersActivity.class);
        intent.putExtra(EXTRA_EPISODE_ID, targetEpisodeId);
        intent.putExtra(EXTRA_ANIME_TITLE, animeTitle);
        startActivity(intent);
        finish();
    }

    private void setupAdapter() {
        // A row tap goes to handleServerClick, and the row's download action passes the server's
        // URL and name straight to downloadEpisode.
        adapter = new ServersAdapter();
        serversRecycler.setLayoutManager(new LinearLayoutManager(this));
        serversRecycler.setAdapter(adapter);

        adapter.setOnServerClickListener(new ServersAdapter.OnServerClickListener() {
            @Override
            public void onServerClick(EpisodeDetailsResponse.Server server, int position) {
                handleServerClick(server);
            }

            @Override
            public void onDownloadClick(EpisodeDetailsResponse.Server server, int position) {
                downloadEpisode(server.getUrl(), server.getName());
            }
        });
    }

    private void fetchEpisodeDetails() {
        // The list stays hidden until displayServers finds servers. On the success path the
        // spinner stays on until fetchAnimeEpisodes finishes.
        loading.setVisibility(View.VISIBLE);
        serversRecycler.setVisibility(View.GONE);

        apiService.getEpisodeDetails(episodeId).enqueue(new Callback<EpisodeDetailsResponse>() {
            @Override
            public void onResponse(Call<EpisodeDetailsResponse> call, Response<EpisodeDetailsResponse> response) {
                // A successful response without data is shown as a server error.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()
                        && response.body().getData() != null) {
                    EpisodeDetailsResponse.EpisodeDetails episode = response.body().getData();
                    // Servers are shown before the second request starts, so playback does not
                    // wait for the episode navigation data.
                    displayServers(episode);
                    // Fetch anime details for episode navigation
                    fetchAnimeEpisodes(episode.getAnimeId());
                } else {
                    // Only the failure paths hide the spinner here; on success the callbacks in
                    // fetchAnimeEpisodes hide it.
                    loading.setVisibility(View.GONE);
                    Log.e(TAG, "Failed to fetch episode details: " + response.code());
                    Toast.makeText(ServersActivity.this, "فشل في تحميل السيرفرات", Toast.LENGTH_SHORT).show();
                    noServers.setVisibility(View.VISIBLE);
                    noServers.setText("خطأ في الخادم");
                }
            }

            @Override
            public void onFailure(Call<EpisodeDetailsResponse> call, Throwable t) {
                loading.setVisibility(View.GONE);
                Log.e(TAG, "Error fetching episode details", t);
                Toast.makeText(ServersActivity.this, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
                noServers.setVisibility(View.VISIBLE);
                noServers.setText("خطأ في الاتصال");
            }
        });
    }

    private void fetchAnimeEpisodes(int animeId) {
        // This request serves only episode navigation. Both callbacks hide the spinner, whatever
        // the outcome.
        apiService.getAnimeDetails(animeId).enqueue(new Callback<AnimeDetailsResponse>() {
            @Override
            public void onResponse(Call<AnimeDetailsResponse> call, Response<AnimeDetailsResponse> response) {
                loading.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()
                        && response.body().getData() != null) {
                    List<AnimeDetailsResponse.EpisodeData> episodes = response.body().getData().getEpisodes();
                    setupNavigationButtons(episodes);
                }
            }

            @Override
            public void onFailure(Call<AnimeDetailsResponse> call, Throwable t) {
                loading.setVisibility(View.GONE);
                // Silently fail, navigation buttons just won't show
            }
        });
    }

    /**
     * The neighbours come from list order. Example: ids [10, 12, 15] with episodeId 12 give
     * currentIndex 1, prev 10 and next 15, and both buttons are shown. With episodeId 10 only next
     * (12) is set. An id missing from the list changes nothing. This method only ever makes the
     * buttons visible.
     */
    private void setupNavigationButtons(List<AnimeDetailsResponse.EpisodeData> episodes) {
        if (episodes == null || episodes.isEmpty()) return;

        // Find current episode index
        int currentIndex = -1;
        for (int i = 0; i < episodes.size(); i++) {
            if (episodes.get(i).getId() == episodeId) {
                currentIndex = i;
                break;
            }
        }

        if (currentIndex == -1) return;

        // Setup previous button
        if (currentIndex > 0) {
            prevEpisodeId = episodes.get(currentIndex - 1).getId();
            btnPrevEpisode.setVisibility(View.VISIBLE);
        }

        // Setup next button
        if (currentIndex < episodes.size() - 1) {
            nextEpisodeId = episodes.get(currentIndex + 1).getId();
            btnNextEpisode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Response titles overwrite the intent titles both on screen and in the fields, since those
     * fields feed the players, downloads and reports. With no servers, noServers is shown and the
     * list stays hidden from fetchEpisodeDetails.
     */
    private void displayServers(EpisodeDetailsResponse.EpisodeDetails episode) {
        if (episode == null) return;

        // Update anime and episode titles
        if (episode.getAnimeTitle() != null) {
            animeTitleText.setText(episode.getAnimeTitle());
            animeTitle = episode.getAnimeTitle();
        }
        if (episode.getTitle() != null) {
            episodeTitleText.setText(episode.getTitle());
            episodeTitle = episode.getTitle();
        }

        List<EpisodeDetailsResponse.Server> servers = episode.getServers();

        if (servers == null || servers.isEmpty()) {
            noServers.setVisibility(View.VISIBLE);
            return;
        }

        adapter.setServers(servers);
        serversRecycler.setVisibility(View.VISIBLE);
    }

    private void handleServerClick(EpisodeDetailsResponse.Server server) {
        // A null server or a missing or empty URL is rejected before any watch progress is
        // recorded.
        if (server == null || server.getUrl() == null || server.getUrl().isEmpty()) {
            Toast.makeText(this, "رابط السيرفر غير متاح", Toast.LENGTH_SHORT).show();
            return;
        }

        // Start watch progress
        recordWatchProgress();

        // Stored before branching, because both the chooser callbacks and openEmbeddedPlayer read
        // these fields.
        String url = server.getUrl();
        currentVideoUrl = url;
        currentServerName = server.getName();

        // Check if it's a direct video URL
        if (isDirectVideoUrl(url)) {
            // Direct video - show player chooser
            showPlayerChooser();
        } else {
            // Embedded player - open directly
            openEmbeddedPlayer();
        }
    }

    /**
     * Runs only for a logged-in user. It sends a fixed record with 0.0 progress, 0 and false for
     * the current episode. The call is asynchronous and its result is only logged, so playback
     * starts without waiting for it.
     */
    private void recordWatchProgress() {
        if (tokenManager != null && tokenManager.isLoggedIn()) {
            int userId = tokenManager.getUserId();
            // Initiate watch progress at 0%
            WatchProgressRequest request = new WatchProgressRequest(episodeId, userId, 0.0, 0, false);

            apiService.updateWatchProgress(request).enqueue(new Callback<BasicResponse>() {
                @Override
                public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                    if (response.isSuccessful()) {
                        Log.d(TAG, "Watch progress initiated");
                    }
                }

                @Override
                public void onFailure(Call<BasicResponse> call, Throwable t) {
                    Log.e(TAG, "Failed to initiate watch progress", t);
                }
            });
        }
    }

    private boolean isDirectVideoUrl(String url) {
        if (url == null || url.isEmpty()) return false;
        String lowerUrl = url.toLowerCase();
        // Remove query params for extension check
        int queryIndex = lowerUrl.indexOf('?');
        if (queryIndex > 0) {
            lowerUrl = lowerUrl.substring(0, queryIndex);
        }

        for (String ext : DIRECT_VIDEO_EXTENSIONS) {
            if (lowerUrl.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private void openEmbeddedPlayer() {
        // The extras use plain string keys, not the EXTRA_ constants, so renaming a key must be
        // matched wherever it is read.
        Intent intent = new Intent(this, EmbeddedPlayerActivity.class);
        intent.putExtra("video_url", currentVideoUrl);
        intent.putExtra("server_name", currentServerName);
        intent.putExtra("anime_title", animeTitle);
        intent.putExtra("episode_title", episodeTitle);
        startActivity(intent);
    }

    private void showPlayerChooser() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_player_chooser, null);
        dialog.setContentView(view);

        // The embedded option is null-checked, but the other two options are used directly, so the
        // sheet layout must contain option_vlc and option_mx.
        LinearLayout optionEmbedded = view.findViewById(R.id.option_embedded);
        LinearLayout optionVlc = view.findViewById(R.id.option_vlc);
        LinearLayout optionMx = view.findViewById(R.id.option_mx);

        // Hide embedded option for direct videos
        if (optionEmbedded != null) {
            optionEmbedded.setVisibility(View.GONE);
        }

        // The sheet is dismissed before launching, so it is not left open over this screen on
        // return.
        optionVlc.setOnClickListener(v -> {
            dialog.dismiss();
            openWithVlc();
        });

        optionMx.setOnClickListener(v -> {
            dialog.dismiss();
            openWithMxPlayer();
        });

        dialog.show();
    }

    /**
     * When no activity in the pinned package handles the intent, startActivity throws
     * ActivityNotFoundException, and the catch sends the user to the store page instead.
     */
    private void openWithVlc() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(VLC_PACKAGE);
            intent.setDataAndType(Uri.parse(currentVideoUrl), "video/*");
            intent.putExtra("title", animeTitle + " - " + episodeTitle);
            startActivity(intent);
        } catch (Exception e) {
            openPlayStore(VLC_PACKAGE);
        }
    }

    /**
     * Only the pro package is checked with isPackageInstalled. If the free package is missing,
     * startActivity throws, and the store fallback always opens the free package's page.
     */
    private void openWithMxPlayer() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Try MX Player Pro first, then regular
            if (isPackageInstalled(MX_PRO_PACKAGE)) {
                intent.setPackage(MX_PRO_PACKAGE);
            } else {
                intent.setPackage(MX_PACKAGE);
            }

            intent.setDataAndType(Uri.parse(currentVideoUrl), "video/*");
            intent.putExtra("title", animeTitle + " - " + episodeTitle);
            startActivity(intent);
        } catch (Exception e) {
            openPlayStore(MX_PACKAGE);
        }
    }

    /**
     * The market: scheme is tried first. If nothing handles it, the web store URL is opened
     * instead, and an exception from that second attempt reaches the caller.
     */
    private void openPlayStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, which is mapped to
     * false.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Download episode using DownloadManager - works in background
     */
    private void downloadEpisode(String url, String serverName) {
        // An empty or null URL returns silently, unlike the play path, which shows a toast.
        if (url == null || url.isEmpty()) {
            return;
        }

        try {
            // DownloadManager.Request rejects URIs that are not http or https by throwing
            // IllegalArgumentException, which lands in the catch below.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            // Set title and filename based on anime and episode info
            String title = (animeTitle != null ? animeTitle : "Anime") + " - " +
                    (episodeTitle != null ? episodeTitle : "Episode");
            // Clean filename from special characters
            String fileName = (title + "_" + serverName + ".mp4").replaceAll("[\\\\/:*?\"<>|]", "_");

            // Example of the file name built above: titles "Show" and "Ep 1" with server "S/1"
            // give "Show - Ep 1_S/1.mp4", which becomes "Show - Ep 1_S_1.mp4" because each of \ /
            // : * ? " < > | is turned into '_'. The ".mp4" ending is added whatever the URL's
            // format.
            request.setTitle(title);
            request.setDescription("Downloading from " + serverName);
            // The notification stays visible while the download runs and after it completes. The
            // file goes to the public Downloads directory under the cleaned name.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.allowScanningByMediaScanner();

            // getSystemService can return null. The id returned by enqueue is discarded, so this
            // screen does not track the download's progress.
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                downloadManager.enqueue(request);
                Toast.makeText(this, "بدأ التحميل: " + fileName, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "خدمة التحميل غير متاحة", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Download error", e);
            Toast.makeText(this, "خطأ في بدء التحميل", Toast.LENGTH_SHORT).show();
        }
    }

    private void showReportDialog() {
        String[] reportOptions = {
            "الفيديو لا يعمل",
            "مشكلة في الصوت",
            "مشكلة في الترجمة",
            "أريد سيرفر تحميل مباشر",
            "أخرى"
        };

        // This array runs parallel to reportOptions: the index `which` from setItems picks the API
        // code at the same position. Adding or reordering an option means changing both arrays in
        // the same order.
        String[] reportTypes = {
            "video_not_loading",
            "audio_issue",
            "subtitle_issue",
            "request_download_url",
            "other"
        };

        new MaterialAlertDialogBuilder(this)
                .setTitle("الإبلاغ عن مشكلة")
                .setItems(reportOptions, (dialog, which) -> {
                    submitReport(reportTypes[which]);
                })
                .setNegativeButton("إلغاء", null)
                .show();
    }

    private void submitReport(String reportType) {
        Toast.makeText(this, "جاري إرسال البلاغ...", Toast.LENGTH_SHORT).show();

        // The report carries the episode id, the chosen code and the current title fields. The
        // titles can be null if neither the intent nor the response supplied them.
        ReportRequest request = new ReportRequest(episodeId, reportType, animeTitle, episodeTitle);

        apiService.submitReport(request).enqueue(new Callback<ReportResponse>() {
            @Override
            public void onResponse(Call<ReportResponse> call, Response<ReportResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    Toast.makeText(ServersActivity.this, "تم إرسال البلاغ بنجاح", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ServersActivity.this, "فشل في إرسال البلاغ", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ReportResponse> call, Throwable t) {
                Toast.makeText(ServersActivity.this, "فشل في إرسال البلاغ: خطأ في الاتصال", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Initialize and resume Ads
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
     * No callback runs once the screen is finishing or destroyed. Otherwise the listener is called
     * exactly once: at once when the popup is missing or already showing, or on dismissal when a
     * new ad is shown. runOnUiThread lets the ad callback arrive on any thread, and on the main
     * thread it runs immediately.
     */
    private void showAdInternal(String adUrl, AdsManager.OnAdClosedListener listener) {
        if (isFinishing() || isDestroyed()) return;
        runOnUiThread(() -> {
            if (adPopupDialog != null) {
                if (!adPopupDialog.isShowing()) {
                    // Each show replaces the dismiss listener, so only the closed-listener of the
                    // ad currently shown is notified.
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
        // Only pauses. The manager and popup are kept so that onResume can resume them without
        // rebuilding the popup.
        super.onPause();
        // Pause Ads
        if (adsManager != null) {
            adsManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clean up Ads
        if (adsManager != null) {
            // The timer is stopped and the popup dismissed so that no ad fires after this screen's
            // window is gone, which would otherwise leak the dialog window.
            adsManager.stopAdTimer();
        }
        if (adPopupDialog != null) {
            adPopupDialog.dismiss();
        }
    }
}
