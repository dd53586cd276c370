/*
 * Lists scheduled anime with a poster, a title and a release time. setAnimes replaces the list,
 * storing null as an empty list, and rebinds every row; bind fills the texts and starts a Glide
 * load for the poster. The tap handler is set once per holder and finds the item from the holder's
 * adapter position at tap time, then passes it to the listener from setOnAnimeClickListener.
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
import com.alrotix.animeshifter.api.models.ScheduleResponse;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

    private List<ScheduleResponse.ScheduleAnime> animes = new ArrayList<>();
    private OnAnimeClickListener listener;

    public interface OnAnimeClickListener {
        void onAnimeClick(ScheduleResponse.ScheduleAnime anime);
    }

    public void setAnimes(List<ScheduleResponse.ScheduleAnime> animes) {
        // Null becomes an empty list so getItemCount and onBindViewHolder keep working after a
        // null update.
        this.animes = animes != null ? animes : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnAnimeClickListener(OnAnimeClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_schedule_anime, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(animes.get(position));
    }

    @Override
    public int getItemCount() {
        return animes.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView title;
        TextView time;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.anime_poster);
            title = itemView.findViewById(R.id.anime_title);
            time = itemView.findViewById(R.id.anime_time);

            itemView.setOnClickListener(v -> {
                // Reading the position at tap time makes a tap after setAnimes map to the current
                // list; NO_POSITION during pending updates skips the callback.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onAnimeClick(animes.get(position));
                }
            });
        }

        void bind(ScheduleResponse.ScheduleAnime anime) {
            title.setText(anime.getTitle());
            time.setText(anime.getReleaseTime());

            // Placeholder and error share one color, so a missing or failed poster leaves a plain
            // colored block; center crop fills the poster view.
            Glide.with(itemView.getContext())
                    .load(anime.getFullPosterUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.color.placeholder_color)
                    .error(R.color.placeholder_color)
                    .centerCrop()
                    .into(poster);
        }
    }
}
