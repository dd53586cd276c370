package com.alrotix.animeshifter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AnimeDetailsActivityTest extends AppTestSupport {

    @Test
    public void showsAnimeChangesTheServerListAndWatchOpensEpisodes() throws Exception {
        signIn();
        Intent intent = new Intent(app(), AnimeDetailsActivity.class)
                .putExtra(AnimeDetailsActivity.EXTRA_ANIME_ID, 3);
        AnimeDetailsActivity activity = Robolectric.buildActivity(AnimeDetailsActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.anime_title);
        // The details come back through a Retrofit callback on the main thread, so the looper has
        // to run until the title appears.
        waitFor(() -> "رحلة إلى القمر".contentEquals(title.getText()));
        assertEquals("Movie", ((TextView) activity.findViewById(R.id.anime_type)).getText().toString());
        assertEquals("مكتمل", ((TextView) activity.findViewById(R.id.anime_status)).getText().toString());

        // Anime 3 is in no list of user 1, so the sheet offers no Remove; Watching adds it.
        Dialog sheet = openListSheet(activity);
        assertEquals(View.GONE, sheet.findViewById(R.id.option_remove).getVisibility());
        sheet.findViewById(R.id.option_watching).performClick();
        waitFor(() -> "تمت الإضافة بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("watching", backend.getListType(1, 3));

        // A new sheet is opened after the add, and now that anime 3 is in a list it offers Remove.
        sheet = openListSheet(activity);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.option_remove).getVisibility());
        sheet.findViewById(R.id.option_remove).performClick();
        waitFor(() -> "تمت الإزالة من القائمة".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.getListType(1, 3));
        // Once the anime is removed, a fresh sheet hides Remove again.
        assertEquals(View.GONE, openListSheet(activity).findViewById(R.id.option_remove).getVisibility());

        activity.findViewById(R.id.btn_watch).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpisodesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra(EpisodesActivity.EXTRA_ANIME_ID, -1));
        assertEquals("رحلة إلى القمر", started.getStringExtra(EpisodesActivity.EXTRA_ANIME_TITLE));
    }

    @Test
    public void detailsArrivingAfterTheScreenIsLeftAreDropped() throws Exception {
        Intent intent = new Intent(app(), AnimeDetailsActivity.class)
                .putExtra(AnimeDetailsActivity.EXTRA_ANIME_ID, 3);
        AnimeDetailsActivity activity = Robolectric.buildActivity(AnimeDetailsActivity.class, intent)
                .create().destroy().get();
        // Nothing is asserted here. The test fails only if the late reply throws when it is
        // handled, or if the overlay never hides within waitFor's ten seconds.
        waitFor(() -> activity.findViewById(R.id.loading_overlay).getVisibility() == View.GONE);
        settle();
    }

    /**
     * Relies on the click showing the sheet synchronously, so the latest dialog Robolectric
     * recorded is that sheet.
     */
    private static Dialog openListSheet(AnimeDetailsActivity activity) {
        activity.findViewById(R.id.btn_add_list).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
