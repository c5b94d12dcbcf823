/*
 * Shows the follower list held by FollowersActivity. The adapter reads the activity's followers
 * list directly for both the count and the items, so the activity owns the data and must notify
 * this adapter after changing it.
 */
package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.landelor.support.AppUtils;
import app.core.LayoutIds;
import app.core.ViewIds;

import com.ralvetix.landelor.ui.FollowersActivity;
import com.ralvetix.landelor.util.CoverFetcher;

public final class FollowersAdapter extends RecyclerView.Adapter {
    public final FollowersActivity activity;

    public FollowersAdapter(FollowersActivity activity) {
        this.activity = activity;
    }

    
    @Override
    public final int getItemCount() {
        return activity.followers.size();
    }
    
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_follower, parent, false);
        VideoViewHolder holder = new VideoViewHolder(view);
        holder.avatar = view.findViewById(ViewIds.iv_avatar);
        holder.name = view.findViewById(ViewIds.tv_username);
        holder.lastMessage = view.findViewById(ViewIds.tv_nick);
        // The follow button is kept in the holder's time field, and the bind step reads it from
        // there.
        holder.time = view.findViewById(ViewIds.btn_follow);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder vh = (VideoViewHolder) holder;
        // Each follower entry is an AccountInfo: title is shown as the username and also keys the
        // avatar load, and subtitle is shown as the nickname.
        AccountInfo user = (AccountInfo) activity.followers.get(position);

        vh.name.setText(user.title);
        String nick = user.subtitle.isEmpty() ? "" : user.subtitle;
        vh.lastMessage.setText(nick);

        CoverFetcher.loadAuthorAvatar(vh.avatar, user.title, user.imageUrl, AppUtils.getServerUrl(activity));

        // The button state is bound first, then a click handler for this user is attached; the
        // whole row gets its own ActionClickListener of kind 2.
        FollowersActivity.bindFollowButton(activity, vh.time, user);
        vh.time.setOnClickListener(new ActionClickListener2(this, user, vh, 0));

        vh.itemView.setOnClickListener(new ActionClickListener(2, this, user));
    }
}
