/*
 * Shows an episode list as plain title rows and reports the tapped episode together with its
 * position. setEpisodes replaces the list, turning null into an empty list, and refreshes every
 * row. Each bind sets the title text and installs a click handler for that row.
 */
package com.alrotix.animeshifter.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.api.models.AnimeDetailsResponse;

import java.util.ArrayList;
import java.util.List;

public class SimpleEpisodesAdapter extends RecyclerView.Adapter<SimpleEpisodesAdapter.EpisodeViewHolder> {
    
    private List<AnimeDetailsResponse.EpisodeData> episodes = new ArrayList<>();
    private OnEpisodeClickListener listener;

    public interface OnEpisodeClickListener {
        void onEpisodeClick(AnimeDetailsResponse.EpisodeData episode, int position);
    }

    public void setEpisodes(List<AnimeDetailsResponse.EpisodeData> episodes) {
        this.episodes = episodes != null ? episodes : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode_simple, parent, false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder holder, int position) {
        holder.bind(episodes.get(position), position);
    }

    @Override
    public int getItemCount() {
        return episodes != null ? episodes.size() : 0;
    }

    class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private TextView episodeTitle;

        EpisodeViewHolder(View itemView) {
            super(itemView);
            episodeTitle = itemView.findViewById(R.id.episode_title);
        }

        /**
         * An episode without a title falls back to a fixed label plus a 1-based number taken from
         * the row position. The row at position 0 shows 1, and position 4 shows 5.
         */
        void bind(AnimeDetailsResponse.EpisodeData episode, int position) {
            String title = episode.getTitle();
            if (title != null && !title.isEmpty()) {
                episodeTitle.setText(title);
            } else {
                episodeTitle.setText("الحلقة : " + (position + 1));
            }
            
            // The handler captures the position from this bind, not a live one. It is replaced
            // whenever the row is bound again, and the full refresh in setEpisodes rebinds the
            // visible rows.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEpisodeClick(episode, position);
                }
            });
        }
    }
}
