/*
 * Renders the latest episodes as cards in a RecyclerView, one EpisodeData per card. setEpisodes
 * replaces the whole list, turning null into an empty list, and triggers a full rebind.
 * onBindViewHolder hands each episode to EpisodeViewHolder.bind, which fills the texts, shows or
 * hides the status badge, loads the thumbnail with Glide and sets the tap handler. Taps reach the
 * listener from setOnEpisodeClickListener, which is read only when a card is tapped.
 */
package com.alrotix.animeshifter.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.api.models.LatestEpisodesResponse;

import java.util.ArrayList;
import java.util.List;

public class LatestEpisodesAdapter extends RecyclerView.Adapter<LatestEpisodesAdapter.EpisodeViewHolder> {

    private List<LatestEpisodesResponse.EpisodeData> episodes = new ArrayList<>();
    private OnEpisodeClickListener listener;

    public interface OnEpisodeClickListener {
        void onEpisodeClick(LatestEpisodesResponse.EpisodeData episode);
    }

    public void setEpisodes(List<LatestEpisodesResponse.EpisodeData> episodes) {
        // Null is stored as an empty list, so after this call getItemCount and onBindViewHolder do
        // not meet a null list.
        this.episodes = episodes != null ? episodes : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode_card, parent, false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        LatestEpisodesResponse.EpisodeData episode = episodes.get(position);
        holder.bind(episode);
    }

    @Override
    public int getItemCount() {
        return episodes != null ? episodes.size() : 0;
    }

    /**
     * Inner, not static, so bind can read the adapter's listener field.
     */
    class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView animeName;
        private TextView episodeNumber;
        private TextView animeType;

        EpisodeViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.episode_thumbnail);
            animeName = itemView.findViewById(R.id.episode_anime_name);
            episodeNumber = itemView.findViewById(R.id.episode_number);
            animeType = itemView.findViewById(R.id.anime_type);
        }

        /**
         * Each branch sets the text, visibility or image it controls, because holders are recycled
         * and would otherwise keep what the previous episode put there.
         */
        void bind(LatestEpisodesResponse.EpisodeData episode) {
            animeName.setText(episode.getAnimeTitle());
            
            // Display episode title/number
            String title = episode.getTitle();
            // A null or empty title falls back to the fixed label NEW.
            if (title != null && !title.isEmpty()) {
                episodeNumber.setText(title);
            } else {
                episodeNumber.setText("NEW");
            }

            // Display anime status as type badge
            String animeStatus = episode.getAnimeStatus();
            // The status badge takes the space of the layout only when there is a status; GONE
            // removes it rather than leaving a blank gap.
            if (animeStatus != null && !animeStatus.isEmpty()) {
                animeType.setText(animeStatus);
                animeType.setVisibility(View.VISIBLE);
            } else {
                animeType.setVisibility(View.GONE);
            }

            // Load thumbnail image
            String posterUrl = episode.getFullPosterUrl();
            // When the URL is empty, the recycled holder's earlier load is cleared and the
            // placeholder shown.
            if (posterUrl != null && !posterUrl.isEmpty()) {
                // Uses a fixed 200 ms cross-fade and center crop; placeholder and error share one
                // color, so a failed load looks the same as one still in progress.
                Glide.with(itemView.getContext())
                        .load(posterUrl)
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .centerCrop()
                        .placeholder(R.color.placeholder_color)
                        .error(R.color.placeholder_color)
                        .into(thumbnail);
            } else {
                Glide.with(itemView.getContext()).clear(thumbnail);
                thumbnail.setImageResource(R.color.placeholder_color);
            }

            // Each bind replaces the handler with one that captures this episode, so a recycled
            // card reports the episode it currently shows.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEpisodeClick(episode);
                }
            });
        }
    }
}
