package com.alrotix.animeshifter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.AnimeDetailsActivity;
import com.alrotix.animeshifter.AppTestSupport;
import com.alrotix.animeshifter.HomeActivity;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.ScheduleActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/*
 * AdsManager is instrumented so that its System.currentTimeMillis() reads Robolectric's clock,
 * which idleFor() moves; outside instrumented classes it is the real clock.
 */
@Config(instrumentedPackages = "com.alrotix.animeshifter.utils.AdsManager")
public class AdsManagerTest extends AppTestSupport {

    @Before
    public void setClockToToday() {
        // Robolectric's clock starts near 0; a device's shows the date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Test
    public void interstitialShowsPopupThenContinuesAndSkipsWithinCooldown() throws Exception {
        // The launcher loads the ad settings from the server; a popular anime's tap opens its details.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView popular = activity.findViewById(R.id.popular_recycler);
        waitFor(() -> AdsManager.getInstance(app()).isAdsEnabled() && popular.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();

        popular.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The close button appears after the countdown; closing continues to the details.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.close_button_container).getVisibility());
        popup.findViewById(R.id.btn_close).performClick();
        assertFalse(popup.isShowing());
        assertDetailsOpened(activity);

        // Within the cooldown the tap continues at once, without a popup.
        popular.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertDetailsOpened(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void interstitialSkipsWithoutAdsOrLinkAndShowsAgainAfterCooldown() throws Exception {
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        int[] continued = {0};
        AdsManager.OnAdClosedListener next = () -> continued[0]++;

        // Settings cached by an earlier run: ads off, then ads on without a link.
        assertFalse(cached(false, backend.getBaseUrl().replace("api/", "ad")).showInterstitial(activity, next));
        assertEquals(1, continued[0]);
        AdsManager ads = cached(true, "");
        assertFalse(ads.showInterstitial(activity, next));
        assertEquals(2, continued[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // With the server's link: a popup; 39 s after it none, after 41 s one again.
        ads.initialize();
        waitFor(() -> !ads.getDirectLink().isEmpty());
        assertTrue(ads.showInterstitial(activity, next));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.btn_close).performClick();
        assertEquals(3, continued[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(34));
        assertFalse(ads.showInterstitial(activity, next));
        assertEquals(4, continued[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ads.showInterstitial(activity, next));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, continued[0]);
    }

    private static AdsManager cached(boolean enabled, String link) {
        app().getSharedPreferences("ads_prefs", 0).edit()
                .putBoolean("ads_enabled", enabled).putString("direct_link", link).commit();
        ReflectionHelpers.setStaticField(AdsManager.class, "instance", null);
        return AdsManager.getInstance(app());
    }

    private static void assertDetailsOpened(HomeActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimeDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("anime_id", 0));
    }
}
