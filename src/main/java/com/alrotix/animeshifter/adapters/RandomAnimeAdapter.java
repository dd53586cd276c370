/*
 * Shows anime cards with a poster, a title, and type and status badges. setAnimes swaps in a new
 * list and rebinds every card; bind fills a card and loads its poster with cropped, rounded
 * corners. The tap handler is attached once per holder in its constructor and looks up the current
 * item by adapter position only when tapped, instead of capturing an item at bind time.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.api.models.AnimesResponse;

import java.util.ArrayList;
import java.util.List;

public class RandomAnimeAdapter extends RecyclerView.Adapter<RandomAnimeAdapter.ViewHolder> {

    private List<AnimesResponse.AnimeData> animes = new ArrayList<>();
    private OnAnimeClickListener listener;

    public void setOnAnimeClickListener(OnAnimeClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list must be non-null, since getItemCount calls size on it directly.
     */
    public void setAnimes(List<AnimesResponse.AnimeData> animes) {
        this.animes = animes;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_anime_card, parent, false);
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
        TextView type;
        TextView status;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.anime_poster);
            title = itemView.findViewById(R.id.anime_title);
            type = itemView.findViewById(R.id.anime_type);
            status = itemView.findViewById(R.id.anime_status);

            // getAdapterPosition is NO_POSITION while the item is being removed or the data
            // refreshed, so such taps are dropped instead of indexing the list with -1.
            itemView.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onAnimeClick(animes.get(getAdapterPosition()));
                }
            });
        }

        void bind(AnimesResponse.AnimeData anime) {
            title.setText(anime.getTitle());
            type.setText(anime.getType());
            status.setText(anime.getStatus());

            // Show type badge
            if (anime.getType() != null && !anime.getType().isEmpty()) {
                // A badge is shown only for a non-null, non-empty value; a hidden badge keeps its
                // text but takes no space.
                type.setVisibility(View.VISIBLE);
                type.setText(anime.getType());
            } else {
                type.setVisibility(View.GONE);
            }

            // Show status badge
            if (anime.getStatus() != null && !anime.getStatus().isEmpty()) {
                status.setVisibility(View.VISIBLE);
                status.setText(anime.getStatus());
            } else {
                status.setVisibility(View.GONE);
            }

            // CenterCrop runs before RoundedCorners, so the 16-pixel radius rounds the corners of
            // the already cropped image.
            Glide.with(itemView.getContext())
                    .load(anime.getFullPosterUrl())
                    .transform(new CenterCrop(), new RoundedCorners(16))
                    .placeholder(R.color.placeholder_color)
                    .into(poster);
        }
    }

    /**
     * Receives the AnimeData found at the tapped holder's adapter position.
     */
    public interface OnAnimeClickListener {
        void onAnimeClick(AnimesResponse.AnimeData anime);
    }
}
