/*
 * Binds the account search results held in SearchActivity.accountItems to item_account rows.
 * onCreateViewHolder stores a row's views in a GridViewHolder2. onBindViewHolder fills them from a
 * ProfileDraft, loads the avatar with CoverFetcher and styles the follow button through
 * bindFollowButton. The list is read from the activity on every call, so the activity must notify
 * this adapter after changing it.
 */
package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.CircleImageView;
import com.ralvetix.landelor.ui.SearchActivity;
import com.ralvetix.landelor.util.CoverFetcher;

import app.core.DrawableRes;
import app.core.LayoutIds;
import app.core.ViewIds;
import app.landelor.support.AppUtils;

// SearchActivity 的账号搜索结果列表：头像、简介、关注按钮
public final class SearchResultAdapter extends RecyclerView.Adapter {
    public final SearchActivity activity;

    public SearchResultAdapter(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Derives three states from two flags. When isPublic is false the button shows 关注 on bg_follow
     * with white text. isPublic with isEnabled shows 互关, and isPublic alone shows 已关注; both of
     * these use bg_followed with grey text.
     */
    public static void bindFollowButton(TextView button, ProfileDraft item) {
        if (!item.isPublic) {
            button.setText("关注");
            button.setBackgroundResource(DrawableRes.bg_follow);
            button.setTextColor(0xFFFFFFFF);
            return;
        }
        if (item.isEnabled) {
            button.setText("互关");
            button.setBackgroundResource(DrawableRes.bg_followed);
            button.setTextColor(0xFF5A6470);
            return;
        }
        button.setText("已关注");
        button.setBackgroundResource(DrawableRes.bg_followed);
        button.setTextColor(0xFF5A6470);
    }

    @Override
    public final int getItemCount() {
        return this.activity.accountItems.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        GridViewHolder2 holder = (GridViewHolder2) rawHolder;
        SearchActivity host = this.activity;
        ProfileDraft item = (ProfileDraft) host.accountItems.get(position);
        holder.titleView.setText(item.name);
        String bio = item.bio.isEmpty() ? "" : item.bio;
        holder.authorView.setText(bio);
        // With no location the line shows the gender field followed by " 关注者"; otherwise it shows
        // the location.
        String subtitle = item.location.isEmpty() ? item.gender + " 关注者" : item.location;
        holder.likesView.setText(subtitle);
        CoverFetcher.loadAuthorAvatar(holder.coverView, item.name, item.avatarPath, AppUtils.getServerUrl(host));
        TextView btn = holder.avatarView;
        bindFollowButton(btn, item);
        // Both listeners are replaced on every bind, so a recycled holder never acts on the item
        // from its previous row.
        btn.setOnClickListener(new ActionClickListener2(this, item, holder, 5));
        holder.itemView.setOnClickListener(new ActionClickListener(12, this, item));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        View v = LayoutInflater.from(vg.getContext()).inflate(LayoutIds.item_account, vg, false);
        GridViewHolder2 h = new GridViewHolder2(v);
        // Holder fields are reused by role. coverView holds the avatar, and authorView is the nick
        // line, which receives the bio. likesView is the bio line, which receives the subtitle,
        // and avatarView is the follow button.
        h.coverView = (CircleImageView) v.findViewById(ViewIds.iv_avatar);
        h.titleView = (TextView) v.findViewById(ViewIds.tv_username);
        h.authorView = (TextView) v.findViewById(ViewIds.tv_nick);
        h.likesView = (TextView) v.findViewById(ViewIds.tv_bio);
        h.avatarView = (TextView) v.findViewById(ViewIds.btn_follow);
        return h;
    }
}
