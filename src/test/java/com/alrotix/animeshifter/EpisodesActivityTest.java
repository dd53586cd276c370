package com.alrotix.animeshifter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EpisodesActivityTest extends AppTestSupport {

    @Test
    public void listsEpisodesFiltersByNumberAndOpensServers() throws Exception {
        EpisodesActivity activity = start();
        RecyclerView recycler = activity.findViewById(R.id.episodes_recycler);
        assertEquals("12 حلقة", ((TextView) activity.findViewById(R.id.episodes_count)).getText().toString());

        // The number is matched as text in the title, so "1" keeps episodes 1, 10, 11 and 12.
        ((EditText) activity.findViewById(R.id.search_episode)).setText("1");
        assertEquals(4, recycler.getAdapter().getItemCount());
        assertEquals("الحلقة 1", title(recycler, 0));
        assertEquals("الحلقة 12", title(recycler, 3));

        recycler.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServersActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(24, started.getIntExtra(ServersActivity.EXTRA_EPISODE_ID, -1));
        assertEquals("الحلقة 12", started.getStringExtra(ServersActivity.EXTRA_EPISODE_TITLE));
    }

    @Test
    public void numberFilterNormalisesTheNumberAndFallsBackToTheFullList() throws Exception {
        EpisodesActivity activity = start();
        RecyclerView recycler = activity.findViewById(R.id.episodes_recycler);
        EditText search = activity.findViewById(R.id.search_episode);
        View noResults = activity.findViewById(R.id.no_results);

        // Surrounding spaces and the leading zero are dropped, so " 05 " matches only episode 5.
        search.setText(" 05 ");
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("الحلقة 5", title(recycler, 0));

        // When no title matches, the list is hidden and the no-results view is shown instead of an
        // empty list.
        search.setText("99");
        assertEquals(View.GONE, recycler.getVisibility());
        assertEquals(View.VISIBLE, noResults.getVisibility());

        // Non-numeric text does not filter at all: all 12 rows return and the empty state hides
        // again.
        search.setText("abc");
        assertEquals(12, recycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, recycler.getVisibility());
        assertEquals(View.GONE, noResults.getVisibility());
    }

    private static EpisodesActivity start() throws Exception {
        Intent intent = new Intent(app(), EpisodesActivity.class)
                .putExtra(EpisodesActivity.EXTRA_ANIME_ID, 1)
                .putExtra(EpisodesActivity.EXTRA_ANIME_TITLE, "سيف الظلال");
        EpisodesActivity activity = Robolectric.buildActivity(EpisodesActivity.class, intent).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.episodes_recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() == 12);
        return activity;
    }

    /**
     * Without a measure and layout pass no rows are bound, and findViewHolderForAdapterPosition
     * returns null. The 1000 by 3000 box has to be tall enough to hold the requested position.
     */
    private static String title(RecyclerView recycler, int position) {
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 3000);
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.episode_title)).getText().toString();
    }
}
