/*
 * Lists a show's episodes as item_episode rows, each with a label and a thumbnail, and reports
 * taps with the episode and its position. setEpisodes swaps in a new list, turning null into an
 * empty one, and rebinds all rows. setAnimePosterUrl supplies the image used when an episode has
 * no thumbnail of its own, and it only affects rows bound after it is set. The inner holder does
 * the binding and reads the adapter's listener and poster fields directly.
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
import com.alrotix.animeshifter.api.models.AnimeDetailsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying anime episodes list.
 */
public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.EpisodeViewHolder> {

    private List<AnimeDetailsResponse.EpisodeData> episodes = new ArrayList<>();
    private OnEpisodeClickListener listener;
    /**
     * Consulted by bind only when an episode's full thumbnail URL is null or empty. If this is
     * also null, the row shows the plain placeholder color.
     */
    private String animePosterUrl; // Fallback image

    public interface OnEpisodeClickListener {
        void onEpisodeClick(AnimeDetailsResponse.EpisodeData episode, int position);
    }

    public void setAnimePosterUrl(String posterUrl) {
        this.animePosterUrl = posterUrl;
    }

    public void setEpisodes(List<AnimeDetailsResponse.EpisodeData> episodes) {
        // Normalizing null here means onBindViewHolder and getItemCount never see a null list
        // after a set.
        this.episodes = episodes != null ? episodes : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        AnimeDetailsResponse.EpisodeData episode = episodes.get(position);
        holder.bind(episode, position);
    }

    @Override
    public int getItemCount() {
        return episodes != null ? episodes.size() : 0;
    }

    /**
     * Non-static, so each holder can read the adapter's current listener and fallback poster when
     * binding and clicking.
     */
    class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView episodeNumber;
        private TextView episodeTitle;

        EpisodeViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.episode_thumbnail);
            episodeNumber = itemView.findViewById(R.id.episode_number);
            episodeTitle = itemView.findViewById(R.id.episode_title);
        }

        /**
         * The episode's title goes into the episodeNumber view, and the separate title view is
         * hidden on every bind. Only one line of text is ever shown per row.
         */
        void bind(AnimeDetailsResponse.EpisodeData episode, int position) {
            // Set episode number/title from object
            String title = episode.getTitle();
            if (title != null && !title.isEmpty()) {
                episodeNumber.setText(title);
            } else {
                // With no title, the row gets a fixed label plus the 1-based position. Position 0
                // shows 1, and position 4 shows 5.
                episodeNumber.setText("الحلقة " + (position + 1));
            }

            episodeTitle.setVisibility(View.GONE);

            // Load image
            String thumbnailUrl = episode.getFullThumbnailUrl();
            // Three cases: the episode's own thumbnail, else the anime poster, else a cleared view
            // showing the placeholder color.
            if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                Glide.with(itemView.getContext())
                        .load(thumbnailUrl)
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .centerCrop()
                        .placeholder(R.color.placeholder_color)
                        .error(R.color.placeholder_color)
                        .into(thumbnail);
            } else {
                // Fallback to anime poster
                if (animePosterUrl != null) {
                    Glide.with(itemView.getContext())
                            .load(animePosterUrl)
                            .transition(DrawableTransitionOptions.withCrossFade(200))
                            .centerCrop()
                            .placeholder(R.color.placeholder_color)
                            .into(thumbnail);
                } else {
                    // Clearing first cancels any load still pending from this recycled view's
                    // earlier binding, so it cannot land after the placeholder is set.
                    Glide.with(itemView.getContext()).clear(thumbnail);
                    thumbnail.setImageResource(R.color.placeholder_color);
                }
            }

            // Click listener
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // The position is the one captured at bind time. It stays accurate because
                    // list changes go through setEpisodes, which rebinds every row.
                    listener.onEpisodeClick(episode, position);
                }
            });
        }
    }
}
