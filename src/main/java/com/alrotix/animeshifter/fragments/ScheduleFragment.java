/*
 * Shows the weekly airing schedule as seven day tabs over one list. The whole schedule is fetched
 * once when the view is created and kept in scheduleData. Each tab carries an English day name as
 * its tag, and that tag picks the day's entries out of the stored data. Tab changes show nothing
 * until the reply arrives, and then whichever day is selected at that moment is drawn. Tapping an
 * entry opens its details screen with its id, title and poster.
 */
package com.alrotix.animeshifter.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.alrotix.animeshifter.AnimeDetailsActivity;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.adapters.ScheduleAdapter;
import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.ScheduleResponse;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleFragment extends Fragment {
    private RecyclerView recycler;
    private ProgressBar loading;
    private TabLayout tabs;
    private ScheduleAdapter adapter;
    /**
     * Stays null until a successful reply arrives; both the tab listener and showScheduleForDay
     * check for this before drawing.
     */
    private ScheduleResponse.ScheduleData scheduleData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.activity_schedule, container, false);

        recycler = view.findViewById(R.id.schedule_recycler);
        loading = view.findViewById(R.id.loading_indicator);
        tabs = view.findViewById(R.id.schedule_tabs);

        adapter = new ScheduleAdapter();
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        adapter.setOnAnimeClickListener(anime -> {
            Intent intent = new Intent(getContext(), AnimeDetailsActivity.class);
            intent.putExtra("anime_id", anime.getAnimeId());
            intent.putExtra("anime_title", anime.getTitle());
            intent.putExtra("anime_poster", anime.getFullPosterUrl());
            startActivity(intent);
        });

        setupTabs();
        fetchSchedule();
        
        return view;
    }

    private void setupTabs() {
        // Both arrays run from Sunday to Saturday, so index i of one matches index i of the other
        // and also the Calendar-derived index below.
        String[] dayTags = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        String[] dayTitles = {"الأحد", "الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت"};

        for (int i = 0; i < dayTags.length; i++) {
            tabs.addTab(tabs.newTab().setText(dayTitles[i]).setTag(dayTags[i]));
        }

        // Select current day
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // 1 = Sunday
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives
        // a tab index from 0 to 6; on a Wednesday it returns 4, and tab 3, tagged "Wednesday", is
        // selected.
        int tabIndex = dayOfWeek - 1;
        tabs.getTabAt(tabIndex).select();

        // The listener is added after today's tab has been selected, so that selection does not
        // reach it; no schedule has been loaded at that point anyway.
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
            public void onResponse(Call<ScheduleResponse> call, Response<ScheduleResponse> response) {
                // The callback checks only that the view field and the context are non-null,
                // skipping the toast when the fragment has no context.
                if (loading != null) loading.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    scheduleData = response.body().getData();
                    // Whichever tab the user picked while the request was running is the one
                    // drawn, not necessarily today's.
                    TabLayout.Tab currentTab = tabs.getTabAt(tabs.getSelectedTabPosition());
                    if (currentTab != null) showScheduleForDay((String) currentTab.getTag());
                } else {
                    if (getContext() != null) Toast.makeText(getContext(), "فشل في تحميل الجدول", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ScheduleResponse> call, Throwable t) {
                if (loading != null) loading.setVisibility(View.GONE);
                if (getContext() != null) {
                    Toast.makeText(getContext(), "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The day string must match the tag format set in setupTabs, because it is passed unchanged to
     * getByDay.
     */
    private void showScheduleForDay(String day) {
        if (scheduleData == null) return;
        adapter.setAnimes(scheduleData.getByDay(day));
    }
}
