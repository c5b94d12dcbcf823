/*
 * Binds MainActivity's comment rows. Each holder finds its views once when created. Each bind
 * takes a CommentItem from activity.tempItems and fills in the name, text, relative time and reply
 * line, then draws a name-coloured initial badge and may start an avatar load. It also wires
 * click, long-click and like listeners that carry the row's item. The static formatTime is the
 * shared time-label formatter.
 */
package app.callbacks;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LayoutIds;
import app.core.ViewIds;
import com.ralvetix.landelor.ui.CircleImageView;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.util.Downloads;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Comment list of MainActivity's comment sheet. Count and binding read activity.tempItems directly, so
 * every change to that list must be followed by a notify call.
 */
public final class CommentAdapter2 extends RecyclerView.Adapter<CommentViewHolder> {
    /**
     * Owner of the shared comment list: binding and counting read its tempItems, and the listeners
     * built here are given this adapter.
     */
    public final MainActivity activity;

    public CommentAdapter2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row itself; the parent
        // only supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_comment, parent, false);
        CommentViewHolder holder = new CommentViewHolder(view);
        // Views are looked up once per holder, so rebinding a recycled row needs no findViewById.
        holder.avatarLabel = (TextView) view.findViewById(ViewIds.tv_avatar);
        holder.avatarImage = (CircleImageView) view.findViewById(ViewIds.iv_avatar);
        holder.userText = (TextView) view.findViewById(ViewIds.tv_user);
        holder.contentText = (TextView) view.findViewById(ViewIds.tv_text);
        holder.timeText = (TextView) view.findViewById(ViewIds.tv_time);
        holder.replyText = (TextView) view.findViewById(ViewIds.tv_reply);
        holder.likeCountView = (TextView) view.findViewById(ViewIds.tv_like_comment);
        holder.likeIcon = (ImageView) view.findViewById(ViewIds.iv_like_comment);
        holder.likeButton = (LinearLayout) view.findViewById(ViewIds.btn_like_comment);
        return holder;
    }

    @Override
    public final void onBindViewHolder(CommentViewHolder holder, int position) {
        MainActivity activity = this.activity;
        // Each entry of tempItems at a bound position must be a CommentItem, or this cast throws
        // ClassCastException.
        CommentItem item = (CommentItem) activity.tempItems.get(position);
        // A null user counts as empty, so the row shows 匿名 and takes the anonymous avatar branch
        // below.
        String userName = item.user == null ? "" : item.user;
        holder.userText.setText(userName.isEmpty() ? "匿名" : userName);
        holder.contentText.setText(item.text == null ? "" : item.text);
        holder.timeText.setText(formatTime(item.time));
        // Both branches set visibility because holders are reused for other comments.
        if (item.replyUser == null || item.replyUser.isEmpty()) {
            holder.replyText.setVisibility(View.GONE);
        } else {
            holder.replyText.setVisibility(View.VISIBLE);
            holder.replyText.setText("回复 @" + item.replyUser);
        }
        new androidx.room.e_2(this, holder, item, 15).run();

        // The initial on a name-coloured badge first, then the real avatar if one may exist.
        if (!userName.isEmpty()) {
            holder.avatarLabel.setText(userName.substring(0, 1));
            if (holder.avatarLabel.getBackground() != null) {
                // The hue comes from the name's hash, so the same name gets the same badge colour;
                // a hash of 725, for example, gives hue 725 % 360 = 5.
                holder.avatarLabel.getBackground().setColorFilter(
                        Color.HSVToColor(new float[]{Math.abs(userName.hashCode()) % 360, 0.45F, 0.85F}),
                        PorterDuff.Mode.SRC_IN);
            }
            holder.avatarImage.setTag(userName);
            // Reset to the badge on each bind, since a recycled holder may still show the previous
            // user's image.
            holder.avatarImage.setVisibility(View.GONE);
            holder.avatarLabel.setVisibility(View.VISIBLE);
            String avatarUrl;
            // Reads lock the shared static map itself.
            synchronized (MainActivity.authorAvatarUrls) {
                avatarUrl = (String) MainActivity.authorAvatarUrls.get(userName);
            }
            // Only a stored empty string (known to have no avatar) skips loading.
            if (avatarUrl == null || !avatarUrl.isEmpty()) {
                // A name absent from the map (null URL) also starts a load; the loader gets both
                // avatar views and the name.
                Downloads.image(new androidx.work.impl.g_2(activity, avatarUrl, userName, holder.avatarImage, holder.avatarLabel, 2));
            }
        } else {
            holder.avatarLabel.setText("");
            if (holder.avatarLabel.getBackground() != null) {
                holder.avatarLabel.getBackground().clearColorFilter();
            }
            // Clearing the tag and the colour filter keeps a recycled holder from carrying the
            // previous user's state.
            holder.avatarImage.setTag(null);
            holder.avatarImage.setVisibility(View.GONE);
            holder.avatarLabel.setVisibility(View.VISIBLE);
        }
        // One listener serves the badge, its parent and the image, so a tap anywhere on the avatar
        // acts the same.
        View.OnClickListener avatarClick = new ActionClickListener(5, this, userName);
        ((ViewGroup) holder.avatarLabel.getParent()).setOnClickListener(avatarClick);
        holder.avatarLabel.setOnClickListener(avatarClick);
        holder.avatarImage.setOnClickListener(avatarClick);
        // Listeners are rebuilt on each bind so they capture this row's item, not one from an
        // earlier binding.
        holder.itemView.setOnClickListener(new ActionClickListener2(this, item, userName, 2));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, item, 1));
        holder.likeButton.setOnClickListener(new ActionClickListener2(this, item, holder, 3));
    }

    @Override
    public final int getItemCount() {
        return activity.tempItems.size();
    }

    /** Same wording as CommentAdapter: 刚刚, n分钟前, n小时前, then month-day; nothing for time <= 0. */
    public static String formatTime(long timeMs) {
        // Zero or negative times give an empty label, and a future time gives a negative diff, so
        // it shows 刚刚. A diff of 150,000 ms gives 150000 / 60000 = 2, shown as 2分钟前, and 7,200,000
        // ms gives 2小时前. From 86,400,000 ms on, the label is the month and day of timeMs in the
        // default time zone.
        if (timeMs <= 0) return "";
        long diff = System.currentTimeMillis() - timeMs;
        if (diff < 60_000L) return "刚刚";
        if (diff < 3_600_000L) return diff / 60_000L + "分钟前";
        if (diff < 86_400_000L) return diff / 3_600_000L + "小时前";
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(timeMs));
    }
}
