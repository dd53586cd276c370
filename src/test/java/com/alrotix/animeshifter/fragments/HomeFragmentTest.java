/*
 * Checks the home fragment. A signed-in start fills the featured carousel and the popular, latest,
 * random and continue-watching rows, and pull-to-refresh reloads them, including a random section
 * hidden by a failed first load. Other tests check that a featured reply arriving after home is
 * left schedules no carousel auto-scroll, that a recycled popular row without a poster shows the
 * placeholder, and how daily views are abbreviated. Loading counts as finished when every spinner
 * in SPINNERS is GONE. pullToRefresh reaches the private refresh listener by reflection and calls
 * it as the gesture would.
 */
package com.alrotix.animeshifter.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.alrotix.animeshifter.AppTestSupport;
import com.alrotix.animeshifter.HomeActivity;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.adapters.PopularAnimeAdapter;
import com.alrotix.animeshifter.api.models.PopularAnimesResponse;
import com.alrotix.animeshifter.stub.BackendStub;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeFragmentTest extends AppTestSupport {
    /**
     * One spinner per section; all five GONE means every load has ended, whether it succeeded or
     * failed.
     */
    private static final int[] SPINNERS = {R.id.featured_loading, R.id.popular_loading, R.id.episodes_loading,
            R.id.random_loading, R.id.history_loading};

    @Test
    public void signedInHomeFillsEverySectionAndPullToRefreshReloads() throws Exception {
        signIn();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> allGone(activity));
        // The expected counts are what the backend stub returns for the signed-in user; the
        // visible container shows continue watching was filled.
        assertEquals(3, ((ViewPager2) activity.findViewById(R.id.featured_viewpager)).getAdapter().getItemCount());
        assertEquals(6, count(activity, R.id.popular_recycler));
        assertEquals(10, count(activity, R.id.latest_episodes_recycler));
        assertEquals(6, count(activity, R.id.random_anime_recycler));
        assertEquals(3, count(activity, R.id.continue_watching_recycler));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.continue_watching_container).getVisibility());

        // Emptied rows fill again once the user pulls to refresh.
        RecyclerView popular = activity.findViewById(R.id.popular_recycler);
        ((PopularAnimeAdapter) popular.getAdapter()).setAnimes(null);
        pullToRefresh(activity);
        // The refresh shows the section's spinner again before the new data arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.popular_loading).getVisibility());
        waitFor(() -> allGone(activity));
        // The adapter emptied above is filled again with the six reloaded items.
        assertEquals(6, popular.getAdapter().getItemCount());
    }

    @Test
    public void randomSuggestionsHiddenByAFailedFetchComeBackOnRefresh() throws Exception {
        // The API starts aimed at a port with nothing listening, so every home request fails; the
        // port is kept so a stub can be started on it later.
        int port = pointApiAtClosedPort();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View random = activity.findViewById(R.id.random_suggestions_container);
        // A failed random fetch hides the whole section instead of leaving an empty row.
        waitFor(() -> random.getVisibility() == View.GONE);

        // The server is reached again by the time the user pulls to refresh.
        BackendStub server = new BackendStub(port);
        server.start();
        try {
            pullToRefresh(activity);
            waitFor(() -> count(activity, R.id.random_anime_recycler) == 6);
            assertEquals(View.VISIBLE, random.getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void featuredArrivingAfterHomeIsLeftStartsNoCarousel() throws Exception {
        // Only created and started; the search tab then replaces home before the featured reply is
        // handled.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).create().start().get();
        activity.findViewById(R.id.nav_search).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        settle();
        // Moving the clock ten seconds forward would run any carousel timer, and ZERO from
        // getNextScheduledTaskTime afterwards means nothing is left scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aRecycledPopularRowWithoutPosterShowsThePlaceholder() throws Exception {
        PopularAnimeAdapter adapter = new PopularAnimeAdapter();
        // The first item has a poster served by the stub and the second has none, so a holder that
        // shows the second after the first must drop the old image.
        adapter.setAnimes(Arrays.asList(new Gson().fromJson("[{\"id\":1,\"poster\":\"" + backend.getBaseUrl().replace("api/", "img/poster1.png")
                + "\"},{\"id\":2}]", PopularAnimesResponse.PopularAnime[].class)));
        // The placeholder is a ColorDrawable; a poster left over from an earlier binding would
        // fail this check.
        assertTrue(imageAfterRecycling(adapter, R.id.anime_thumbnail).getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void popularRowShowsDailyViewsInMillionsThousandsOrPlain() {
        // 1000000 gives 1.0M, 15200 gives 15.2K, 1000 gives 1.0K and 999 stays plain, so the
        // cut-offs are a thousand and a million, with one decimal place.
        List<PopularAnimesResponse.PopularAnime> animes = Arrays.asList(new Gson().fromJson(
                "[{\"daily_views\":1000000},{\"daily_views\":15200},{\"daily_views\":1000},{\"daily_views\":999}]",
                PopularAnimesResponse.PopularAnime[].class));
        PopularAnimeAdapter adapter = new PopularAnimeAdapter();
        adapter.setAnimes(animes);
        RecyclerView list = new RecyclerView(app());
        list.setLayoutManager(new LinearLayoutManager(app()));
        list.setAdapter(adapter);
        assertEquals(Arrays.asList("1.0M مشاهدة", "15.2K مشاهدة", "1.0K مشاهدة", "999 مشاهدة"), Rows.texts(list, R.id.anime_views));
    }

    /** The pull gesture ends in the layout's refresh listener; it is called as the gesture would. */
    private static void pullToRefresh(HomeActivity activity) throws Exception {
        // mListener is a private field of SwipeRefreshLayout; if the library stores the listener
        // under another name, this lookup throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh))).onRefresh();
    }

    private static boolean allGone(HomeActivity activity) {
        // Any spinner that is still visible means at least one section is still loading.
        for (int id : SPINNERS) {
            if (activity.findViewById(id).getVisibility() != View.GONE) return false;
        }
        return true;
    }

    private static int count(HomeActivity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }
}
