package com.alrotix.animeshifter;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alrotix.animeshifter.ui.AdPopupDialog;
import com.alrotix.animeshifter.utils.AdsManager;

/**
 * Plays an embedded server's page, passed as "video_url", in a WebView. Ads run in PLAYER mode,
 * the one page type with a repeating ad timer.
 */
public class EmbeddedPlayerActivity extends AppCompatActivity {

    /**
     * Only video_url is required; either title may be missing, and then its view keeps the text
     * from the layout.
     */
    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_ANIME_TITLE = "anime_title";
    public static final String EXTRA_EPISODE_TITLE = "episode_title";

    private WebView playerWebView;

    // Ads
    private AdsManager adsManager;
    private AdPopupDialog adPopupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embedded_player);

        String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        String animeTitle = getIntent().getStringExtra(EXTRA_ANIME_TITLE);
        String episodeTitle = getIntent().getStringExtra(EXTRA_EPISODE_TITLE);

        // The activity closes before anything is loaded when there is no URL to play.
        if (videoUrl == null || videoUrl.isEmpty()) {
            Toast.makeText(this, "خطأ في تحميل الفيديو", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // These lookups come after the URL check, so when the screen closes early they never run
        // and playerWebView stays null.
        playerWebView = findViewById(R.id.player_webview);
        ImageView btnBack = findViewById(R.id.btn_back);
        TextView animeTitleText = findViewById(R.id.anime_title);
        TextView episodeTitleText = findViewById(R.id.episode_title);

        btnBack.setOnClickListener(v -> finish());
        if (animeTitle != null) {
            animeTitleText.setText(animeTitle);
        }
        if (episodeTitle != null) {
            episodeTitleText.setText(episodeTitle);
        }

        WebSettings settings = playerWebView.getSettings();
        // JavaScript and DOM storage are switched on for the loaded page. The plain WebViewClient
        // keeps link clicks inside this WebView instead of handing them to another app.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        playerWebView.setWebViewClient(new WebViewClient());
        playerWebView.setWebChromeClient(new WebChromeClient());
        playerWebView.loadUrl(videoUrl);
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
        adsManager.setPageType(AdsManager.PageType.PLAYER);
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
     * Every path calls the closed listener exactly once: after dismissal when the ad shows, or at
     * once when a dialog is already open or missing. A call after finish is dropped.
     */
    private void showAdInternal(String adUrl, AdsManager.OnAdClosedListener listener) {
        if (isFinishing() || isDestroyed()) return;
        runOnUiThread(() -> {
            if (adPopupDialog != null) {
                if (!adPopupDialog.isShowing()) {
                    // The listener is set before show(), and each show replaces the one left by
                    // the previous ad.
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
        // This pairs with resume() in onResume.
        super.onPause();
        // Pause Ads
        if (adsManager != null) {
            adsManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // If onCreate closed early, onResume never ran, so all three fields can be null here.
        super.onDestroy();
        // Clean up Ads
        if (adsManager != null) {
            adsManager.stopAdTimer();
        }
        if (adPopupDialog != null) {
            // Dismissing here stops the dialog from outliving its window.
            adPopupDialog.dismiss();
        }
        if (playerWebView != null) {
            // After destroy() the WebView must not be used again.
            playerWebView.destroy();
        }
    }
}
