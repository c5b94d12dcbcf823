package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.landelor.support.AppUtils;
import app.core.DrawableRes;
import app.core.LayoutIds;

import com.ralvetix.landelor.util.CoverFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the caller's list by reference; changes need a notify call.
 */
public final class MessageInteractionAdapter extends RecyclerView.Adapter {
    public final List items;

    public MessageInteractionAdapter(ArrayList items2) {
        this.items = items2;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_message_interaction, parent, false);
        return new FeedItemViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        FeedItemViewHolder holder2 = (FeedItemViewHolder) holder;
        MessageInteraction cache = (MessageInteraction) items.get(index);

        // The placeholder goes in first so a recycled row never shows the previous avatar while
        // loading.
        holder2.avatarView.setImageResource(DrawableRes.bg_avatar_placeholder);

        CoverFetcher.loadAuthorAvatar(holder2.avatarView, cache.username,
                cache.avatarUrl, AppUtils.getServerUrl(holder2.itemView.getContext()));

        holder2.nameView.setText(cache.nickname);
        holder2.actionView.setText(cache.content);
        holder2.badgeView.setText(cache.flag);
        holder2.badgeView.setVisibility(cache.flag.isEmpty() ? View.GONE : View.VISIBLE);
        holder2.timeView.setText(cache.time);

        String type = cache.type;
        // An empty type counts as a follow, so such rows get no cover and no video opening. All
        // fields must be non-null here.
        boolean following = type.isEmpty() || type.equals("follow") || type.equals("mutual");
        String vid = cache.chartName;
        boolean hasMedia = !vid.isEmpty();

        holder2.avatarView.setOnClickListener(new ClickDispatcher2(cache, 5));

        // Follow notifications carry no cover preview
        if (!following && !cache.coverUrl.isEmpty()) {
            String url = CoverFetcher.absoluteUrl(cache.coverUrl, AppUtils.getServerUrl(holder2.itemView.getContext()));
            holder2.coverView.setVisibility(View.VISIBLE);
            // Cache key joins video id and position, e.g. vid "v1" at index 3 gives "inter:v1:3".
            CoverFetcher.load(holder2.coverView, url, "", "inter:" + vid + ":" + index);
        } else {
            holder2.coverView.setVisibility(View.GONE);
            // Clearing the bitmap keeps a recycled row from showing the old cover.
            holder2.coverView.setImageBitmap(null);
        }

        holder2.itemView.setOnClickListener(new MessageOpenListener(following, hasMedia, cache));
    }
}
