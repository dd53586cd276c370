package com.alrotix.animeshifter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrotix.animeshifter.utils.AdsManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class EmbeddedPlayerActivityTest extends AppTestSupport {

    @Test
    public void loadsTheUrlAndShowsTheAdPopupEveryThreeMinutes() throws Exception {
        String origin = backend.getBaseUrl().replace("/api/", "");
        // The launcher fetches the ad settings at start-up.
        AdsManager.getInstance(app()).initialize();
        // Waits for the settings reply to enable ads before the player is opened.
        waitFor(() -> AdsManager.getInstance(app()).isAdsEnabled());

        Intent intent = new Intent(app(), EmbeddedPlayerActivity.class)
                .putExtra(EmbeddedPlayerActivity.EXTRA_VIDEO_URL, origin + "/embed/14")
                .putExtra(EmbeddedPlayerActivity.EXTRA_ANIME_TITLE, "سيف الظلال")
                .putExtra(EmbeddedPlayerActivity.EXTRA_EPISODE_TITLE, "الحلقة 2");
        EmbeddedPlayerActivity activity = Robolectric.buildActivity(EmbeddedPlayerActivity.class, intent).setup().get();
        assertEquals(origin + "/embed/14",
                shadowOf((WebView) activity.findViewById(R.id.player_webview)).getLastLoadedUrl());
        assertEquals("الحلقة 2", ((TextView) activity.findViewById(R.id.episode_title)).getText().toString());

        // idleFor advances the looper's clock. With no dialog at 2:00 and one showing at 3:01, the
        // timer's first tick falls between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The popup's WebView loads the ad URL that AdsManager passed to onShowAd.
        assertEquals(origin + "/ad", shadowOf((WebView) ad.findViewById(R.id.ad_webview)).getLastLoadedUrl());
    }
}
