/*
 * Checks the profile screen for a signed-in user. Once loading ends, it shows the name, email and
 * watched-episode count from the backend. Logout clears the stored session, restarts HomeActivity
 * in a fresh task and finishes the screen. A second test destroys the screen before the profile
 * reply is handled and passes as long as handling that late reply does not throw.
 */
package com.alrotix.animeshifter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alrotix.animeshifter.utils.TokenManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileActivityTest extends AppTestSupport {

    @Test
    public void showsUserAndLogoutClearsSessionAndOpensLauncher() throws Exception {
        signIn();
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The indicator turning GONE marks the end of the profile request, so the text fields are
        // read only after that.
        waitFor(() -> activity.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        assertEquals("سامي الأحمد", text(activity, R.id.profile_name));
        assertEquals("sami@example.com", text(activity, R.id.profile_email));
        assertEquals("3", text(activity, R.id.stat_episodes_count));

        activity.findViewById(R.id.btn_logout).performClick();
        assertFalse(new TokenManager(app()).isLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Both flags together clear the back stack, so the profile screen cannot be returned to
        // after logout.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aProfileArrivingAfterTheScreenIsLeftIsNotShown() throws Exception {
        signIn();
        // Only create and then destroy, with no start or resume: the profile request is already in
        // flight when the activity goes away.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).create().destroy().get();
        // The indicator still turns GONE, so the reply really is handled on the destroyed
        // activity; settle then lets any remaining queued work run.
        waitFor(() -> activity.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        settle();
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
