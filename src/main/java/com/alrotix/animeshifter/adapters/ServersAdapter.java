/*
 * Lists the streaming servers of an episode, showing each server's name and, only when its URL
 * looks like a direct video file, a download button. Taps on a row or on its download button are
 * passed to the listener together with the server and its adapter position. The click handlers are
 * attached once per holder and look up the server in the current list at click time. bind only
 * updates the name and the button's visibility.
 */
package com.alrotix.animeshifter.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrotix.animeshifter.R;
import com.alrotix.animeshifter.api.models.EpisodeDetailsResponse;

import java.util.ArrayList;
import java.util.List;

public class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.ServerViewHolder> {

    private List<EpisodeDetailsResponse.Server> servers = new ArrayList<>();
    private OnServerClickListener listener;

    /**
     * Each entry is compared against the end of the URL after the URL is lower-cased and its query
     * string is removed.
     */
    private static final String[] DIRECT_VIDEO_EXTENSIONS = {
        ".mp4", ".mkv", ".webm", ".m3u8", ".avi", ".mov", ".flv", ".wmv", ".3gp", ".ts"
    };

    public interface OnServerClickListener {
        void onServerClick(EpisodeDetailsResponse.Server server, int position);
        void onDownloadClick(EpisodeDetailsResponse.Server server, int position);
    }

    public void setOnServerClickListener(OnServerClickListener listener) {
        this.listener = listener;
    }

    public void setServers(List<EpisodeDetailsResponse.Server> servers) {
        // The list is used as given; a null list yields zero rows through getItemCount.
        this.servers = servers;
        notifyDataSetChanged();
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_server, parent, false);
        return new ServerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        EpisodeDetailsResponse.Server server = servers.get(position);
        holder.bind(server, position);
    }

    @Override
    public int getItemCount() {
        return servers != null ? servers.size() : 0;
    }

    class ServerViewHolder extends RecyclerView.ViewHolder {
        private final TextView serverName;
        private final View btnDownload;

        public ServerViewHolder(View itemView) {
            super(itemView);
            serverName = itemView.findViewById(R.id.server_name);
            btnDownload = itemView.findViewById(R.id.btn_download);

            // getAdapterPosition reads the holder's position at click time, so these handlers need
            // no rebinding. It returns NO_POSITION while the holder is being removed or the data
            // awaits a refresh, and taps made then are ignored.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onServerClick(servers.get(position), position);
                }
            });

            btnDownload.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onDownloadClick(servers.get(position), position);
                }
            });
        }

        public void bind(EpisodeDetailsResponse.Server server, int position) {
            serverName.setText(server.getName());

            // Visibility is set in both branches so a recycled holder does not keep the button
            // state of an earlier server.
            if (isDirectVideoUrl(server.getUrl())) {
                btnDownload.setVisibility(View.VISIBLE);
            } else {
                btnDownload.setVisibility(View.GONE);
            }
        }
    }

    private boolean isDirectVideoUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }

        String lowerUrl = url.toLowerCase();
        int queryIndex = lowerUrl.indexOf('?');
        if (queryIndex > 0) {
            lowerUrl = lowerUrl.substring(0, queryIndex);
        }

        for (String ext : DIRECT_VIDEO_EXTENSIONS) {
            if (lowerUrl.endsWith(ext)) {
                return true;
            }
        }

        return false;
    }
}
