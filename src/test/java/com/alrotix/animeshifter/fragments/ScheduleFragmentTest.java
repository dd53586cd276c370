/*
 * Checks the weekly schedule, both as a tab of HomeActivity and inside ScheduleActivity. Today's
 * tab is selected first and lists today's entries. Each of the seven day tabs lists the titles in
 * BY_DAY for that day. Tab positions run from Sunday, matching Calendar.DAY_OF_WEEK minus one.
 */
package com.alrotix.animeshifter.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.AppTestSupport;
import com.alrotix.animeshifter.HomeActivity;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.ScheduleActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScheduleFragmentTest extends AppTestSupport {
    /** The seed's schedule, Sunday first. */
    private static final String[][] BY_DAY = {{"سيف الظلال"}, {"Ninja Chef"}, {"Starlight Academy"}, {"سيف الظلال"},
            {"Ninja Chef"}, {"أبطال الصحراء"}, {"Ninja Chef", "سيف الظلال"}};

    @Test
    public void todaysTabIsSelectedAndShowsTodayInTheFragmentAndTheActivity() throws Exception {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the tab
        // index, e.g. Wednesday's 4 gives tab 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.nav_schedule).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        assertShowsDay(home, today);

        assertShowsDay(Robolectric.buildActivity(ScheduleActivity.class).setup().get(), today);
    }

    @Test
    public void eachDayTabShowsThatDaysEntries() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.nav_schedule).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // Waits for the schedule to load before any tab is switched.
        waitFor(() -> home.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        TabLayout tabs = home.findViewById(R.id.schedule_tabs);
        for (int day = 0; day < 7; day++) {
            tabs.getTabAt(day).select();
            // Order within a day is part of the check, for example the two Saturday entries at
            // index 6.
            assertEquals(Arrays.asList(BY_DAY[day]), Rows.texts(home.findViewById(R.id.schedule_recycler), R.id.anime_title));
        }
    }

    private static void assertShowsDay(Activity activity, int day) throws InterruptedException {
        // Both hosts use the same view ids, so one helper serves the fragment and the activity
        // alike.
        waitFor(() -> activity.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        assertEquals(day, ((TabLayout) activity.findViewById(R.id.schedule_tabs)).getSelectedTabPosition());
        RecyclerView list = activity.findViewById(R.id.schedule_recycler);
        assertEquals(Arrays.asList(BY_DAY[day]), Rows.texts(list, R.id.anime_title));
    }
}
