/*
 * Shows latest episodes in a grid, each cell with a poster, the anime title, an episode badge and
 * a colored status badge. setEpisodes replaces the list, and addEpisodes appends to it with a
 * ranged insert notification so pages can be added. onBindViewHolder uses the Context saved in
 * onCreateViewHolder for Glide and for resolving badge colors. Cell taps reach the listener from
 * setOnItemClickListener.
 */
package com.alrotix.animeshifter.adapters;

import android.content.Context;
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

public class LatestEpisodesGridAdapter extends RecyclerView.Adapter<LatestEpisodesGridAdapter.ViewHolder> {

    private List<LatestEpisodesResponse.EpisodeData> episodes = new ArrayList<>();
    /**
     * Taken from the parent in onCreateViewHolder; binding reads it, and RecyclerView binds a
     * holder only after creating it.
     */
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(LatestEpisodesResponse.EpisodeData episode);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list object, and addEpisodes later appends into it, so the list passed
     * here must be non-null and mutable.
     */
    public void setEpisodes(List<LatestEpisodesResponse.EpisodeData> episodes) {
        this.episodes = episodes;
        notifyDataSetChanged();
    }

    /**
     * With 30 existing and 15 new episodes it reports 15 insertions starting at position 30,
     * leaving cells already bound untouched.
     */
    public void addEpisodes(List<LatestEpisodesResponse.EpisodeData> newEpisodes) {
        int oldSize = this.episodes.size();
        this.episodes.addAll(newEpisodes);
        notifyItemRangeInserted(oldSize, newEpisodes.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_latest_episode_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LatestEpisodesResponse.EpisodeData episode = episodes.get(position);

        // Set anime title
        holder.animeTitle.setText(episode.getAnimeTitle());

        // Set episode badge
        holder.episodeBadge.setText(episode.getTitle());

        // Set anime status
        String status = episode.getAnimeStatus();
        // Calling equalsIgnoreCase on the literal accepts a null status and any letter case, such
        // as Ongoing or ONGOING; any other value, including null, hides the badge. Each shown
        // branch sets text, background and color together, because a recycled view may still carry
        // the other style.
        if ("ongoing".equalsIgnoreCase(status)) {
            holder.animeStatus.setText("مستمر");
            holder.animeStatus.setVisibility(View.VISIBLE);
            holder.animeStatus.setBackgroundResource(R.drawable.status_badge_ongoing);
            holder.animeStatus.setTextColor(context.getResources().getColor(R.color.badge_ongoing));
        } else if ("completed".equalsIgnoreCase(status)) {
            holder.animeStatus.setText("مكتمل");
            holder.animeStatus.setVisibility(View.VISIBLE);
            holder.animeStatus.setBackgroundResource(R.drawable.status_badge_completed);
            holder.animeStatus.setTextColor(context.getResources().getColor(R.color.badge_completed));
        } else {
            holder.animeStatus.setVisibility(View.GONE);
        }

        // Load poster image with Glide
        String posterUrl = episode.getFullPosterUrl();
        // Center crop fills the cell; a failed load shows placeholder_image, not the plain
        // placeholder color.
        Glide.with(context)
                .load(posterUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.color.placeholder_color)
                .error(R.drawable.placeholder_image)
                .centerCrop()
                .into(holder.poster);

        // Click listener
        holder.itemView.setOnClickListener(v -> {
            // The episode is captured at bind time, so a recycled cell reports the episode it
            // currently shows.
            if (listener != null) {
                listener.onItemClick(episode);
            }
        });
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    /**
     * Static holder that only keeps view references; all filling happens in the adapter's
     * onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView animeTitle;
        TextView episodeBadge;
        TextView animeStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.episode_poster);
            animeTitle = itemView.findViewById(R.id.anime_title);
            episodeBadge = itemView.findViewById(R.id.episode_badge);
            animeStatus = itemView.findViewById(R.id.anime_status);
        }
    }
}
