/*
 * Checks the screen that lists playback servers for one episode. An embed server opens
 * EmbeddedPlayerActivity, while a direct media file opens a bottom-sheet player chooser and can be
 * downloaded through DownloadManager. Reports are posted to the backend, and previous and next
 * start the same activity with the neighbouring episode id. Whether a server counts as a direct
 * file depends on the URL path, not its query, and ignores case. The start helper waits for a
 * given navigation button to become visible as its sign that the episode details have loaded.
 */
package com.alrotix.animeshifter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.adapters.ServersAdapter;
import com.alrotix.animeshifter.api.models.EpisodeDetailsResponse;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ServersActivityTest extends AppTestSupport {

    @Test
    public void playsDownloadsReportsAndStepsToNeighbours() throws Exception {
        // The stub serves media and embed pages from its root, so removing the /api/ suffix gives
        // the origin that server URLs are built on.
        String origin = backend.getBaseUrl().replace("/api/", "");
        // Episode 14 has a previous episode, so the previous button turning visible signals that
        // the details have arrived.
        ServersActivity activity = start(14, R.id.btn_prev_episode);
        RecyclerView recycler = activity.findViewById(R.id.servers_recycler);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("مشغل مضمن", ((TextView) row(recycler, 1).findViewById(R.id.server_name)).getText().toString());

        // The embed server opens the in-app player with the server's page.
        row(recycler, 1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmbeddedPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the server URL unchanged, together with the anime and episode titles
        // from the loaded details.
        assertEquals(origin + "/embed/14", player.getStringExtra(EmbeddedPlayerActivity.EXTRA_VIDEO_URL));
        assertEquals("سيف الظلال", player.getStringExtra(EmbeddedPlayerActivity.EXTRA_ANIME_TITLE));
        assertEquals("الحلقة 2", player.getStringExtra(EmbeddedPlayerActivity.EXTRA_EPISODE_TITLE));

        // The direct file offers the player chooser instead.
        row(recycler, 0).performClick();
        assertChooserShown(activity);

        // The download button sits inside the row; the DownloadManager shadow records the enqueued
        // request instead of downloading anything.
        row(recycler, 0).findViewById(R.id.btn_download).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(origin + "/media/ep14.mp4", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // The stub may already hold reports, so the new one is looked up at the index equal to the
        // count taken here.
        int reports = backend.getReports().size();
        activity.findViewById(R.id.btn_report).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the second option, index 1, which must be sent as report_type audio_issue for this
        // episode.
        options.performItemClick(null, 1, 1);
        waitFor(() -> backend.getReports().size() == reports + 1);
        JsonObject report = backend.getReports().get(reports);
        assertEquals(14, report.get("episode_id").getAsInt());
        assertEquals("audio_issue", report.get("report_type").getAsString());

        activity.findViewById(R.id.btn_next_episode).performClick();
        // Each neighbour click starts a new ServersActivity whose id is one above or below 14,
        // that is 15 and 13.
        assertEquals(15, shadowOf(activity).getNextStartedActivity().getIntExtra(ServersActivity.EXTRA_EPISODE_ID, -1));
        activity.findViewById(R.id.btn_prev_episode).performClick();
        assertEquals(13, shadowOf(activity).getNextStartedActivity().getIntExtra(ServersActivity.EXTRA_EPISODE_ID, -1));
    }

    @Test
    public void firstEpisodeHasNoPreviousAndLastHasNoNext() throws Exception {
        // Episode 13 is the first and 24 the last; each start waits on the button that should
        // still appear, then checks that the other one is hidden.
        ServersActivity first = start(13, R.id.btn_next_episode);
        assertEquals(View.GONE, first.findViewById(R.id.btn_prev_episode).getVisibility());
        ServersActivity last = start(24, R.id.btn_prev_episode);
        assertEquals(View.GONE, last.findViewById(R.id.btn_next_episode).getVisibility());
    }

    @Test
    public void aSuccessfulReplyWithoutTheEpisodeShowsTheServerError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path answers 200 with success true but no episode data, so the error must come
        // from the missing episode rather than from HTTP.
        server.createContext("/", exchange -> {
            byte[] body = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            pointApiAt("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
            ServersActivity activity = Robolectric.buildActivity(ServersActivity.class,
                    new Intent(app(), ServersActivity.class).putExtra(ServersActivity.EXTRA_EPISODE_ID, 14)).setup().get();
            TextView noServers = activity.findViewById(R.id.no_servers);
            waitFor(() -> noServers.getVisibility() == View.VISIBLE);
            assertEquals("خطأ في الخادم", noServers.getText().toString());
            // The spinner is hidden as well, so the error text is not left behind a loading state.
            assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void directFilesAreToldByPathIgnoringQueryAndCase() throws Exception {
        String origin = backend.getBaseUrl().replace("/api/", "");
        ServersActivity activity = start(14, R.id.btn_prev_episode);
        RecyclerView recycler = activity.findViewById(R.id.servers_recycler);
        // The first two URLs end in .mp4 despite a query string or upper case; the third has .mp4
        // only in its query, so it must count as an embed.
        List<EpisodeDetailsResponse.Server> servers = Arrays.asList(
                server(origin + "/media/ep14.mp4?token=x"),
                server(origin + "/media/EP14.MP4"),
                server(origin + "/embed/14?file=ep14.mp4"));
        ((ServersAdapter) recycler.getAdapter()).setServers(servers);

        // Both direct-file rows must show a download button and open the chooser rather than start
        // an activity.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, row(recycler, i).findViewById(R.id.btn_download).getVisibility());
            row(recycler, i).performClick();
            assertChooserShown(activity);
        }
        // The third row has no download button, and its click starts the player with its URL as
        // given.
        assertEquals(View.GONE, row(recycler, 2).findViewById(R.id.btn_download).getVisibility());
        row(recycler, 2).performClick();
        assertEquals(servers.get(2).getUrl(), shadowOf(activity).getNextStartedActivity()
                .getStringExtra(EmbeddedPlayerActivity.EXTRA_VIDEO_URL));
    }

    private static ServersActivity start(int episodeId, int shownNavButton) throws Exception {
        Intent intent = new Intent(app(), ServersActivity.class).putExtra(ServersActivity.EXTRA_EPISODE_ID, episodeId);
        ServersActivity activity = Robolectric.buildActivity(ServersActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(shownNavButton).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void assertChooserShown(ServersActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BottomSheetDialog && dialog.isShowing());
        // The chooser must not also start a player on the same click.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Dismissing it means the next getLatestDialog call can only pass on a dialog shown by the
        // next click.
        dialog.dismiss();
    }

    private static EpisodeDetailsResponse.Server server(String url) {
        // Gson builds the model the same way an API reply would; the URL is pasted into the JSON
        // text, which works for these quote-free test URLs.
        return new Gson().fromJson("{\"name\":\"s\",\"url\":\"" + url + "\"}", EpisodeDetailsResponse.Server.class);
    }

    private static View row(RecyclerView recycler, int position) {
        // measure(0, 0) passes UNSPECIFIED specs, and the tall 1000 by 3000 layout leaves room to
        // bind every row, so the holder lookup finds each of them.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 3000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
