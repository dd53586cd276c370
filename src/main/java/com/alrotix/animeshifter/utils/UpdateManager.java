/*
 * Checks for a newer release and, if one exists, shows a blocking dialog that sends the user to
 * the download page. checkForUpdates fetches the latest-release JSON on a background thread, reads
 * its tag_name and posts it to the main thread. compareVersions normalizes the tag against the
 * hard-coded current version, and isUpdateAvailable compares the two part by part. The dialog
 * cannot be cancelled, so its only button opens the download page and finishes the activity.
 */
package com.alrotix.animeshifter.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UpdateManager {
    private static final String TAG = "UpdateManager";
    /**
     * A system property named releases.url replaces the default endpoint when it is set.
     */
    private static final String GITHUB_RELEASES_URL = System.getProperty("releases.url", "https://api.releases.example/repos/sample-dev/ShifterApp/releases/latest");
    private static final String DOWNLOAD_URL = "https://releases.example/sample-dev/ShifterApp/releases/";
    
    private Activity activity;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    public void checkForUpdates() {
        // A new executor is created per call; shutdown() lets its one task finish, then its thread
        // ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(GITHUB_RELEASES_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept", "application/vnd.github.v3+json");

                // Any non-200 response is ignored silently. The connection is disconnected on
                // every path, which also releases the stream when reading fails.
                if (connection.getResponseCode() == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    JSONObject jsonResponse = new JSONObject(response.toString());
                    // A missing tag_name throws; the catch below logs it, and no dialog appears.
                    String latestVersion = jsonResponse.getString("tag_name");

                    // Posted to the main thread because the comparison may build and show a
                    // dialog.
                    handler.post(() -> compareVersions(latestVersion));
                }
            } catch (Exception e) {
                Log.e(TAG, "Error checking for updates", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
        executor.shutdown();
    }

    private void compareVersions(String latestVersionTag) {
        try {
            // Remove 'v' prefix if present (e.g., v1.0.1 -> 1.0.1)
            String latestVersion = latestVersionTag.replace("v", "").replaceAll("[^0-9.]", "");
            // The installed version is the literal 1.0.4, so an update is offered whenever the tag
            // compares higher than that.
            String currentVersion = "1.0.4".replaceAll("[^0-9.]", "");

            if (isUpdateAvailable(currentVersion, latestVersion)) {
                showUpdateDialog(latestVersionTag);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error comparing versions", e);
        }
    }

    private boolean isUpdateAvailable(String current, String latest) {
        try {
            String[] currentParts = current.split("\\.");
            String[] latestParts = latest.split("\\.");

            int length = Math.max(currentParts.length, latestParts.length);
            for (int i = 0; i < length; i++) {
                int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                int latestPart = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;

                if (latestPart > currentPart) return true;
                if (latestPart < currentPart) return false;
            }
        } catch (NumberFormatException e) {
            // A part that is not a number, including an empty part from a tag like 1..2, is logged
            // and treated as no update.
            Log.e(TAG, "Error parsing version numbers", e);
        }
        return false;
    }

    private void showUpdateDialog(String newVersion) {
        // No dialog is shown for an activity that is already finishing.
        if (activity.isFinishing()) return;

        new AlertDialog.Builder(activity)
                .setTitle("إصدار جديد متوفر")
                .setMessage("هناك نسخة جديدة من التطبيق (" + newVersion + ").\nيرجى التحديث للحصول على آخر الميزات والتحسينات.")
                .setPositiveButton("تحميل الآن", (dialog, which) -> {
                    // Opens the download page in whatever app handles the link, then finishes the
                    // activity, so the user cannot stay in the app from this dialog.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL));
                    activity.startActivity(intent);
                    activity.finish(); // Force exit
                })
                .setCancelable(false)
                .show();
    }
}
