/*
 * Adapter for the feed grid: activity.gridLoader supplies the item count and view types, and
 * activity.feedItems supplies the cell data. The position equal to getDisplayCount() is the
 * load-more footer. Each cover is keyed by a string stored as the ImageView's tag and looked up
 * first in MainActivity.bitmapCache, then through CoverFetcher.cachedCover, and otherwise handed
 * to Downloads.image. The cell stays hidden until a cover is shown. Taps and long presses go to
 * ClickAction and ItemLongClickListener, both with mode 2.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.g_2;

import app.core.LayoutIds;
import app.core.ViewIds;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.Downloads;
import com.ralvetix.landelor.util.GridLoadMore;

/** 作品网格 Adapter：绑定 item_feed_grid 单元格和 GridLoadMore 的加载更多脚。 */
public final class FeedGridAdapter extends RecyclerView.Adapter {
    public final MainActivity activity;
    public FeedGridAdapter(MainActivity activity) { this.activity = activity; }

    @Override public final int getItemViewType(int pos) { return activity.gridLoader.getItemViewType(pos); }
    @Override public final int getItemCount() { return activity.gridLoader.getItemCount(); }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 builds the footer, and any other type inflates a grid cell.
        if (viewType == 1) return GridLoadMore.createFooter(parent);
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_feed_grid, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        holder.thumbnail = view.findViewById(ViewIds.iv_cover);
        holder.titleText = view.findViewById(ViewIds.tv_grid_title);
        holder.subtitleText = view.findViewById(ViewIds.tv_grid_author);
        holder.footerText = view.findViewById(ViewIds.tv_grid_likes);
        holder.avatar = view.findViewById(ViewIds.iv_grid_avatar);
        return holder;
    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer check runs first because the footer holder is not an ItemViewHolder and its
        // position lies past the feed items.
        if (position == activity.gridLoader.getDisplayCount()) { GridLoadMore.bindFooter((GridLoadMore.FooterVH) holder, activity.gridLoader.getState()); return; }
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // A position outside feedItems returns before any binding, so the recycled holder keeps
        // whatever it showed before.
        if (activity.feedItems == null || position < 0 || position >= activity.feedItems.size()) return;
        VideoItem item = (VideoItem) activity.feedItems.get(position);
        ImageView iv = itemHolder.thumbnail;
        // 没有封面视图时直接显示单元格
        if (iv == null) MainActivity.fadeInItem(itemHolder);
        if (iv != null) {
            String url = item.cover != null ? item.cover : "";
            // The key is the cover URL, or "vid:" plus the video URL when there is no cover. For
            // example, a null cover with url "a.mp4" gives "vid:a.mp4". The tag records which key
            // this view was last bound to.
            String key = url.isEmpty() ? "vid:" + (item.url != null ? item.url : "") : url;
            iv.setTag(key);
            // 封面就绪前隐藏单元格，就绪后再显示
            itemHolder.itemView.setVisibility(View.GONE);
            Bitmap coverCache = (Bitmap) MainActivity.bitmapCache.get(key);
            if (coverCache != null) { iv.setImageBitmap(coverCache); MainActivity.fadeInItem(itemHolder); }
            else {
                // 内存缓存未命中：先查封面缓存，再异步下载
                Bitmap coverImg = CoverFetcher.cachedCover(url, item.url);
                // A cover found through CoverFetcher is also put into bitmapCache, so the next
                // bind of this key hits memory.
                if (coverImg != null) {
                    MainActivity.bitmapCache.put(key, coverImg); iv.setImageBitmap(coverImg); MainActivity.fadeInItem(itemHolder);
                } else {
                    // On a full miss the cell stays hidden here. g_2 is given the activity, url,
                    // key, view and holder, with 3.
                    g_2 loader = new g_2(activity, url, key, iv, itemHolder, 3);
                    Downloads.image(loader);
                }
            }
        }
        String title = item.title;
        // The title falls back to desc and then to a fixed placeholder when both are null or
        // empty.
        if (title == null || title.isEmpty()) title = item.desc;
        if (title == null || title.isEmpty()) title = "未命名作品";
        itemHolder.titleText.setText(title);
        String author = item.author != null ? item.author : "";
        // The subtitle prefers a non-empty nickname, then the author, then the anonymous label.
        // author keeps its raw value for the avatar call below.
        String subtitle = item.nickname != null && !item.nickname.isEmpty() ? item.nickname : author;
        if (subtitle.isEmpty()) subtitle = "匿名";
        itemHolder.subtitleText.setText(subtitle);
        // 发布者头像
        MainActivity.bindAuthorAvatar(activity, author, item.avatar, itemHolder.avatar);
        // 点赞数
        itemHolder.footerText.setText(String.valueOf(item.likes));
        // The adapter position is captured at bind time and stored in the listener.
        itemHolder.itemView.setOnClickListener(new ClickAction(this, position, 2));
        itemHolder.itemView.setOnLongClickListener(new ItemLongClickListener(this, item, 2));
    }
}
