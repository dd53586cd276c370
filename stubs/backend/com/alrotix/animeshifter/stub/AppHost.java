/*
 * Stands in for an Android device and its launcher in the README's start command (it is no test):
 * starts the backend stand-in, points ApiClient (api.base.url) and UpdateManager (releases.url) at
 * it, then under Robolectric starts the manifest's MAIN/LAUNCHER activity as Android does, lets
 * the screen load, prints the texts it shows and saves a screenshot PNG. With --signed-in the run
 * begins with the seed user's session stored, as a sign-in would leave it.
 */
package com.alrotix.animeshifter.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrotix.animeshifter.api.models.UserDataResponse;
import com.alrotix.animeshifter.utils.TokenManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class AppHost {
    /** The seed user a signed-in run starts as. */
    public static final int SEED_USER_ID = 1;

    /** Options: --signed-in */
    public static void main(String[] args) throws Exception {
        BackendStub backend = new BackendStub();
        System.setProperty("api.base.url", backend.start());
        System.setProperty("releases.url", backend.getReleasesUrl());
        boolean signedIn = Arrays.asList(args).contains("--signed-in");
        Result result = new JUnitCore().run(Request.method(AppHost.class, signedIn ? "signedIn" : "guest"));
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void guest() throws Exception {
        launch(false);
    }

    @Test
    public void signedIn() throws Exception {
        launch(true);
    }

    private void launch(boolean signedIn) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (signedIn) {
            signIn(app);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launching " + launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // Real time passes here for the network and Glide (about five seconds).
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // The first draw starts Glide's cross-fades; they end on Robolectric's clock, which only
        // moves when told to.
        root.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(canvas);
        File file = new File("target/home-screen" + (signedIn ? "-signed-in" : "") + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    /** Stores the seed user's session (from the stand-in's user/data), as a sign-in would leave it. */
    public static void signIn(Context context) throws IOException {
        URL url = new URL(System.getProperty("api.base.url") + "user/data?user_id=" + SEED_USER_ID);
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            TokenManager tokens = new TokenManager(context);
            tokens.saveToken("stub-session-" + SEED_USER_ID);
            tokens.saveUserData(new Gson().fromJson(r, UserDataResponse.class).getData());
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
