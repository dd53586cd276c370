/*
 * Runs the app's main screen. Each bottom-bar button replaces whatever the single fragment
 * container holds with a newly built fragment, while the profile button starts a separate activity
 * instead. On first creation the home fragment is shown, and then the shared AdsManager is
 * initialized and an update check starts.
 */
package com.alrotix.animeshifter;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alrotix.animeshifter.fragments.HomeFragment;
import com.alrotix.animeshifter.fragments.MyListFragment;
import com.alrotix.animeshifter.fragments.ScheduleFragment;
import com.alrotix.animeshifter.fragments.SearchFragment;
import com.alrotix.animeshifter.utils.AdsManager;
import com.alrotix.animeshifter.utils.UpdateManager;

/**
 * Launcher: hosts the four main fragments in one container, switched from the bottom bar, and
 * opens the profile screen from it.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.nav_home).setOnClickListener(v -> showFragment(new HomeFragment()));
        findViewById(R.id.nav_search).setOnClickListener(v -> showFragment(new SearchFragment()));
        findViewById(R.id.nav_my_list).setOnClickListener(v -> showFragment(new MyListFragment()));
        findViewById(R.id.nav_schedule).setOnClickListener(v -> showFragment(new ScheduleFragment()));
        findViewById(R.id.nav_profile).setOnClickListener(v ->
                startActivity(new Intent(this, ProfileActivity.class)));

        // On a re-creation the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }

        // These two calls run on every onCreate, re-creations included, unlike the first fragment
        // above.
        AdsManager.getInstance(this).initialize();
        new UpdateManager(this).checkForUpdates();
    }

    /**
     * replace drops the fragment the container held, so tapping the current tab builds a fresh
     * instance. The transaction is not added to the back stack, so Back leaves the activity
     * instead of returning to the previous tab.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }
}
