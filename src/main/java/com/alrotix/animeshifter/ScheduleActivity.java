/*
 * Shows the weekly release schedule as seven day tabs above one list, filled from a single
 * schedule request. setupTabs builds the tabs, stores an English day key as each tab's tag and
 * selects today. fetchSchedule keeps the whole week in scheduleData and shows the selected day;
 * later tab changes redraw from that stored data without new requests. Tapping an anime goes
 * through the shared AdsManager interstitial before AnimeDetailsActivity opens, and the lifecycle
 * methods attach and release this screen's ad popup.
 */
package com.alrotix.animeshifter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.alrotix.animeshifter.adapters.ScheduleAdapter;
import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.ScheduleResponse;
import com.alrotix.animeshifter.ui.AdPopupDialog;
import com.alrotix.animeshifter.utils.AdsManager;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Weekly release schedule
 */
public class ScheduleActivity extends AppCompatActivity {

    private RecyclerView recycler;
    private ProgressBar loading;
    private TabLayout tabs;
    private ScheduleAdapter adapter;
    /**
     * Holds the whole week from the last successful response. It stays null until then, which
     * turns tab selections into no-ops.
     */
    private ScheduleResponse.ScheduleData scheduleData;

    // Ad related fields
    private AdsManager adsManager;
    private AdPopupDialog adPopupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("جدول المواعيد");
        }

        recycler = findViewById(R.id.schedule_recycler);
        loading = findViewById(R.id.loading_indicator);
        tabs = findViewById(R.id.schedule_tabs);

        adapter = new ScheduleAdapter();
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        adapter.setOnAnimeClickListener(anime ->
                AdsManager.getInstance(this).showInterstitial(this, () -> {
                    Intent intent = new Intent(this, AnimeDetailsActivity.class);
                    intent.putExtra("anime_id", anime.getAnimeId());
                    intent.putExtra("anime_title", anime.getTitle());
                    intent.putExtra("anime_poster", anime.getFullPosterUrl());
                    startActivity(intent);
                }));

        setupTabs();
        fetchSchedule();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setupTabs() {
        String[] dayKeys = {"Sunday", "Monday", "Tuesday", "Wednesday",
                "Thursday", "Friday", "Saturday"};
        String[] dayLabels = {"الأحد", "الاثنين", "الثلاثاء", "الأربعاء",
                "الخميس", "الجمعة", "السبت"};
        for (int i = 0; i < 7; i++) {
            // The label is what the user sees; the tag holds the key that showScheduleForDay
            // passes to getByDay.
            tabs.addTab(tabs.newTab().setText(dayLabels[i]).setTag(dayKeys[i]));
        }

        // Default to today
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the tab order, so
        // Wednesday (4) selects index 3.
        tabs.getTabAt(today - 1).select();

        // The listener is added after the default selection, and any selection made before data
        // arrives is ignored, since the response handler shows whichever tab is selected by then.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (scheduleData != null) {
                    showScheduleForDay((String) tab.getTag());
                }
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    private void fetchSchedule() {
        loading.setVisibility(View.VISIBLE);
        ApiClient.getApiService().getSchedule().enqueue(new Callback<ScheduleResponse>() {
            @Override
            public void onResponse(Call<ScheduleResponse> call,
                                   Response<ScheduleResponse> response) {
                loading.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null
                        && response.body().isSuccess()) {
                    scheduleData = response.body().getData();
                    // Show current tab's day
                    TabLayout.Tab currentTab = tabs.getTabAt(tabs.getSelectedTabPosition());
                    if (currentTab != null) {
                        showScheduleForDay((String) currentTab.getTag());
                    }
                } else {
                    // An unsuccessful response keeps any earlier scheduleData and the current list
                    // contents.
                    Toast.makeText(ScheduleActivity.this,
                            "فشل في تحميل الجدول", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<ScheduleResponse> call, Throwable t) {
                loading.setVisibility(View.GONE);
                Toast.makeText(ScheduleActivity.this,
                        "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showScheduleForDay(String dayKey) {
        if (scheduleData == null) return;
        adapter.setAnimes(scheduleData.getByDay(dayKey));
    }

    @Override
    protected void onResume() {
        // Re-attaches this screen to the shared AdsManager on each resume, because the other
        // screens set their own page type and listener on it.
        super.onResume();
        // Get singleton instance
        adsManager = AdsManager.getInstance(this);
        // Initialize popup dialog
        // A popup still showing from before the pause is kept, so that destroy can dismiss it.
        if (adPopupDialog == null || !adPopupDialog.isShowing()) {
            adPopupDialog = new AdPopupDialog(this);
        }
        // Set page type
        adsManager.setPageType(AdsManager.PageType.NORMAL);
        // Set the ad listener
        adsManager.setOnAdReadyListener(new AdsManager.OnInterstitalAdReadyListener() {
            @Override
            public void onShowAd(String adUrl) {
                showAdInternal(adUrl, null);
            }

            @Override
            public void onShowInterstitialAd(String adUrl, AdsManager.OnAdClosedListener onAdClosedListener) {
                showAdInternal(adUrl, onAdClosedListener);
            }
        });
        // Resume ads
        adsManager.resume();
    }

    private void showAdInternal(String adUrl, AdsManager.OnAdClosedListener onAdClosedListener) {
        // A closing screen releases any waiting caller immediately instead of showing the popup.
        if (isFinishing() || isDestroyed()) {
            if (onAdClosedListener != null) {
                onAdClosedListener.onAdClosed();
            }
            return;
        }
        runOnUiThread(() -> {
            if (adPopupDialog != null) {
                if (!adPopupDialog.isShowing()) {
                    // The close callback is tied to dismissal, so a tapped anime opens only after
                    // the ad closes.
                    adPopupDialog.setOnDismissListener(() -> {
                        if (onAdClosedListener != null) {
                            onAdClosedListener.onAdClosed();
                        }
                    });
                    adPopupDialog.show(adUrl);
                } else {
                    // A second ad that arrives while the popup is showing is skipped, and its
                    // caller is released.
                    if (onAdClosedListener != null) {
                        onAdClosedListener.onAdClosed();
                    }
                }
            } else if (onAdClosedListener != null) {
                onAdClosedListener.onAdClosed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adsManager != null) {
            // Pauses the shared ad cycle while the schedule is in the background.
            adsManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adsManager != null) {
            // Stops the timer and dismisses a popup kept across a pause, so its window does not
            // outlive the activity.
            adsManager.stopAdTimer();
        }
        if (adPopupDialog != null) {
            adPopupDialog.dismiss();
        }
    }
}
