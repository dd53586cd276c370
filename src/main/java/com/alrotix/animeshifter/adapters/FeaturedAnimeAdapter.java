/*
 * Drives the featured carousel. Each card shows a title, a flattened description, the year, the
 * type, a localized status with a colored dot and a poster, plus watch, details and bookmark
 * buttons. Bookmark icons come from savedAnimeStatus, a map from anime id to list status.
 * checkSavedStatus fills that map from the user's server-side lists, and the holder's add and
 * remove calls update it after a successful reply; each change triggers a full rebind so every
 * icon follows the map. The TokenManager is created lazily from whichever Context arrives first,
 * and the bookmark dialog stays closed while the user is logged out. All network calls go through
 * the api service fetched once in the constructor and are handled in asynchronous callbacks.
 */
package com.alrotix.animeshifter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.api.AnimeApiService;
import com.alrotix.animeshifter.api.ApiClient;
import com.alrotix.animeshifter.api.models.AnimeListsResponse;
import com.alrotix.animeshifter.api.models.BasicResponse;
import com.alrotix.animeshifter.api.models.FeaturedAnimesResponse;
import com.alrotix.animeshifter.utils.TokenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter for the featured anime carousel.
 * Supports "Watch Now", "Details" and "Add to List" functionality.
 */
public class FeaturedAnimeAdapter extends RecyclerView.Adapter<FeaturedAnimeAdapter.FeaturedViewHolder> {

    /**
     * Starts empty so the carousel shows nothing until setAnimes is called. setAnimes turns null
     * into an empty list.
     */
    private List<FeaturedAnimesResponse.FeaturedAnime> animes = new ArrayList<>();
    private OnAnimeClickListener listener;
    private OnDetailsClickListener detailsListener;
    /**
     * Null until checkSavedStatus or onCreateViewHolder creates it. showAddToListDialog treats
     * null as not logged in.
     */
    private TokenManager tokenManager;

    // Cache statuses: AnimeId -> StatusStr
    private Map<Integer, String> savedAnimeStatus = new HashMap<>();
    /**
     * Shared by the status fetch and by every add or remove issued from any card.
     */
    private AnimeApiService apiService;

    public FeaturedAnimeAdapter() {
        this.apiService = ApiClient.getApiService();
    }

    public void setAnimes(List<FeaturedAnimesResponse.FeaturedAnime> animes) {
        this.animes = animes != null ? animes : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnAnimeClickListener(OnAnimeClickListener listener) {
        this.listener = listener;
    }

    public void setOnDetailsClickListener(OnDetailsClickListener listener) {
        this.detailsListener = listener;
    }

    /**
     * The host must call this for bookmarks to reflect the server. Until it succeeds, every card
     * shows the outline icon except those changed through the dialog. It does nothing for a null
     * context or a logged-out user; otherwise it requests the lists of the stored user id.
     */
    public void checkSavedStatus(Context context) {
        if (context == null)
            return;

        if (tokenManager == null) {
            tokenManager = new TokenManager(context);
        }

        if (!tokenManager.isLoggedIn()) {
            return;
        }

        int userId = tokenManager.getUserId();
        apiService.getAnimeLists(userId).enqueue(new Callback<AnimeListsResponse>() {
            @Override
            public void onResponse(Call<AnimeListsResponse> call, Response<AnimeListsResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // The cache is cleared only inside the success branch, so an HTTP error, a
                    // rejected body or a network failure (onFailure is empty) leaves the previous
                    // statuses in place.
                    savedAnimeStatus.clear();
                    AnimeListsResponse.ListsData data = response.body().getData();
                    if (data != null) {
                        // Each server list maps to the same status string that updateListStatus
                        // sends. If an id appears in two lists, the later call wins: an anime in
                        // both watching and dropped ends up as "dropped".
                        addToStatusMap(data.getWatching(), "watching");
                        addToStatusMap(data.getCompleted(), "completed");
                        addToStatusMap(data.getOnHold(), "on_hold");
                        addToStatusMap(data.getDropped(), "dropped");
                        addToStatusMap(data.getWantToWatch(), "want_to_watch");
                    }
                    // Rebinds all cards so their bookmark icons match the refreshed map, including
                    // cards bound before the reply arrived.
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<AnimeListsResponse> call, Throwable t) {
            }
        });
    }

    /**
     * A null list is skipped rather than treated as an error. put overwrites any status already
     * stored for the same id.
     */
    private void addToStatusMap(List<AnimeListsResponse.AnimeListItem> list, String status) {
        if (list != null) {
            for (AnimeListsResponse.AnimeListItem item : list) {
                savedAnimeStatus.put(item.getAnimeId(), status);
            }
        }
    }

    @NonNull
    @Override
    public FeaturedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Creating the manager here means the dialog's login check works even if the host never
        // calls checkSavedStatus.
        if (tokenManager == null) {
            tokenManager = new TokenManager(parent.getContext());
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_featured_anime, parent, false);
        return new FeaturedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeaturedViewHolder holder, int position) {
        FeaturedAnimesResponse.FeaturedAnime anime = animes.get(position);
        holder.bind(anime);
    }

    @Override
    public int getItemCount() {
        return animes != null ? animes.size() : 0;
    }

    /**
     * Non-static, so each card reads and updates the adapter's shared status map and listeners.
     */
    class FeaturedViewHolder extends RecyclerView.ViewHolder {
        private ImageView posterImage;
        private TextView titleText;
        private TextView storyText;
        private TextView yearText;
        private TextView typeText;
        private TextView statusText;
        private View statusIndicator;
        private View watchButton;
        private View detailsButton;
        private MaterialButton bookmarkButton;

        FeaturedViewHolder(@NonNull View itemView) {
            super(itemView);
            posterImage = itemView.findViewById(R.id.featured_poster);
            titleText = itemView.findViewById(R.id.featured_title);
            storyText = itemView.findViewById(R.id.featured_story);
            yearText = itemView.findViewById(R.id.featured_rating);
            typeText = itemView.findViewById(R.id.featured_type);
            statusText = itemView.findViewById(R.id.featured_status);
            statusIndicator = itemView.findViewById(R.id.status_indicator);
            watchButton = itemView.findViewById(R.id.btn_watch_now);
            detailsButton = itemView.findViewById(R.id.btn_details);
            bookmarkButton = itemView.findViewById(R.id.btn_bookmark);
        }

        void bind(FeaturedAnimesResponse.FeaturedAnime anime) {
            Context context = itemView.getContext();

            titleText.setText(anime.getTitle());

            String description = anime.getDescription();
            if (description != null && !description.isEmpty()) {
                // Trims the text, then flattens line breaks so the story reads as one paragraph.
                // For example, "A\n\nB\nC" becomes "A B C". Double breaks are replaced first so
                // each becomes a single space.
                String cleanDescription = description.trim()
                        .replace("\n\n", " ")
                        .replace("\n", " ");
                storyText.setText(cleanDescription);
                storyText.setVisibility(View.VISIBLE);
            } else {
                storyText.setVisibility(View.GONE);
            }

            // Year
            String year = anime.getYear();
            // "0" counts as no year. The text is blanked but the view stays visible, unlike story
            // and type, which are hidden. Both branches set a value so a recycled card never keeps
            // the previous anime's year.
            if (year != null && !year.isEmpty() && !year.equals("0")) {
                yearText.setText(year);
            } else {
                yearText.setText("");
            }

            // Type
            String type = anime.getType();
            if (type != null && !type.isEmpty()) {
                typeText.setText(type);
                typeText.setVisibility(View.VISIBLE);
            } else {
                typeText.setVisibility(View.GONE);
            }

            // Status
            String status = anime.getStatus();
            // Matching ignores case. Unknown statuses are shown as received, with no dot.
            if ("ongoing".equalsIgnoreCase(status)) {
                // Status strings are matched case-insensitively, so "Ongoing" and "ONGOING" both
                // get the fixed localized label and the matching dot drawable.
                statusText.setText("مستمر");
                if (statusIndicator != null) {
                    statusIndicator.setBackgroundResource(R.drawable.status_dot_ongoing);
                }
            } else if ("completed".equalsIgnoreCase(status)) {
                statusText.setText("مكتمل");
                if (statusIndicator != null) {
                    statusIndicator.setBackgroundResource(R.drawable.status_dot_completed);
                }
            } else {
                statusText.setText(status != null ? status : "");
                if (statusIndicator != null) {
                    // Removing the background clears a dot left by the card's previous binding.
                    statusIndicator.setBackground(null);
                }
            }

            // Load image
            String imageUrl = anime.getImageUrl();
            // With no image URL, the recycled row's earlier load is cleared and the placeholder
            // shown instead of the previous poster.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Glide.with(context)
                        .load(imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade(300))
                        .centerCrop()
                        .placeholder(R.color.placeholder_color)
                        .error(R.color.placeholder_color)
                        .into(posterImage);
            } else {
                Glide.with(context).clear(posterImage);
                posterImage.setImageResource(R.color.placeholder_color);
            }

            // Initial Update of Bookmark State
            String savedStatus = savedAnimeStatus.get(anime.getAnimeId());
            // Any cached status counts as saved, whichever list it belongs to, so the icon only
            // distinguishes saved from not saved.
            if (savedStatus != null) {
                bookmarkButton.setIconResource(R.drawable.ic_bookmark_filled);
                bookmarkButton.setIconTintResource(R.color.accent_color);
            } else {
                bookmarkButton.setIconResource(R.drawable.ic_bookmark_outline);
                bookmarkButton.setIconTintResource(R.color.text_primary);
            }

            // "Watch Now" button
            if (watchButton != null) {
                // The listeners are read at click time, so listeners set after binding still take
                // effect.
                watchButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAnimeClick(anime);
                    }
                });
            }

            // "Details" button
            if (detailsButton != null) {
                // Details prefers its own listener and otherwise falls back to the watch listener.
                // With neither set, the tap does nothing.
                detailsButton.setOnClickListener(v -> {
                    if (detailsListener != null) {
                        detailsListener.onDetailsClick(anime);
                    } else if (listener != null) {
                        // Fallback: if no detailsListener, use onAnimeClick
                        listener.onAnimeClick(anime);
                    }
                });
            }

            // Bookmark Button Click
            if (bookmarkButton != null) {
                // Captures the card's Context, which the dialog and the later Toasts use.
                bookmarkButton.setOnClickListener(v -> {
                    showAddToListDialog(context, anime);
                });
            }
        }

        /**
         * Shows a bottom sheet with five status choices, plus a remove option only when this anime
         * already has a non-empty cached status. Each choice dismisses the sheet at once, and the
         * outcome arrives later as a Toast. The login check also guards the later calls, which
         * read the user id from tokenManager.
         */
        private void showAddToListDialog(Context context, FeaturedAnimesResponse.FeaturedAnime anime) {
            if (tokenManager == null || !tokenManager.isLoggedIn()) {
                Toast.makeText(context, "يرجى تسجيل الدخول أولاً", Toast.LENGTH_SHORT).show();
                return;
            }

            BottomSheetDialog dialog = new BottomSheetDialog(context);
            // Inflated with no parent because the sheet's content view is set from it directly.
            View sheetView = LayoutInflater.from(context).inflate(R.layout.dialog_add_to_list, null);
            dialog.setContentView(sheetView);

            String currentStatus = savedAnimeStatus.get(anime.getAnimeId());
            TextView removeOption = sheetView.findViewById(R.id.option_remove);
            View removeDivider = sheetView.findViewById(R.id.divider_remove);

            if (removeOption != null) {
                // The remove option and its divider are toggled together so the sheet never shows
                // a stray divider.
                if (currentStatus != null && !currentStatus.isEmpty()) {
                    removeOption.setVisibility(View.VISIBLE);
                    if (removeDivider != null)
                        removeDivider.setVisibility(View.VISIBLE);
                    removeOption.setOnClickListener(v -> {
                        removeFromList(context, anime);
                        dialog.dismiss();
                    });
                } else {
                    removeOption.setVisibility(View.GONE);
                    if (removeDivider != null)
                        removeDivider.setVisibility(View.GONE);
                }
            }

            // Each choice sends a status string from the same set that checkSavedStatus uses as
            // map values, so the cache stays comparable after an update.
            sheetView.findViewById(R.id.option_watching).setOnClickListener(v -> {
                updateListStatus(context, anime, "watching");
                dialog.dismiss();
            });
            sheetView.findViewById(R.id.option_completed).setOnClickListener(v -> {
                updateListStatus(context, anime, "completed");
                dialog.dismiss();
            });
            sheetView.findViewById(R.id.option_on_hold).setOnClickListener(v -> {
                updateListStatus(context, anime, "on_hold");
                dialog.dismiss();
            });
            sheetView.findViewById(R.id.option_dropped).setOnClickListener(v -> {
                updateListStatus(context, anime, "dropped");
                dialog.dismiss();
            });
            sheetView.findViewById(R.id.option_plan_to_watch).setOnClickListener(v -> {
                updateListStatus(context, anime, "want_to_watch");
                dialog.dismiss();
            });

            dialog.show();
        }

        /**
         * Changes the anime's status on the server and updates the cache only on success. An HTTP
         * error or a rejected body shows one failure Toast, and a network failure shows another;
         * in both cases the map and icons are left unchanged.
         */
        private void updateListStatus(Context context, FeaturedAnimesResponse.FeaturedAnime anime, String status) {
            int userId = tokenManager.getUserId();
            apiService.updateAnimeList(userId, anime.getAnimeId(), status).enqueue(new Callback<BasicResponse>() {
                @Override
                public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        // On success the cache is updated and the rows rebound from it, so the
                        // icon lands on this anime's row even if the holder has been recycled.
                        savedAnimeStatus.put(anime.getAnimeId(), status);
                        notifyDataSetChanged();
                        Toast.makeText(context, "تمت الإضافة بنجاح", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "فشل في تحديث القائمة", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BasicResponse> call, Throwable t) {
                    Toast.makeText(context, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Mirrors updateListStatus: on success the id is dropped from the map, so the rebind
         * returns this card's bookmark to the outline icon and hides the remove option next time
         * the sheet opens.
         */
        private void removeFromList(Context context, FeaturedAnimesResponse.FeaturedAnime anime) {
            int userId = tokenManager.getUserId();
            apiService.removeFromAnimeList(userId, anime.getAnimeId()).enqueue(new Callback<BasicResponse>() {
                @Override
                public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        savedAnimeStatus.remove(anime.getAnimeId());
                        notifyDataSetChanged();
                        Toast.makeText(context, "تمت الإزالة من القائمة", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "فشل في إزالة من القائمة", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BasicResponse> call, Throwable t) {
                    Toast.makeText(context, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Receives taps on "Watch Now", and on "Details" when no details listener is set.
     */
    public interface OnAnimeClickListener {
        void onAnimeClick(FeaturedAnimesResponse.FeaturedAnime anime);
    }

    /**
     * Receives taps on "Details". When this is unset, those taps go to the anime-click listener.
     */
    public interface OnDetailsClickListener {
        void onDetailsClick(FeaturedAnimesResponse.FeaturedAnime anime);
    }
}
