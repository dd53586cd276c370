/*
 * Tests the watch history screen. A guest is sent away with a sign-in toast, while a signed-in
 * user sees three rows with anime title, episode title and progress. A second test checks how
 * WatchedItem turns the raw watch_progress value into a percentage.
 */
package com.alrotix.animeshifter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.api.models.RecentlyWatchedResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HistoryActivityTest extends AppTestSupport {

    @Test
    public void listsTheSignedInUsersHistoryAndTurnsAGuestAway() throws Exception {
        HistoryActivity guest = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // With no stored session the activity finishes itself during setup.
        assertTrue(guest.isFinishing());
        assertEquals("يرجى تسجيل الدخول أولاً", ShadowToast.getTextOfLatestToast());

        signIn();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler_history);
        waitFor(() -> recycler.getAdapter().getItemCount() == 3);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 3000);
        // Newest first: episode 15 (anime 1, 0.45), 27 (anime 4, 0.8), 6 (anime 2, 1.0).
        String[][] rows = {{"سيف الظلال", "الحلقة 3"}, {"Ninja Chef", "الحلقة 3"}, {"Starlight Academy", "الحلقة 6"}};
        int[] progress = {45, 80, 100};
        for (int i = 0; i < 3; i++) {
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.item_anime_title)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.item_episode_title)).getText().toString());
            assertEquals(progress[i], ((ProgressBar) row.findViewById(R.id.item_progress)).getProgress());
        }
    }

    @Test
    public void progressAboveOneIsAlreadyAPercentageAndUnreadableIsZero() {
        // The string "45" parses to 45 and, being above one, is kept as it is.
        assertEquals(45f, item("\"45\"").getProgressPercentage(), 0f);
        // Text that does not parse and a JSON null both yield 0.
        assertEquals(0f, item("\"n/a\"").getProgressPercentage(), 0f);
        assertEquals(0f, item("null").getProgressPercentage(), 0f);
    }

    /**
     * The argument is pasted raw into the JSON, so its quoting decides whether Gson sees a string,
     * a number or null.
     */
    private static RecentlyWatchedResponse.WatchedItem item(String progress) {
        return new Gson().fromJson("{\"watch_progress\":" + progress + "}", RecentlyWatchedResponse.WatchedItem.class);
    }
}
