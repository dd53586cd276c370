package com.alrotix.animeshifter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.data.local.AppDatabase;
import com.alrotix.animeshifter.stub.AppHost;
import com.alrotix.animeshifter.stub.BackendStub;
import com.alrotix.animeshifter.utils.AdsManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests: one backend stand-in for the whole run, with api.base.url and releases.url
 * pointing at it before each test, and the app's singletons cleared (they outlive a test in
 * Robolectric's sandbox, but the application and its files do not).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Static, so it is started once per test class loader and reused by later tests.
     */
    protected static BackendStub backend;

    @Before
    public void startBackendAndClearSingletons() throws Exception {
        if (backend == null) {
            backend = new BackendStub();
            backend.start();
        }
        // Set before each test: a test class with its own sandbox has its own stand-in.
        System.setProperty("releases.url", backend.getReleasesUrl());
        pointApiAt(backend.getBaseUrl());
        // Fields are cleared by name; renaming them in the app breaks this.
        ReflectionHelpers.setStaticField(AdsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points ApiClient at another server for the rest of this test. */
    protected static void pointApiAt(String baseUrl) {
        System.setProperty("api.base.url", baseUrl);
        // Clearing the service makes the next getApiService() read the new property.
        ReflectionHelpers.setStaticField(ApiClient.class, "apiService", null);
    }

    /** Points ApiClient at a free port on this machine, where nothing answers; returns the port. */
    protected static int pointApiAtClosedPort() throws IOException {
        // Port 0 lets the system pick a free port. Closing the socket leaves nothing listening
        // there.
        try (ServerSocket closed = new ServerSocket(0)) {
            pointApiAt("http://127.0.0.1:" + closed.getLocalPort() + "/api/");
            return closed.getLocalPort();
        }
    }

    /** Stores the seed user's session, as a sign-in would leave it. */
    protected static void signIn() throws Exception {
        AppHost.signIn(app());
    }

    /** Runs the main looper (Retrofit's callbacks land there) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The cap is ten seconds of real time, because network replies arrive on real threads.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            // idle() runs tasks posted so far. The sleep gives OkHttp threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets pending network callbacks arrive when a test expects nothing to change. */
    protected static void settle() throws InterruptedException {
        // 50 rounds of 10 ms is about half a second.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Shows the adapter's first item in a laid-out list and waits for its image; then binds that
     * row to the second item, as scrolling recycles it, and returns the row's image view.
     */
    @SuppressWarnings("unchecked")
    protected static ImageView imageAfterRecycling(RecyclerView.Adapter adapter, int imageId) throws InterruptedException {
        // A started activity supplies the window the list needs for layout.
        Activity host = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        ImageView image = row.itemView.findViewById(imageId);
        // A ColorDrawable counts as not yet loaded.
        waitFor(() -> image.getDrawable() != null && !(image.getDrawable() instanceof ColorDrawable));
        // Binding position 1 into the same holder is what scrolling does when it reuses a row.
        adapter.onBindViewHolder(row, 1);
        return image;
    }
}
