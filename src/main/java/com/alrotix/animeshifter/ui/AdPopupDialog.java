/*
 * Shows a URL in a WebView inside a non-cancelable, dimmed dialog whose ad container is sized to
 * 80% of the screen width and 50% of its height. show() builds the dialog, loads the page and
 * starts a 4-second countdown; while the countdown runs the close button is hidden, and when it
 * ends the button replaces the countdown text. The button calls dismiss(), which cancels the
 * timer, destroys the WebView, closes the dialog and then notifies the optional listener. A second
 * show on the same instance replaces the references to the first dialog and its views.
 */
package com.alrotix.animeshifter.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrotix.animeshifter.R;

public class AdPopupDialog {
    private static final int COUNTDOWN_SECONDS = 4;

    private Context context;
    private Dialog dialog;
    private WebView webView;
    private ProgressBar loading;
    private FrameLayout closeButtonContainer;
    private TextView countdownText;
    private ImageView btnClose;
    private CountDownTimer countDownTimer;
    private OnDismissListener onDismissListener;

    public interface OnDismissListener {
        void onDismiss();
    }

    public AdPopupDialog(Context context) {
        this.context = context;
    }

    public void show(String url) {
        // A null or empty URL returns before any dialog is created, so no dismiss listener fires
        // for this call.
        if (url == null || url.isEmpty()) return;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Inflated without a parent, which is why the container's size is set explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ad_popup, null);
        dialog.setContentView(view);

        // Calculate dimensions
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        
        // Set FrameLayout size: 80% width, 50% height
        FrameLayout adContainer = view.findViewById(R.id.ad_container);
        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        // For example, a 1080×2400 px screen gives a container of 864×1200 px.
        params.width = (int) (screenWidth * 0.8);
        params.height = (int) (screenHeight * 0.5);
        adContainer.setLayoutParams(params);

        webView = view.findViewById(R.id.ad_webview);
        loading = view.findViewById(R.id.ad_loading);
        closeButtonContainer = view.findViewById(R.id.close_button_container);
        countdownText = view.findViewById(R.id.countdown_text);
        btnClose = view.findViewById(R.id.btn_close);

        // The view lookups above must come first, because setupWebView and startCountdown use
        // these fields.
        setupWebView(url);

        btnClose.setOnClickListener(v -> dismiss());

        startCountdown();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window fills the screen with a transparent background, so only the sized
            // container shows over the dimmed backdrop.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Deeper dimming (0.7) of the background behind the dialog
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.7f;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(layoutParams);
        }

        // Back presses and outside touches do not close it; within this class, the close button
        // shown after the countdown is the only control that calls dismiss.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void setupWebView(String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner stays visible until the page finishes loading, then is removed from
                // the layout.
                loading.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
    }

    private void startCountdown() {
        countdownText.setVisibility(View.VISIBLE);
        closeButtonContainer.setVisibility(View.GONE);

        // 4,000 ms in total, with a tick every 1,000 ms.
        countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding one rounds the remaining time up, e.g. 2,980 ms left shows 3 and 980 ms
                // shows 1, so 0 is never displayed before onFinish hides the text.
                int sec = (int) (millisUntilFinished / 1000) + 1;
                countdownText.setText(String.valueOf(sec));
            }

            @Override
            public void onFinish() {
                countdownText.setVisibility(View.GONE);
                // Only from this point can the user reach btnClose.
                closeButtonContainer.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void dismiss() {
        // The timer is cancelled first so onFinish cannot change views after teardown.
        if (countDownTimer != null) countDownTimer.cancel();
        if (webView != null) {
            webView.stopLoading();
            // The WebView is destroyed on each dismiss; showing again needs a new show call, which
            // inflates a fresh one.
            webView.destroy();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The listener runs on every call, whether or not the dialog was still showing.
        if (onDismissListener != null) onDismissListener.onDismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
