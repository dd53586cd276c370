/*
 * Shows recently watched items in a RecyclerView, one row per WatchedItem with titles,
 * last-watched text, an optional progress bar and a poster. Callers replace the list with setItems
 * or append pages with addItems, and each change is reported through the matching notify call so
 * rows rebind. The Context saved in onCreateViewHolder is reused by onBindViewHolder for Glide;
 * RecyclerView creates a holder before binding it, so the Context is set by then. Row taps go to
 * the listener from setOnItemClickListener.
 */
package com.alrotix.animeshifter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.api.models.RecentlyWatchedResponse;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    /**
     * Backing list; setItems stores the caller's list object itself, so later addItems calls
     * append to that same list.
     */
    private List<RecentlyWatchedResponse.WatchedItem> items = new ArrayList<>();
    /**
     * Taken from the parent view in onCreateViewHolder and read by onBindViewHolder for Glide;
     * null until the first holder is created.
     */
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(RecentlyWatchedResponse.WatchedItem item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces every row and redraws all of them; the argument must be non-null because
     * getItemCount calls size on it.
     */
    public void setItems(List<RecentlyWatchedResponse.WatchedItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows and reports only the new range: with 20 rows and 10 new items
     * it reports an insert of 10 at position 20, so existing rows are not rebound.
     */
    public void addItems(List<RecentlyWatchedResponse.WatchedItem> newItems) {
        int oldSize = this.items.size();
        this.items.addAll(newItems);
        notifyItemRangeInserted(oldSize, newItems.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecentlyWatchedResponse.WatchedItem item = items.get(position);

        holder.animeTitle.setText(item.getAnimeTitle());
        holder.episodeTitle.setText(item.getEpisodeTitle());
        holder.lastWatched.setText(item.getLastWatched());

        // Show progress percentage if progress bar exists
        if (holder.progressBar != null) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // With a maximum of 100 the percentage maps straight onto the bar; if the value is
            // fractional the int cast drops the fraction, so 42.9 shows as 42.
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress((int) item.getProgressPercentage());
        }

        // Load poster image with Glide
        Glide.with(context)
                .load(item.getFullPosterUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.color.placeholder_color)
                .error(R.drawable.placeholder_image)
                .into(holder.poster);

        // Click listener
        holder.itemView.setOnClickListener(v -> {
            // The item is captured at bind time, while the listener field is read at tap time, so
            // a listener set after binding still receives clicks.
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * View references are looked up once per inflated row; findViewById yields null when
     * item_history has no item_progress view, which is why onBindViewHolder checks progressBar.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView animeTitle;
        TextView episodeTitle;
        TextView lastWatched;
        ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.item_poster);
            animeTitle = itemView.findViewById(R.id.item_anime_title);
            episodeTitle = itemView.findViewById(R.id.item_episode_title);
            lastWatched = itemView.findViewById(R.id.item_last_watched);
            progressBar = itemView.findViewById(R.id.item_progress);
        }
    }
}
