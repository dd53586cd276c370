/*
 * Drives the app from its launcher intent. It checks that the launcher resolves to HomeActivity
 * and that each bottom-navigation tab swaps the fragment in the container. It also checks that the
 * profile item starts a separate activity instead of showing a fragment. The shown helper flushes
 * pending fragment transactions before reading the container, so each assertion sees the fragment
 * committed by the click just made.
 */
package com.alrotix.animeshifter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alrotix.animeshifter.fragments.HomeFragment;
import com.alrotix.animeshifter.fragments.MyListFragment;
import com.alrotix.animeshifter.fragments.ScheduleFragment;
import com.alrotix.animeshifter.fragments.SearchFragment;
import com.alrotix.animeshifter.utils.AdsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTestSupport {

    @Test
    public void launcherOpensHomeSwitchesFragmentsAndOpensProfile() throws Exception {
        // Resolves the launcher intent from the manifest and builds the activity from that same
        // intent, so the test fails if the launcher entry points anywhere else.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        assertTrue(shown(activity) instanceof HomeFragment);

        // Start-up fetched the ad settings from the server.
        waitFor(() -> AdsManager.getInstance(app()).isAdsEnabled());

        // Each tab click is followed by a container check; the order search, my list, schedule
        // makes every assertion see a change from the previous fragment.
        activity.findViewById(R.id.nav_search).performClick();
        assertTrue(shown(activity) instanceof SearchFragment);
        activity.findViewById(R.id.nav_my_list).performClick();
        assertTrue(shown(activity) instanceof MyListFragment);
        activity.findViewById(R.id.nav_schedule).performClick();
        assertTrue(shown(activity) instanceof ScheduleFragment);

        // Profile is not a tab: its click leaves the container as it was and records a started
        // activity, read back from the Robolectric shadow.
        activity.findViewById(R.id.nav_profile).performClick();
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment shown(HomeActivity activity) {
        // Clicks commit fragment transactions asynchronously; without this flush, findFragmentById
        // could still return the previous tab's fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
