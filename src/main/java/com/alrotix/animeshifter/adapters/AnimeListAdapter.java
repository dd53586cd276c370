/*
 * Shows saved anime-list entries as rows of the item_history layout. Each row has a title, a
 * status text, a type text and a poster loaded with Glide. Tapping a row hands that entry to the
 * registered listener. setItems replaces the whole backing list and rebinds every row, and
 * onBindViewHolder loads posters with the Context captured in onCreateViewHolder.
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
import com.alrotix.animeshifter.data.local.entities.AnimeListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying a list of anime in RecyclerView.
 */
public class AnimeListAdapter extends RecyclerView.Adapter<AnimeListAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until setItems is called. setItems then keeps the
     * caller's list reference itself, so later edits to that list show only after another
     * notifyDataSetChanged.
     */
    private List<AnimeListEntity> items = new ArrayList<>();
    /**
     * Taken from the parent each time a row is created. onBindViewHolder passes it to Glide, which
     * works because RecyclerView creates a holder before it binds one.
     */
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(AnimeListEntity item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * There is no diffing: every visible row is rebound, whatever changed.
     */
    public void setItems(List<AnimeListEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView animeTitle;
        TextView episodeTitle;
        TextView lastWatched;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.item_poster);
            animeTitle = itemView.findViewById(R.id.item_anime_title);
            episodeTitle = itemView.findViewById(R.id.item_episode_title);
            lastWatched = itemView.findViewById(R.id.item_last_watched);
            progressBar = itemView.findViewById(R.id.item_progress);
        }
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
        AnimeListEntity item = items.get(position);

        // The view named for the episode title shows the entry's status, and the last-watched view
        // shows its type. Null fields fall back to a placeholder title or to empty text.
        holder.animeTitle.setText(item.title != null ? item.title : "Unknown Title");
        holder.episodeTitle.setText(item.status != null ? item.status : "");
        holder.lastWatched.setText(item.type != null ? item.type : "");
        // The progress bar is hidden on every bind, so no row in this list ever shows progress.
        holder.progressBar.setVisibility(View.GONE);

        String posterUrl = item.poster;
        if (posterUrl != null && !posterUrl.startsWith("http")) {
            posterUrl = "https://media.example" + posterUrl;
        }

        Glide.with(context)
                .load(posterUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.color.placeholder_color)
                .error(R.drawable.placeholder_image)
                .into(holder.poster);

        // The listener is read when the row is tapped, not when it is bound, so one set after
        // binding still receives clicks.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
