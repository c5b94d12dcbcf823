/*
 * Binds the video grid on a user's profile screen, with paging delegated to the activity's
 * GridLoadMore: item count, view types and the footer position all come from it, while the videos
 * come from activity.items. View type 1 is the load-more footer and any other type is a video
 * tile. Tiles fall back through several fields so each bound tile shows a title, author and likes,
 * and clicking one goes to an ActionClickListener in mode 6.
 */
package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LayoutIds;
import app.core.ViewIds;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.ProfileActivity;
import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.GridLoadMore;

public final class ProfileFeedAdapter extends RecyclerView.Adapter {

        public final ProfileActivity activity;

        public ProfileFeedAdapter(ProfileActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return activity.loadMore.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return activity.loadMore.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer sits right after the shown items, so with 10 items displayed position 10
            // binds the footer with the current load state.
            if (position == activity.loadMore.getDisplayCount()) {
                GridLoadMore.bindFooter((GridLoadMore.FooterVH) holder, activity.loadMore.getState());
                return;
            }
            GridViewHolder3 gridHolder = (GridViewHolder3) holder;
            // Positions outside items are skipped, leaving the tile as it was.
            if (position >= 0 && position < activity.items.size()) {
                VideoItem item = (VideoItem) activity.items.get(position);
                CoverFetcher.load(gridHolder.cover, item.cover, item.url, item.id);
                String title;
                // Title order is title, then description, then a fixed placeholder.
                if (item.title != null && !item.title.isEmpty()) title = item.title;
                else if (item.desc != null && !item.desc.isEmpty()) title = item.desc;
                else title = "视频";
                gridHolder.title.setText(title);
                String author = item.author != null ? item.author : "";
                // An item with no author is credited to the profile's own username; the nickname,
                // when set, is only shown, while the avatar is still looked up by the author name.
                if (author.isEmpty()) author = activity.username;
                String display = item.nickname != null && !item.nickname.isEmpty()
                        ? item.nickname : author;
                gridHolder.author.setText(display);
                String avatarUrl = item.avatar;
                String serverBase = AppUtils.getServerUrl(activity);
                CoverFetcher.loadAuthorAvatar(gridHolder.avatar, author, avatarUrl, serverBase);
                String likesText = String.valueOf(item.likes);
                gridHolder.likes.setText(likesText);
                gridHolder.itemView.setOnClickListener(new ActionClickListener(6, this, item));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return GridLoadMore.createFooter(parent);
            }
            // Tile views are looked up once here and stored on the holder, whose constructor
            // leaves them unset.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.item_feed_grid, parent, false);
            GridViewHolder3 holder = new GridViewHolder3(view);
            holder.cover = view.findViewById(ViewIds.iv_cover);
            holder.title  = view.findViewById(ViewIds.tv_grid_title);
            holder.author = view.findViewById(ViewIds.tv_grid_author);
            holder.likes  = view.findViewById(ViewIds.tv_grid_likes);
            holder.avatar = view.findViewById(ViewIds.iv_grid_avatar);
            return holder;
        }
    }
