/*
 * Checks the my-list tab. A guest sees a log-in message, while a signed-in user sees lists synced
 * from the backend, one list per tab, kept in the local database. Other tests check that a sync
 * replaces only the signed-in user's stored rows, and that an unreachable server leaves stored
 * rows on screen with a toast. A failure that arrives after the tab is left must show no toast.
 * The activity field is shared with the helpers, so each test assigns it before calling them.
 */
package com.alrotix.animeshifter.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.AppTestSupport;
import com.alrotix.animeshifter.HomeActivity;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.data.local.AppDatabase;
import com.alrotix.animeshifter.data.local.dao.AnimeListDao;
import com.alrotix.animeshifter.data.local.entities.AnimeListEntity;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyListFragmentTest extends AppTestSupport {
    /**
     * Assigned by each test before openMyList, shownAfterSync or shown reads it.
     */
    private HomeActivity activity;

    @Test
    public void tabsShowTheSyncedListsAndAGuestIsAskedToLogIn() throws Exception {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        openMyList();
        TextView empty = activity.findViewById(R.id.text_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Please log in to view lists.", empty.getText().toString());

        // Signing in and opening the tab again makes the fragment load again, this time for a
        // user.
        signIn();
        openMyList();
        assertEquals(Arrays.asList("سيف الظلال", "Ninja Chef"), shownAfterSync());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab 1 and tab 4 each show a single different title, so each tab shows only its own list.
        tabs.getTabAt(1).select();
        assertEquals(Collections.singletonList("Starlight Academy"), shown());
        tabs.getTabAt(4).select();
        assertEquals(Collections.singletonList("The Last Garden"), shown());
    }

    @Test
    public void aSyncReplacesTheUsersStoredRowsOnly() throws Exception {
        signIn();
        AnimeListDao dao = AppDatabase.getInstance(app()).animeListDao();
        // The first row belongs to the user shown after sign-in and is gone after the sync; the
        // second, for user 2, must survive.
        dao.insertList(Arrays.asList(row(1, "رحلة إلى القمر"), row(2, "Other user's")));
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        openMyList();
        assertEquals(Arrays.asList("سيف الظلال", "Ninja Chef"), shownAfterSync());
        // User 2's row is still stored, so the sync deletes by user instead of clearing the table.
        assertEquals(1, dao.getAnimesByList(2, "watching").size());
    }

    @Test
    public void anUnreachableServerLeavesTheStoredRowsOnScreen() throws Exception {
        signIn();
        AppDatabase.getInstance(app()).animeListDao().insertList(Collections.singletonList(row(1, "رحلة إلى القمر")));
        // Set after the stored row is inserted, so the sync fails and the fragment falls back to
        // the local rows.
        pointApiAtClosedPort();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        openMyList();
        assertEquals(Collections.singletonList("رحلة إلى القمر"), shownAfterSync());
        // The toast tells the user that the shown rows come from local storage after the network
        // failure.
        assertEquals("Network error: loading from local storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailureArrivingAfterTheListIsLeftIsIgnored() throws Exception {
        signIn();
        pointApiAtClosedPort();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        openMyList();
        // Switching to home before the failing request ends means its failure reaches a fragment
        // that is no longer shown.
        activity.findViewById(R.id.nav_home).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        settle();
        // No toast at all: the late failure is dropped rather than reported.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static AnimeListEntity row(int userId, String title) {
        // Every row goes into the watching list, the same list name that getAnimesByList is
        // queried with.
        return new AnimeListEntity(userId, 3, "watching", title, null, "completed", "2021", "TV");
    }

    private void openMyList() {
        activity.findViewById(R.id.nav_my_list).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private List<String> shownAfterSync() throws InterruptedException {
        // Loading ends whether the sync succeeded or failed, so this is the point at which the
        // rows are read.
        waitFor(() -> activity.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        return shown();
    }

    private List<String> shown() {
        return Rows.texts((RecyclerView) activity.findViewById(R.id.recycler_view), R.id.item_anime_title);
    }
}
