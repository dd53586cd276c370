/*
 * Drives the search screen of HomeActivity under Robolectric: typing with its minimum length and
 * delay, the type and status chips, the clear button, and the poster placeholder of a reused row.
 * openSearch must run first, since it builds the activity, switches to the search tab and keeps
 * the input box and result list in fields that tap and shownResults then read. Time moves only
 * through idle, which advances the main looper's clock and runs what falls due, so a typing delay
 * passes without real waiting.
 */
package com.alrotix.animeshifter.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.AppTestSupport;
import com.alrotix.animeshifter.HomeActivity;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.adapters.SearchResultsAdapter;
import com.alrotix.animeshifter.api.models.AnimesResponse;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchFragmentTest extends AppTestSupport {
    /**
     * Set by openSearch; they are null until it runs.
     */
    private HomeActivity activity;
    private EditText input;
    private RecyclerView results;

    @Test
    public void typedQueryShowsResultsAChipFiltersAndClearResets() throws Exception {
        openSearch();
        // Both titles expected below contain "ar" (St-ar-light, G-ar-den), and 500 ms covers the
        // delay after the last keystroke, which the delay test shows is more than 400 ms.
        input.setText("ar");
        idle(500);
        assertEquals(Arrays.asList("Starlight Academy", "The Last Garden"), shownResults());

        tap(R.id.chip_movie);
        assertEquals(Collections.singletonList("The Last Garden"), shownResults());

        tap(R.id.btn_clear);
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_state_initial).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());

        // A search still under way when the box is cleared leaves the screen as cleared.
        input.setText("ar");
        idle(500);
        tap(R.id.btn_clear);
        // settle lets the search started above finish before the checks, so they would catch its
        // reply refilling the cleared list.
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_state_initial).getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void aRecycledResultWithoutPosterShowsThePlaceholder() throws Exception {
        SearchResultsAdapter adapter = new SearchResultsAdapter();
        adapter.setAnimes(Arrays.asList(new Gson().fromJson("[{\"id\":1,\"poster\":\""
                + backend.getBaseUrl().replace("api/", "img/poster1.png") + "\"},{\"id\":2}]", AnimesResponse.AnimeData[].class)));
        assertTrue(imageAfterRecycling(adapter, R.id.anime_poster).getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void searchWaitsForTwoCharactersAndTheDelayAfterTheLastKeystroke() throws Exception {
        openSearch();
        // The initial state stays until a search starts.
        View initial = activity.findViewById(R.id.empty_state_initial);
        input.setText("a");
        // A single character starts no search however long the wait.
        idle(1000);
        assertEquals(View.VISIBLE, initial.getVisibility());

        input.setText("ar");
        idle(400);
        // Typing again 400 ms after "ar" restarts the delay, so "ar", which would also match "The
        // Last Garden", is never searched.
        input.setText("Star");
        idle(400);
        assertEquals(View.VISIBLE, initial.getVisibility());
        // 400 + 100 = 500 ms after "Star"; of the two titles only "Starlight Academy" contains
        // "Star", so only its row shows.
        idle(100);
        assertEquals(Collections.singletonList("Starlight Academy"), shownResults());
    }

    @Test
    public void typeChipsFilterTheServersResultsAndStatusChipsAskTheServer() throws Exception {
        openSearch();
        input.setText("ar");
        idle(500);
        // The TV chip narrows the two rows the "ar" search returned; the status chips below ask
        // the server again instead.
        tap(R.id.chip_tv);
        assertEquals(Collections.singletonList("Starlight Academy"), shownResults());

        // A status chip drops the type filter: both completed results come back.
        tap(R.id.chip_completed);
        assertEquals(Arrays.asList("Starlight Academy", "The Last Garden"), shownResults());

        tap(R.id.chip_ongoing);
        // With the ongoing chip the server returns no match for "ar", so the no-results state
        // shows and the list hides; waitFor allows for the round trip.
        waitFor(() -> activity.findViewById(R.id.empty_state_no_results).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
    }

    private void openSearch() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.nav_search).performClick();
        // Runs the fragment switch the click queued, so the search fragment's views exist before
        // the lookups below.
        activity.getSupportFragmentManager().executePendingTransactions();
        input = activity.findViewById(R.id.search_input);
        results = activity.findViewById(R.id.search_results);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> shownResults() throws InterruptedException {
        // Waits for the list to show so its rows are there to read.
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        return Rows.texts(results, R.id.anime_title);
    }
}
