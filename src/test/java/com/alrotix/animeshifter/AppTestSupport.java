package com.alrotix.animeshifter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alrotix.animeshifter.data.local.AppDatabase;
import com.alrotix.animeshifter.stub.AppHost;
import com.alrotix.animeshifter.stub.BackendStub;
import com.alrotix.animeshifter.utils.AdsManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: one backend stand-in for the whole run, with api.base.url and releases.url
 * pointing at it, and the app's singletons cleared before each test (they outlive a test in
 * Robolectric's sandbox, but the application and its files do not).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static BackendStub backend;

    @Before
    public void startBackendAndClearSingletons() throws Exception {
        if (backend == null) {
            backend = new BackendStub();
            System.setProperty("api.base.url", backend.start());
            System.setProperty("releases.url", backend.getReleasesUrl());
        }
        clearStatic(AdsManager.class, "instance");
        clearStatic(AppDatabase.class, "instance");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the seed user's session, as a sign-in would leave it. */
    protected static void signIn() throws Exception {
        AppHost.signIn(app());
    }

    /** Runs the main looper (Retrofit's callbacks land there) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets pending network callbacks arrive when a test expects nothing to change. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
