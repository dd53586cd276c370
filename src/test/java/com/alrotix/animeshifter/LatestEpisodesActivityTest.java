/*
 * Checks the paged list of latest episodes. The first page fills the grid, scrolling to the end
 * asks for the next page, and loading stops once there is no more. One test uses the shared
 * backend stub. The other uses a local HttpServer whose replies carry no pagination block, so the
 * rule that a full page means more is what decides. The helpers give the RecyclerView a fixed 480
 * by 800 size, because unmeasured views under Robolectric neither bind rows nor scroll.
 */
package com.alrotix.animeshifter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LatestEpisodesActivityTest extends AppTestSupport {

    @Test
    public void loadsPageOneAndPageTwoAtTheEnd() throws Exception {
        LatestEpisodesActivity activity = Robolectric.buildActivity(LatestEpisodesActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler_episodes);
        // Page one holds 20 items, the same as the limit=20 the app sends with each request.
        waitFor(() -> recycler.getAdapter().getItemCount() == 20);
        // Newest first: episode 29 is Ninja Chef's fifth.
        assertEquals("Ninja Chef", ((TextView) row(recycler, 0).findViewById(R.id.anime_title)).getText().toString());

        scrollToEnd(recycler);
        // 29 is 20 from page one plus 9 from page two; the second scroll below must not raise it
        // or show the loading footer.
        waitFor(() -> recycler.getAdapter().getItemCount() == 29);
        // Page 2's pagination block says no more, so the end asks for nothing.
        scrollToEnd(recycler);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_more).getVisibility());
        // The last row, index 28, carries the episode 1 badge, which fits a list ordered newest
        // first.
        assertEquals("الحلقة 1", ((TextView) row(recycler, 28).findViewById(R.id.episode_badge)).getText().toString());
    }

    @Test
    public void withoutAPaginationBlockAFullPageMeansMore() throws Exception {
        // A server whose replies carry no pagination block: page 1 is full (20), page 2 is not (5).
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port; it is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/episodes/latest", x -> {
            // Records each query so the final assertion sees exactly which pages were asked for;
            // the list is copy-on-write because the handler runs on the server's thread while the
            // test thread reads it.
            asked.add(x.getRequestURI().getQuery());
            StringBuilder data = new StringBuilder();
            // The first request gets 20 items and every later one 5. Ids are request number times
            // 100 plus a counter, e.g. 120 down to 101 on page one and 205 down to 201 on page
            // two, so pages never share ids.
            for (int i = asked.size() == 1 ? 20 : 5; i > 0; i--) {
                data.append(data.length() == 0 ? "" : ",").append("{\"id\":").append(asked.size() * 100 + i).append('}');
            }
            byte[] out = ("{\"success\":true,\"data\":[" + data + "]}").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        pointApiAt("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        try {
            LatestEpisodesActivity activity = Robolectric.buildActivity(LatestEpisodesActivity.class).setup().get();
            RecyclerView recycler = activity.findViewById(R.id.recycler_episodes);
            waitFor(() -> recycler.getAdapter().getItemCount() == 20);
            scrollToEnd(recycler);
            waitFor(() -> recycler.getAdapter().getItemCount() == 25);
            scrollToEnd(recycler);
            // Gives any request started by the second scroll time to reach the server, so a third
            // page request would show up in asked.
            settle();
            // Exactly two requests: the 5-item page is shorter than the limit and so ends the
            // paging.
            assertEquals(List.of("page=1&limit=20", "page=2&limit=20"), asked);
        } finally {
            server.stop(0);
        }
    }

    private static void scrollToEnd(RecyclerView recycler) {
        layOut(recycler);
        // Scrolling far past the content reaches the end whatever the row height, and reaching the
        // end is what triggers the next-page load.
        recycler.scrollBy(0, 100_000);
    }

    private static View row(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        layOut(recycler);
        // scrollToPosition followed by a fresh layout makes sure the row is bound before its
        // holder is looked up; otherwise an off-screen row would give null here.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A phone-sized viewport, shorter than a page of the grid. */
    private static void layOut(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
    }
}
