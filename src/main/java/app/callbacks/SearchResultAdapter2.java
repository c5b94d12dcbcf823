/*
 * Shows search results in a grid with a load-more footer. Item count and view types come from
 * activity.loadMore, so it decides whether the footer row exists, while bound items come from
 * activity.filteredItems. Binding loads the cover and author avatar through CoverFetcher, picks
 * fallback text for empty titles and authors, and attaches an ActionClickListener carrying the
 * item.
 */
package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LayoutIds;
import app.core.ViewIds;
import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.SearchActivity;
import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.GridLoadMore;

/** Grid adapter for search results, with a load-more footer after the shown items. */
public final class SearchResultAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final SearchActivity activity;

    public SearchResultAdapter2(SearchActivity activity) { this.activity = activity; }

    @Override public int getItemViewType(int position) { return activity.loadMore.getItemViewType(position); }
    @Override public int getItemCount() { return activity.loadMore.getItemCount(); }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int vt) {
        // view type 1 is the load-more footer
        if (vt == 1) return GridLoadMore.createFooter(p);
        View v = LayoutInflater.from(p.getContext()).inflate(LayoutIds.item_feed_grid, p, false);
        FeedViewHolder h = new FeedViewHolder(v);
        h.thumbnail = v.findViewById(ViewIds.iv_cover);
        h.title = v.findViewById(ViewIds.tv_grid_title);
        h.subtitle = v.findViewById(ViewIds.tv_grid_author);
        h.count = v.findViewById(ViewIds.tv_grid_likes);
        h.avatar = v.findViewById(ViewIds.iv_grid_avatar);
        return h;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // The footer sits at index getDisplayCount, so every position below it must be a valid
        // index into filteredItems.
        if (position == activity.loadMore.getDisplayCount()) {
            GridLoadMore.bindFooter((GridLoadMore.FooterVH) h, activity.loadMore.getState());
            return;
        }
        FeedViewHolder holder = (FeedViewHolder) h;
        VideoItem item = activity.filteredItems.get(position);
        // cache key: cover URL and id
        String coverKey = (item.cover == null ? "" : item.cover) + "|"
                + (item.id == null ? "" : item.id);
        // Null parts become empty strings, so a null cover with id "42" gives the key "|42", never
        // "null|42".
        CoverFetcher.load(holder.thumbnail, item.cover, item.url, coverKey);
        // Falls back from title to desc to a fixed placeholder: an empty title with desc "hi"
        // shows "hi".
        String title = item.title != null && !item.title.isEmpty()
                ? item.title
                : (item.desc == null || item.desc.isEmpty()
                        ? "无标题视频" : item.desc);
        holder.title.setText(title);
        String authorName = item.author != null ? item.author : "";
        // The nickname is used when non-empty, then the author name, then "匿名" when both are
        // blank.
        String author = item.nickname != null && !item.nickname.isEmpty()
                ? item.nickname : authorName;
        if (author.isEmpty()) author = "匿名";
        holder.subtitle.setText(author);
        // the avatar is looked up by the raw author name, not the shown one
        String avatarHint = item.avatar;
        CoverFetcher.loadAuthorAvatar(holder.avatar, authorName, avatarHint,
                AppUtils.getServerUrl(activity));
        holder.count.setText(String.valueOf(item.likes));
        holder.itemView.setOnClickListener(new ActionClickListener(13, this, item));
    }
}
