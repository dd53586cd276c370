/*
 * Tests the popup ad that AdsManager puts in front of an action: shown on a tap with the action
 * held until the popup closes, skipped with the action run at once when ads are off, the link is
 * empty or a popup showed within the cooldown, and handed to the resumed screen when no Activity
 * is given. Settings reach AdsManager from the server through HomeActivity or through cached,
 * which stores the preferences and drops the singleton so the next getInstance reads them. Each
 * listener counts its calls in a one-element int array, which a lambda may change.
 */
package com.alrotix.animeshifter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.AnimeDetailsActivity;
import com.alrotix.animeshifter.AppTestSupport;
import com.alrotix.animeshifter.EmbeddedPlayerActivity;
import com.alrotix.animeshifter.EpisodesActivity;
import com.alrotix.animeshifter.HistoryActivity;
import com.alrotix.animeshifter.HomeActivity;
import com.alrotix.animeshifter.LatestEpisodesActivity;
import com.alrotix.animeshifter.ProfileActivity;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.ScheduleActivity;
import com.alrotix.animeshifter.ServersActivity;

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
        // The tap needs ads enabled to show a popup and a popular item to tap; the idle then lets
        // the list bind its rows so the first view holder exists.
        waitFor(() -> AdsManager.getInstance(app()).isAdsEnabled() && popular.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();

        popular.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The details screen is not started while the popup is up.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The close button appears after the countdown; closing continues to the details.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.close_button_container).getVisibility());
        popup.findViewById(R.id.btn_close).performClick();
        assertFalse(popup.isShowing());
        // The held action runs on close and opens anime 1, the first popular item.
        assertDetailsOpened(activity);

        // Within the cooldown the tap continues at once, without a popup.
        popular.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertDetailsOpened(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog is still the latest, so no second popup was made.
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void interstitialSkipsWithoutAdsOrLinkAndShowsAgainAfterCooldown() throws Exception {
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        int[] continued = {0};
        AdsManager.OnAdClosedListener next = () -> continued[0]++;

        // Settings cached by an earlier run: ads off, then ads on without a link.
        assertFalse(cached(false, backend.getBaseUrl().replace("api/", "ad")).showInterstitial(activity, next));
        // Ads off: false, no popup even with a link, and the action runs at once (count 1).
        assertEquals(1, continued[0]);
        AdsManager ads = cached(true, "");
        // Ads on with an empty link also skips (count 2), and the idle shows that no dialog was
        // created at all.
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
        // 5 + 34 = 39 s after the popup showed: still inside the cooldown, so the call skips and
        // runs the action (count 4).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(34));
        assertFalse(ads.showInterstitial(activity, next));
        assertEquals(4, continued[0]);
        // 39 + 2 = 41 s: past the cooldown, so a new popup shows and the action waits (count stays
        // 4), which puts the cooldown between 39 and 41 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ads.showInterstitial(activity, next));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, continued[0]);
    }

    @Test
    public void aRequestDuringAScreensPopupContinuesAtOnceAndTheFirstOnClose() throws Exception {
        signIn();
        String origin = backend.getBaseUrl().replace("api/", "");
        Intent[] screens = {
                new Intent(app(), EpisodesActivity.class).putExtra(EpisodesActivity.EXTRA_ANIME_ID, 1),
                new Intent(app(), HistoryActivity.class), new Intent(app(), ScheduleActivity.class),
                new Intent(app(), LatestEpisodesActivity.class), new Intent(app(), ProfileActivity.class),
                new Intent(app(), ServersActivity.class).putExtra(ServersActivity.EXTRA_EPISODE_ID, 14),
                new Intent(app(), AnimeDetailsActivity.class).putExtra(AnimeDetailsActivity.EXTRA_ANIME_ID, 3),
                new Intent(app(), EmbeddedPlayerActivity.class).putExtra(EmbeddedPlayerActivity.EXTRA_VIDEO_URL, origin + "embed/14")};
        for (Intent screen : screens) {
            // Without an Activity, showInterstitial hands the ad to the resumed screen's popup.
            AdsManager ads = cached(true, origin + "ad");
            // A fresh AdsManager per screen comes from cached; setup takes the screen through to
            // resumed so it is the one that receives the popup.
            Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
            int[] first = {0}, second = {0};
            assertTrue(ads.showInterstitial(() -> first[0]++));
            Dialog popup = ShadowDialog.getLatestDialog();
            // 41 s is past the cooldown found above, so only the open popup can make the second
            // request skip.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
            assertTrue(ads.showInterstitial(() -> second[0]++));
            popup.findViewById(R.id.btn_close).performClick();
            // "1 1" means each action ran exactly once; the screen's short class name labels a
            // failure.
            assertEquals(screen.getComponent().getShortClassName(), "1 1", first[0] + " " + second[0]);
        }
    }

    private static AdsManager cached(boolean enabled, String link) {
        // commit writes synchronously, so the preferences are stored before the new instance reads
        // them.
        app().getSharedPreferences("ads_prefs", 0).edit()
                .putBoolean("ads_enabled", enabled).putString("direct_link", link).commit();
        // Clearing the static singleton makes getInstance build a new AdsManager instead of
        // returning one with the old settings.
        ReflectionHelpers.setStaticField(AdsManager.class, "instance", null);
        return AdsManager.getInstance(app());
    }

    private static void assertDetailsOpened(HomeActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // only.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimeDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("anime_id", 0));
    }
}
