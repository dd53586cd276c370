package rc;

import android.app.Activity;

/**
 * Stand-in for the React Native host's splash screen manager (obfuscated name kept). k() registers
 * the splash screen on an activity; the last one registered is kept.
 */
public class d_2 {

    public static final d_2 a = new d_2();

    private Activity registeredActivity;

    public void k(Activity activity) {
        registeredActivity = activity;
    }

    public Activity getRegisteredActivity() {
        return registeredActivity;
    }
}
