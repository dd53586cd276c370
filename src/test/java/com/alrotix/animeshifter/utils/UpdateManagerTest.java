/*
 * Tests UpdateManager's release check against the backend's release tag, which a dialog reports
 * only when it is newer than the app's own version; tags compare part by part as numbers and
 * malformed tags show nothing. Dialogs are counted before and after each check, and the tag is set
 * back after every test so later launches see no update.
 */
package com.alrotix.animeshifter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.alrotix.animeshifter.AppTestSupport;
import com.alrotix.animeshifter.HomeActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UpdateManagerTest extends AppTestSupport {

    @After
    public void restoreReleaseTag() {
        // v1.0.4 is the tag that shows no dialog, as the first test checks.
        backend.setReleaseTag("v1.0.4");
    }

    @Test
    public void newerReleaseShowsUpdateDialogAndEqualOneDoesNot() throws Exception {
        // The launcher checks for updates when it starts.
        backend.setReleaseTag("v1.0.5");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(message(dialog).contains("(v1.0.5)"));

        backend.setReleaseTag("v1.0.4");
        Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        // Still 1: the second launch with the equal tag added no dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void releaseTagsCompareNumericallyAndMalformedOnesAreIgnored() throws Exception {
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the launcher's own check finish so any dialog it shows is already counted in
        // before.
        settle();
        assertUpdate(activity, "v1.1", true);
        // Newer because 10 > 4 as numbers, though "10" sorts before "4" as text.
        assertUpdate(activity, "v1.0.10", true);
        assertUpdate(activity, "1.0.3", false);
        assertUpdate(activity, "v1.0", false);
        // An empty part between the dots makes the tag malformed, so no dialog.
        assertUpdate(activity, "v1..5", false);
    }

    /** Runs the check against the given tag and asserts whether it showed the update dialog. */
    private static void assertUpdate(Activity activity, String tag, boolean shown) throws Exception {
        backend.setReleaseTag(tag);
        int before = ShadowDialog.getShownDialogs().size();
        new UpdateManager(activity).checkForUpdates();
        if (shown) {
            waitFor(() -> ShadowDialog.getShownDialogs().size() > before);
            assertTrue(tag, message(ShadowDialog.getLatestDialog()).contains("(" + tag + ")"));
        } else {
            // No dialog is expected, so there is nothing to wait for; settle lets the check run
            // out before counting.
            settle();
        }
        // Exactly one new dialog when shown, none otherwise.
        assertEquals(tag, before + (shown ? 1 : 0), ShadowDialog.getShownDialogs().size());
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
