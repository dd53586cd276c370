/*
 * Lists popular anime as ranked rows, where the rank comes from the row's position and not from
 * the data. setAnimes replaces the list, storing null as an empty list, and triggers a full
 * rebind. onBindViewHolder passes each item and position + 1 to PopularViewHolder.bind, which
 * fills the rank, title, view count, optional type and trending badge, loads the thumbnail and
 * sets the tap handler. Taps reach the listener from setOnClickListener.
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
import com.alrotix.animeshifter.api.models.PopularAnimesResponse;

import java.util.ArrayList;
import java.util.List;

public class PopularAnimeAdapter extends RecyclerView.Adapter<PopularAnimeAdapter.PopularViewHolder> {

    private List<PopularAnimesResponse.PopularAnime> animes = new ArrayList<>();
    private OnPopularClickListener listener;

    public interface OnPopularClickListener {
        void onAnimeClick(PopularAnimesResponse.PopularAnime anime);
    }

    public void setAnimes(List<PopularAnimesResponse.PopularAnime> animes) {
        // Null becomes an empty list, so the count and bind paths do not meet a null list
        // afterwards.
        this.animes = animes != null ? animes : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnPopularClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PopularViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_popular_anime, parent, false);
        return new PopularViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PopularViewHolder holder, int position) {
        PopularAnimesResponse.PopularAnime anime = animes.get(position);
        // Ranks are 1-based: the item at position 0 shows as rank 1.
        holder.bind(anime, position + 1);
    }

    @Override
    public int getItemCount() {
        return animes != null ? animes.size() : 0;
    }

    class PopularViewHolder extends RecyclerView.ViewHolder {
        private TextView rankNumber;
        private ImageView thumbnail;
        private TextView title;
        private TextView views;
        private TextView type;
        private View trendingBadge;

        /**
         * type and trendingBadge come back null when item_popular_anime lacks those ids, and bind
         * checks both before using them; the other views are used without such checks.
         */
        PopularViewHolder(@NonNull View itemView) {
            super(itemView);
            rankNumber = itemView.findViewById(R.id.rank_number);
            thumbnail = itemView.findViewById(R.id.anime_thumbnail);
            title = itemView.findViewById(R.id.anime_title);
            views = itemView.findViewById(R.id.anime_views);
            type = itemView.findViewById(R.id.anime_type);
            trendingBadge = itemView.findViewById(R.id.trending_badge);
        }

        /**
         * The rank is zero-padded to two digits with the default locale, so 3 shows as 03 and 12
         * as 12, while ranks above 99 simply get more digits. The formatted view count is followed
         * by a fixed Arabic word.
         */
        void bind(PopularAnimesResponse.PopularAnime anime, int rank) {
            // Rank number (2 digits)
            rankNumber.setText(String.format("%02d", rank));

            // Title
            title.setText(anime.getTitle());

            // Views
            views.setText(anime.getFormattedViews() + " مشاهدة");

            // Type (if available)
            if (type != null) {
                // An empty type counts as missing, and GONE collapses the space so a recycled row
                // does not keep an older type.
                String animeType = anime.getType();
                if (animeType != null && !animeType.isEmpty()) {
                    type.setText(animeType);
                    type.setVisibility(View.VISIBLE);
                } else {
                    type.setVisibility(View.GONE);
                }
            }

            // Trending badge
            if (trendingBadge != null) {
                // Set on every bind so a recycled row never keeps the badge state of another
                // anime.
                trendingBadge.setVisibility(anime.isTrendingToday() ? View.VISIBLE : View.GONE);
            }

            // Thumbnail
            String posterUrl = anime.getFullPosterUrl();
            // When the URL is missing, the recycled thumbnail's earlier load is cleared and the
            // placeholder shown instead of a previous poster.
            if (posterUrl != null && !posterUrl.isEmpty()) {
                // Same load as the latest episodes cards: a 200 ms cross-fade, center crop, and
                // one color for both placeholder and error.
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

            // Click listener
            itemView.setOnClickListener(v -> {
                // The anime is captured at bind time, so the handler reports the item this row
                // currently shows.
                if (listener != null) {
                    listener.onAnimeClick(anime);
                }
            });
        }
    }
}
