/*
 * Binds each entry of the activity's comment list to a recycled row. It sizes the row for a
 * compact or normal look, fills in the name, text, relative time and reply tag, paints a
 * name-coloured initial badge and may start an avatar load. It also wires the click, long-click
 * and like handlers. getItemCount and onBindViewHolder both read activity.comments by index, so
 * that list must be the one the adapter is notified about. Holders are reused, so every visual
 * property is set again on each bind rather than once.
 */
package app.callbacks;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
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
import com.ralvetix.landelor.ui.VideoFeedActivity;
import com.ralvetix.landelor.util.Downloads;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CommentAdapter extends RecyclerView.Adapter<CommentHolder> {
    public final VideoFeedActivity activity;
    /**
     * Reply text size in pixels as inflated from the layout, kept so that a row switching from
     * compact back to normal can restore it.
     */
    private float replyTextSizePx;

    public CommentAdapter(VideoFeedActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.item_comment, parent, false);
        CommentHolder holder = new CommentHolder(view);
        holder.avatarLabel = (TextView) view.findViewById(ViewIds.tv_avatar);
        holder.avatarImage = (CircleImageView) view.findViewById(ViewIds.iv_avatar);
        holder.userText = (TextView) view.findViewById(ViewIds.tv_user);
        holder.contentText = (TextView) view.findViewById(ViewIds.tv_text);
        holder.timeText = (TextView) view.findViewById(ViewIds.tv_time);
        holder.replyText = (TextView) view.findViewById(ViewIds.tv_reply);
        // This is read before any bind changes the size, so it holds the layout's own value.
        replyTextSizePx = holder.replyText.getTextSize();
        holder.likeCountText = (TextView) view.findViewById(ViewIds.tv_like_comment);
        holder.likeIcon = (ImageView) view.findViewById(ViewIds.iv_like_comment);
        holder.likeButton = (LinearLayout) view.findViewById(ViewIds.btn_like_comment);
        return holder;
    }

    @Override
    public final void onBindViewHolder(CommentHolder holder, int position) {
        VideoFeedActivity activity = this.activity;
        CommentItem item = (CommentItem) activity.comments.get(position);
        String userName = item.user == null ? "" : item.user;
        // A non-empty image field switches the row to the compact layout, which has more left
        // indent, smaller text and a smaller avatar.
        boolean hasAvatar = item.image != null && !item.image.isEmpty();
        {
            float density = holder.itemView.getResources().getDisplayMetrics().density;
            int verticalPadding = (int)(11 * density);
            int horizontalPadding = (int)(16 * density);
            int extraLeftPadding = hasAvatar ? (int)(36 * density) : 0;
            // At density 2.0, vertical padding is 22px, horizontal padding is 32px and the compact
            // indent is 72px, so the left padding becomes 104px.
            holder.itemView.setPadding(horizontalPadding + extraLeftPadding, verticalPadding, horizontalPadding, verticalPadding);
        }
        {
            holder.userText.setTextSize(hasAvatar ? 12 : 13);
            holder.contentText.setTextSize(hasAvatar ? 13 : 14);
            holder.timeText.setTextSize(hasAvatar ? 10 : 11);
            // Sizes are given in sp, except the normal reply size, which is set back in raw pixels
            // from replyTextSizePx.
            if (hasAvatar) holder.replyText.setTextSize(11);
            else holder.replyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, replyTextSizePx);

            // The avatar is 30dp in the compact layout and 36dp otherwise, which is 60px or 72px
            // at density 2.0. The same size goes to the frame, the label and the image.
            int avatarSize = (int)((hasAvatar ? 30 : 36) * holder.itemView.getResources().getDisplayMetrics().density);
            // Resize avatar parent frame, label, and image
            ViewGroup.LayoutParams lp = ((ViewGroup)holder.avatarLabel.getParent()).getLayoutParams();
            lp.width = avatarSize;
            lp.height = avatarSize;
            ((ViewGroup)holder.avatarLabel.getParent()).setLayoutParams(lp);
            
            lp = holder.avatarLabel.getLayoutParams();
            lp.width = avatarSize;
            lp.height = avatarSize;
            holder.avatarLabel.setLayoutParams(lp);
            
            lp = holder.avatarImage.getLayoutParams();
            lp.width = avatarSize;
            lp.height = avatarSize;
            holder.avatarImage.setLayoutParams(lp);

            holder.avatarLabel.setTextSize(hasAvatar ? 13 : 15);
        }
        {
            // An empty or null name shows 匿名.
            holder.userText.setText(userName.isEmpty() ? "匿名" : userName);
        }
        {
            String text = item.text;
            if (item.text == null) {
                text = "";
            }
            holder.contentText.setText(text);
        }
        {
            long timeMs = item.time;
            String display = "";
            // A zero or negative time leaves the time text blank.
            if (timeMs > 0) {
                final long nowMs = System.currentTimeMillis();
                long diff = nowMs - timeMs;
                // A time in the future gives a negative difference, which also shows 刚刚.
                if (diff < 60_000L) {
                    display = "刚刚";
                } else if (diff < 3_600_000L) {
                    // These are integer divisions: 150000 ms shows 2分钟前 and 7200000 ms shows 2小时前.
                    // A day or more falls through to a month-day date.
                    display = diff / 60_000L + "分钟前";
                } else if (diff < 86_400_000L) {
                    display = diff / 3_600_000L + "小时前";
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
                    display = sdf.format(new Date(timeMs));
                }
            }
            holder.timeText.setText(display);
        }
        // Visibility is set both ways on each bind, so a recycled row does not keep an old reply
        // tag.
        if (item.replyUser == null || item.replyUser.isEmpty()) {
            holder.replyText.setVisibility(View.GONE);
        } else {
            holder.replyText.setVisibility(View.VISIBLE);
            holder.replyText.setText("回复 @" + item.replyUser);
        }
        {
            VideoFeedActivity.bindCommentLike(activity, holder, item);
        }
        {
            // Show the initial on a name-coloured badge, then load the real avatar if one may exist
            CircleImageView avatarImage = holder.avatarImage;
            TextView avatarLabel = holder.avatarLabel;
            // This branch runs only when a name exists and both avatar views are present.
            if (!userName.isEmpty() && avatarImage != null && avatarLabel != null) {
                avatarLabel.setText(userName.substring(0, 1));
                if (avatarLabel.getBackground() != null) {
                    // The hue is the name's hash modulo 360, with saturation fixed at 0.45 and
                    // value at 0.85, so the same name always gets the same colour.
                    avatarLabel.getBackground().setColorFilter(
                            Color.HSVToColor(new float[]{Math.abs(userName.hashCode()) % 360, 0.45F, 0.85F}),
                            PorterDuff.Mode.SRC_IN);
                }
                // The tag records whose avatar this view shows. ImageApplyTask applies a bitmap
                // only while the tag still matches, so a load that finishes after the row is
                // rebound is dropped.
                avatarImage.setTag(userName);
                // The image is hidden and the badge is shown until a bitmap is applied.
                avatarImage.setVisibility(View.GONE);
                avatarLabel.setVisibility(View.VISIBLE);
                String avatarUrl;
                // The cache is read while holding the map's own monitor, so the lookup is ordered
                // against other code that synchronizes on the same map.
                synchronized (activity.avatarCache) {
                    avatarUrl = (String) activity.avatarCache.get(userName);
                }
                // A load starts when the name is not cached or its cached URL is non-empty; a
                // cached empty string skips the load.
                if (avatarUrl == null || !avatarUrl.isEmpty()) {
                    Downloads.image(new androidx.work.impl.g_2(activity, avatarUrl, userName, avatarImage, avatarLabel, 8));
                }
            } else if (avatarImage != null && avatarLabel != null) {
                avatarLabel.setText("");
                if (avatarLabel.getBackground() != null) {
                    avatarLabel.getBackground().clearColorFilter();
                }
                // Clearing the tag makes any pending ImageApplyTask for the previous user skip its
                // bitmap.
                avatarImage.setTag(null);
                avatarImage.setVisibility(View.GONE);
                avatarLabel.setVisibility(View.VISIBLE);
            }
        }
        {
            // Bind avatar click
            View.OnClickListener avatarClickListener = new ActionClickListener(15, this, userName);
            ((ViewGroup) holder.avatarLabel.getParent()).setOnClickListener(avatarClickListener);
            // One listener serves the frame, the badge and the image, so a tap anywhere on the
            // avatar does the same thing.
            holder.avatarLabel.setOnClickListener(avatarClickListener);
            holder.avatarImage.setOnClickListener(avatarClickListener);
            holder.itemView.setOnClickListener(
                    new ActionClickListener2(this, item, userName, 7)
            );
        }
        {
            // Bind long-click on comment item
            holder.itemView.setOnLongClickListener(
                    new ItemLongClickListener(this, item, 4)
            );
        }
        {
            // A row whose id matches jumpChannelId gets a background with alpha 0x22, and a UiTask
            // is posted to run 3.2 seconds later.
            boolean isHighlighted =
                    item.id != null && item.id.equals(activity.jumpChannelId);
            if (isHighlighted) {
                holder.itemView.setBackgroundColor(0x22FFB74D);
                holder.itemView.postDelayed(
                        new UiTask(holder, 10), 3200L);
            } else {
                // Other rows are reset to transparent, so a recycled row that was highlighted does
                // not keep the tint.
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        {
            // The like listener receives the holder, while the row listener receives the user name
            // instead.
            View.OnClickListener likeClickListener =
                    new ActionClickListener2(this, item, holder, 8);
            holder.likeButton.setOnClickListener(likeClickListener);
        }
    }

    @Override
    public final int getItemCount() {
        // Counts the same list that onBindViewHolder indexes.
        return activity.comments.size();
    }
}
