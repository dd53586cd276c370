/*
 * Checks MainActivity's start-up against the Expo splash screen. The activity must already be
 * registered with SplashScreenManager when the framework reports it created, which is inside
 * super.onCreate. It must then reach RESUMED, and back must finish it.
 */
package com.alrotix.animeshifter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.robolectric.Robolectric;

import expo.modules.splashscreen.SplashScreenManager;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void startsWithSplashRegisteredFirstAndBackEndsIt() {
        // A one-element array, so the anonymous callback can store a result that the test reads
        // after setup.
        boolean[] registeredBeforeSuperOnCreate = {false};
        // Activity.onCreate, inside super.onCreate, dispatches onActivityCreated.
        app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {
                // Compares by identity with the activity being created; this is true only if
                // registration happened before super.onCreate dispatched this callback.
                registeredBeforeSuperOnCreate[0] = SplashScreenManager.INSTANCE.getRegisteredActivity() == a;
            }
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(registeredBeforeSuperOnCreate[0]);
        // setup runs create, start and resume, so RESUMED shows the splash handling did not stop
        // the lifecycle part way.
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());

        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
