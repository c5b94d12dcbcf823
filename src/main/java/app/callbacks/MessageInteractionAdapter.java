/*
 * Binds each MessageInteraction to a FeedItemViewHolder row with avatar, name, content, an
 * optional badge, time and an optional cover, plus click handlers for the avatar and the whole
 * row.
 */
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

public final class MessageInteractionAdapter extends RecyclerView.Adapter {
    public final List items;

    public MessageInteractionAdapter(ArrayList items) {
        this.items = items;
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
        FeedItemViewHolder rowHolder = (FeedItemViewHolder) holder;
        MessageInteraction interaction = (MessageInteraction) items.get(index);

        // Resets whatever image the recycled holder showed before the avatar load below.
        rowHolder.avatarView.setImageResource(DrawableRes.bg_avatar_placeholder);

        CoverFetcher.loadAuthorAvatar(rowHolder.avatarView, interaction.username,
                interaction.avatarUrl, AppUtils.getServerUrl(rowHolder.itemView.getContext()));

        rowHolder.nameView.setText(interaction.nickname);
        rowHolder.actionView.setText(interaction.content);
        rowHolder.badgeView.setText(interaction.flag);
        // The badge is hidden when flag is empty, so rows without a flag take no space for it.
        rowHolder.badgeView.setVisibility(interaction.flag.isEmpty() ? View.GONE : View.VISIBLE);
        rowHolder.timeView.setText(interaction.time);

        String type = interaction.type;
        // Empty, follow and mutual types count as follow notices, and that flag decides both the
        // cover and what a row tap does.
        boolean following = type.isEmpty() || type.equals("follow") || type.equals("mutual");
        String vid = interaction.chartName;
        boolean hasMedia = !vid.isEmpty();

        rowHolder.avatarView.setOnClickListener(new ClickDispatcher2(interaction, 5));

        // Follow notifications carry no cover preview
        if (!following && !interaction.coverUrl.isEmpty()) {
            String url = CoverFetcher.absoluteUrl(interaction.coverUrl, AppUtils.getServerUrl(rowHolder.itemView.getContext()));
            rowHolder.coverView.setVisibility(View.VISIBLE);
            // The last argument is a key built from the chart name and row index; chart v1 at
            // index 3 gives inter:v1:3.
            CoverFetcher.load(rowHolder.coverView, url, "", "inter:" + vid + ":" + index);
        } else {
            // The bitmap is cleared as well as the view hidden, which drops a cover left by an
            // earlier binding of this holder.
            rowHolder.coverView.setVisibility(View.GONE);
            rowHolder.coverView.setImageBitmap(null);
        }

        rowHolder.itemView.setOnClickListener(new MessageOpenListener(following, hasMedia, interaction));
    }
}
