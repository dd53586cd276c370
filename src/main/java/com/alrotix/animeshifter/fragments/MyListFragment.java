/*
 * Shows the logged-in user's saved anime lists, one tab per list, with every tab reading its rows
 * from the local database rather than from the network. On creation it builds the tabs and the
 * list view. If a user is logged in, it then shows the cached rows for the selected tab at once
 * and requests all of that user's lists from the server. A successful reply replaces the user's
 * cached rows and redraws the current tab, while a failed or unsuccessful one leaves the cache
 * untouched. Tapping a row opens the episodes screen for that anime.
 */
package com.alrotix.animeshifter.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.alrotix.animeshifter.EpisodesActivity;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.adapters.AnimeListAdapter;
import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.AnimeListsResponse;
import com.alrotix.animeshifter.data.local.AppDatabase;
import com.alrotix.animeshifter.data.local.entities.AnimeListEntity;
import com.alrotix.animeshifter.utils.TokenManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyListFragment extends Fragment {

    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private ProgressBar loadingIndicator;
    private TextView textEmpty;
    
    private AnimeListAdapter adapter;
    private TokenManager tokenManager;
    private AppDatabase db;
    
    /**
     * TAB_TITLES and LIST_TYPES are matched by index: tab position i reads rows stored under
     * LIST_TYPES[i], so both arrays must keep the same length and order; for example the fifth
     * tab, "Plan to Watch", reads rows stored as "want_to_watch".
     */
    private final String[] TAB_TITLES = {"Watching", "Completed", "On Hold", "Dropped", "Plan to Watch"};
    private final String[] LIST_TYPES = {"watching", "completed", "on_hold", "dropped", "want_to_watch"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_list, container, false);

        tabLayout = view.findViewById(R.id.tab_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        loadingIndicator = view.findViewById(R.id.loading_indicator);
        textEmpty = view.findViewById(R.id.text_empty);

        tokenManager = new TokenManager(requireContext());
        db = AppDatabase.getInstance(requireContext());

        setupTabs();
        setupRecyclerView();

        // When nobody is logged in, nothing is read from the database at all, so the list stays
        // empty and only this message shows, whichever tab is picked first.
        if (tokenManager.isLoggedIn()) {
            fetchLists();
        } else {
            textEmpty.setText("Please log in to view lists.");
            textEmpty.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void setupTabs() {
        for (String title : TAB_TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        
        // The listener is attached only after the tabs are added, so the first tab's automatic
        // selection loads nothing; the first load for a logged-in user comes from fetchLists
        // instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String listType = LIST_TYPES[tab.getPosition()];
                loadListFromDb(listType);
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    private void setupRecyclerView() {
        adapter = new AnimeListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        
        // Only the stored anime id and title are passed on, so the episodes screen gets nothing
        // beyond these two extras.
        adapter.setOnItemClickListener(entity -> {
            Intent intent = new Intent(getContext(), EpisodesActivity.class);
            intent.putExtra("anime_id", entity.animeId);
            intent.putExtra("anime_title", entity.title);
            startActivity(intent);
        });
    }

    private void fetchLists() {
        loadingIndicator.setVisibility(View.VISIBLE);
        textEmpty.setVisibility(View.GONE);
        int userId = tokenManager.getUserId();
        
        // Immediate load from local
        String initialListType = LIST_TYPES[tabLayout.getSelectedTabPosition()];
        loadListFromDb(initialListType);

        // The callback runs after the request finishes; once the user has left the screen the
        // fragment is no longer attached and it does nothing.
        ApiClient.getApiService().getAnimeLists(userId).enqueue(new Callback<AnimeListsResponse>() {
            @Override
            public void onResponse(Call<AnimeListsResponse> call, Response<AnimeListsResponse> response) {
                if (!isAdded()) return;
                loadingIndicator.setVisibility(View.GONE);
                // A reply counts as a success only when the HTTP call succeeded, a body is present
                // and the body's own success flag is set; anything else keeps the cached rows and
                // only shows a toast.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    saveListsToDb(response.body().getData());
                    // Refresh current tab after sync
                    loadListFromDb(LIST_TYPES[tabLayout.getSelectedTabPosition()]);
                } else {
                    Toast.makeText(getContext(), "Failed to sync lists", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AnimeListsResponse> call, Throwable t) {
                if (!isAdded()) return;
                loadingIndicator.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Network error: loading from local storage", Toast.LENGTH_SHORT).show();
                // Load the current tab from local storage
                loadListFromDb(LIST_TYPES[tabLayout.getSelectedTabPosition()]);
            }
        });
    }

    private void saveListsToDb(AnimeListsResponse.ListsData data) {
        if (data == null) return;
        
        int userId = tokenManager.getUserId();
        // The user's existing rows are deleted before the new ones are inserted, so anime removed
        // on the server also disappear locally. A null data block returns before this line and
        // keeps the old rows, while a reply whose lists are all empty leaves the user with no
        // cached rows.
        db.animeListDao().clearUserLists(userId);

        List<AnimeListEntity> entities = new ArrayList<>();
        
        addEntities(entities, data.getWatching(), userId, "watching");
        addEntities(entities, data.getCompleted(), userId, "completed");
        addEntities(entities, data.getOnHold(), userId, "on_hold");
        addEntities(entities, data.getDropped(), userId, "dropped");
        addEntities(entities, data.getWantToWatch(), userId, "want_to_watch");
        // Like/dislike are stored too, though no tab shows them
        addEntities(entities, data.getLike(), userId, "like");
        addEntities(entities, data.getDislike(), userId, "dislike");

        if (!entities.isEmpty()) {
            db.animeListDao().insertList(entities);
        }
    }

    private void addEntities(List<AnimeListEntity> entities, List<AnimeListsResponse.AnimeListItem> items, int userId, String listType) {
        // A list that is missing (null) in the reply adds nothing rather than failing, so the
        // other lists are still saved.
        if (items != null) {
            for (AnimeListsResponse.AnimeListItem item : items) {
                // The anime type is always stored as "TV"
                entities.add(new AnimeListEntity(
                        userId,
                        item.getAnimeId(),
                        listType,
                        item.getTitle(),
                        item.getFullPosterUrl(),
                        item.getStatus(),
                        item.getYear(),
                        "TV"
                ));
            }
        }
    }

    /**
     * Reads the logged-in user's rows for one list type, hands them to the adapter and switches
     * between the list and the empty message. The message names the currently selected tab, so
     * callers pass that tab's type to keep the text and the rows in agreement.
     */
    private void loadListFromDb(String listType) {
        int userId = tokenManager.getUserId();
        List<AnimeListEntity> results = db.animeListDao().getAnimesByList(userId, listType);
        
        adapter.setItems(results);
        if (results.isEmpty()) {
            textEmpty.setVisibility(View.VISIBLE);
            textEmpty.setText("No anime in " + tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText());
            recyclerView.setVisibility(View.GONE);
        } else {
            textEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
