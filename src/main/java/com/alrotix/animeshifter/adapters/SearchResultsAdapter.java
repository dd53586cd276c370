/*
 * Shows anime search results in a RecyclerView, one row per AnimeData, and reports row taps to a
 * registered listener. setAnimes swaps in a whole list and clearResults empties it; both are
 * followed by a full refresh. The RecyclerView then calls onCreateViewHolder to inflate rows and
 * onBindViewHolder, which hands each item to SearchViewHolder.bind. bind fills the row's text
 * fields, hides any field whose value is missing, maps the status to a colored badge and loads the
 * poster with Glide. The listener field is read at tap time, so a listener set after binding still
 * takes effect.
 */
package com.alrotix.animeshifter.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.api.models.AnimesResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchViewHolder> {
    
    /**
     * Never null after setAnimes, because a null argument is replaced with an empty list;
     * clearResults empties this same list object in place.
     */
    private List<AnimesResponse.AnimeData> animes = new ArrayList<>();
    private OnAnimeClickListener listener;

    public interface OnAnimeClickListener {
        void onAnimeClick(AnimesResponse.AnimeData anime);
    }

    public void setAnimes(List<AnimesResponse.AnimeData> animes) {
        this.animes = animes != null ? animes : new ArrayList<>();
        // Replacing the whole list gives no per-item change information, so a full refresh is the
        // only notice RecyclerView gets.
        notifyDataSetChanged();
    }

    public void clearResults() {
        this.animes.clear();
        notifyDataSetChanged();
    }

    public void setOnAnimeClickListener(OnAnimeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same value as getItemCount, which is zero when no results are held.
     */
    public int getResultCount() {
        return animes != null ? animes.size() : 0;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_result, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        holder.bind(animes.get(position));
    }

    @Override
    public int getItemCount() {
        return animes != null ? animes.size() : 0;
    }

    /**
     * Inner rather than static, so the click handlers it sets can read the adapter's current
     * listener field.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView title;
        private TextView year;
        private TextView episodes;
        private TextView status;
        private TextView story;
        private TextView type;

        SearchViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.anime_poster);
            title = itemView.findViewById(R.id.anime_title);
            year = itemView.findViewById(R.id.anime_year);
            episodes = itemView.findViewById(R.id.anime_episodes);
            status = itemView.findViewById(R.id.anime_status);
            story = itemView.findViewById(R.id.anime_story);
            type = itemView.findViewById(R.id.anime_type);
        }

        /**
         * Each optional field sets its visibility in both branches because holders are recycled.
         * Without this, a field hidden for one row would stay hidden for the next row bound to the
         * same holder, or a shown field would keep stale text.
         */
        void bind(AnimesResponse.AnimeData anime) {
            title.setText(anime.getTitle());
            
            String yearText = anime.getYear();
            // A year of "0" is treated like a missing year, so no year label is shown for it.
            if (yearText != null && !yearText.isEmpty() && !yearText.equals("0")) {
                year.setText(yearText);
                year.setVisibility(View.VISIBLE);
            } else {
                year.setVisibility(View.GONE);
            }
            
            String episodeCount = anime.getEpisodesCount();
            if (episodeCount != null && !episodeCount.isEmpty()) {
                // The count string is shown as received with a fixed label appended. No number
                // parsing is done, so "12" is displayed as "12" followed by the label.
                episodes.setText(episodeCount + " حلقة");
                episodes.setVisibility(View.VISIBLE);
            } else {
                episodes.setVisibility(View.GONE);
            }
            
            String animeType = anime.getType();
            if (animeType != null && !animeType.isEmpty()) {
                type.setText(animeType);
                type.setVisibility(View.VISIBLE);
            } else {
                type.setVisibility(View.GONE);
            }
            
            String statusText = anime.getStatus();
            // Status matching ignores case, so "Ongoing" and "ONGOING" both get the ongoing badge.
            // A null status or any other value hides the badge, and calling equalsIgnoreCase on
            // the literal keeps a null status from throwing.
            if ("ongoing".equalsIgnoreCase(statusText)) {
                status.setText("مستمر");
                status.setBackgroundResource(R.drawable.status_badge_ongoing);
                status.setTextColor(itemView.getContext().getResources().getColor(R.color.badge_ongoing));
                status.setVisibility(View.VISIBLE);
            } else if ("completed".equalsIgnoreCase(statusText)) {
                status.setText("مكتمل");
                status.setBackgroundResource(R.drawable.status_badge_completed);
                status.setTextColor(itemView.getContext().getResources().getColor(R.color.badge_completed));
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.GONE);
            }
            
            String storyText = anime.getStory();
            if (storyText != null && !storyText.isEmpty()) {
                // Trimming and then replacing line breaks keeps the summary on one flowing line;
                // for example, "  First.\nSecond. " becomes "First. Second.".
                storyText = storyText.trim().replace("\n", " ");
                story.setText(storyText);
                story.setVisibility(View.VISIBLE);
            } else {
                story.setVisibility(View.GONE);
            }
            
            String posterUrl = anime.getFullPosterUrl();
            // With no URL, the recycled holder's earlier load is cleared and the placeholder shown
            // instead of the previous row's poster.
            if (posterUrl != null && !posterUrl.isEmpty()) {
                // Cross-fades for 200 ms and crops the image to fill the view. The same
                // placeholder color is shown while loading and if the load fails.
                Glide.with(itemView.getContext())
                        .load(posterUrl)
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .centerCrop()
                        .placeholder(R.color.placeholder_color)
                        .error(R.color.placeholder_color)
                        .into(poster);
            } else {
                Glide.with(itemView.getContext()).clear(poster);
                poster.setImageResource(R.color.placeholder_color);
            }
            
            // The handler is reset on each bind so the lambda captures this row's anime rather
            // than the item the holder showed before.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAnimeClick(anime);
                }
            });
        }
    }
}
