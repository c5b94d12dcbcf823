/*
 * Keeps no copy of the list; the item count and each bind read activity.videos when they run. A
 * null list counts as zero rows.
 */
package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LayoutIds;
import app.core.ViewIds;
import com.ralvetix.landelor.ui.VideoListActivity;
import com.ralvetix.landelor.util.CoverFetcher;

/**
 * Rows of VideoListActivity.videos: cover and title; a tap plays the video in VideoPlayerActivity.
 */
public final class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final VideoListActivity activity;

    public VideoListAdapter(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_video, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row. The
        // views are looked up by id at each bind.
        return new RecyclerView.ViewHolder(v) { };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoItem item = (VideoItem) activity.videos.get(position);
        // Falls back to the description when the song name is null or empty.
        String title = item.songName != null && !item.songName.isEmpty() ? item.songName : item.desc;
        ((TextView) holder.itemView.findViewById(ViewIds.tv_title)).setText(title);
        CoverFetcher.load((ImageView) holder.itemView.findViewById(ViewIds.iv_cover), item.cover, item.url, item.id);
        // A new listener is set on every bind, so a recycled row taps the item it now shows.
        holder.itemView.setOnClickListener(new ActionClickListener(16, this, item));
    }

    @Override
    public final int getItemCount() {
        return activity.videos == null ? 0 : activity.videos.size();
    }
}
