/*
 * RecyclerView adapter for the profile's video grid, with a load-more footer. Item count and view
 * types come from fragment.loadMore rather than from items, so the two must agree. Items are laid
 * out at their own index, and the footer sits at the display-count position. Each card falls back
 * through title, description and author fields before showing them, and opens through
 * ActionClickListener on tap.
 */
package app.callbacks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LayoutIds;
import app.core.ViewIds;
import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.CircleImageView;
import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.GridLoadMore;

import java.util.List;

public final class GridFeedAdapter extends RecyclerView.Adapter {
    public final ProfileFragment fragment;
    public final List items;

    public GridFeedAdapter(ProfileFragment fragment, List list) {
        this.fragment = fragment;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        // The count includes the footer row, so it is taken from loadMore instead of items.size().
        return fragment.loadMore.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return fragment.loadMore.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View type 1 is the load-more footer, and every other type inflates a grid card.
        if (viewType == 1) {
            return GridLoadMore.createFooter(viewGroup);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.item_feed_grid, viewGroup, false);
        GridViewHolder gridViewHolder = new GridViewHolder(view);
        gridViewHolder.cover = (ImageView) view.findViewById(ViewIds.iv_cover);
        gridViewHolder.title = (TextView) view.findViewById(ViewIds.tv_grid_title);
        gridViewHolder.author = (TextView) view.findViewById(ViewIds.tv_grid_author);
        gridViewHolder.likes = (TextView) view.findViewById(ViewIds.tv_grid_likes);
        gridViewHolder.avatar = (CircleImageView) view.findViewById(ViewIds.iv_grid_avatar);
        return gridViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProfileFragment fragment = this.fragment;
        // The footer sits right after the displayed items. It is bound with loadMore's current
        // state.
        if (position == fragment.loadMore.getDisplayCount()) {
            GridLoadMore.bindFooter((GridLoadMore.FooterVH) viewHolder, fragment.loadMore.getState());
            return;
        }
        GridViewHolder gridViewHolder = (GridViewHolder) viewHolder;
        // A position outside items that is not the footer is left unbound.
        if (position >= 0 && position < this.items.size()) {
            VideoItem videoItem = (VideoItem) this.items.get(position);
            CoverFetcher.load(gridViewHolder.cover, videoItem.cover, videoItem.url, videoItem.url);
            String title = videoItem.title;
            // The title falls back to the description, then to a fixed label. For example, an
            // empty title with description "x" shows "x".
            if (title == null || title.isEmpty()) {
                title = videoItem.desc;
                if (title == null || title.isEmpty()) {
                    title = "视频";
                }
            }
            gridViewHolder.title.setText(title);
            String s = videoItem.author;
            if (s == null) {
                s = "";
            }
            // An empty author is treated as the current user, and an empty nickname falls back to
            // that username.
            String username = s.isEmpty() ? AppUtils.getUsername(fragment.requireContext()) : s;
            String nickname = (videoItem.nickname == null || videoItem.nickname.isEmpty()) ? username : videoItem.nickname;
            // The viewer's own videos show the locally stored nickname
            if (nickname.equals(username) && username.equals(AppUtils.getUsername(fragment.requireContext()))) {
                String storedNickname = fragment.requireContext().getSharedPreferences("landelor_account", Context.MODE_PRIVATE).getString("nickname", "");
                if (storedNickname != null && !storedNickname.isEmpty()) {
                    nickname = storedNickname;
                }
            }
            gridViewHolder.author.setText(nickname);
            CoverFetcher.loadAuthorAvatar(gridViewHolder.avatar, username, videoItem.avatar, AppUtils.getServerUrl(fragment.requireContext()));
            gridViewHolder.likes.setText(String.valueOf(videoItem.likes));
            // Tapping a card runs action 9 of ActionClickListener with this item.
            gridViewHolder.itemView.setOnClickListener(new ActionClickListener(9, this, videoItem));
        }
    }
}
