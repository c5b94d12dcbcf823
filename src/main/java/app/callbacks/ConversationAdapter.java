/*
 * Binds ChartMeta rows into conversation list items, inflating item_message_conversation for each
 * new holder. Each bind first resets the avatar to a placeholder and then lets CoverFetcher load
 * the real one, so a recycled view starts from the placeholder. Click and long-click listeners are
 * rebuilt on every bind so they hold the current row's item.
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

public final class ConversationAdapter extends RecyclerView.Adapter<ConversationViewHolder> {
    public final List<ChartMeta> items;
    public final RefreshCallbacks listener;

    public ConversationAdapter(ArrayList<ChartMeta> items, RefreshCallbacks onConversationListener) {
        this.items = items;
        this.listener = onConversationListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder viewHolder, int position) {
        ConversationViewHolder holder = viewHolder;
        ChartMeta chartMeta = items.get(position);
        holder.avatar.setImageResource(DrawableRes.bg_avatar_placeholder);
        CoverFetcher.loadAuthorAvatar(holder.avatar, chartMeta.title, chartMeta.note, AppUtils.getServerUrl(holder.itemView.getContext()));
        holder.name.setText(chartMeta.subtitle);
        // ChartMeta fields carry other meanings here: coverUrl holds the message preview and
        // author holds the formatted time.
        holder.lastMessage.setText(chartMeta.coverUrl);
        holder.time.setText(chartMeta.author);
        // The approved flag drives the unread dot; GONE removes the dot from the layout rather
        // than only hiding it.
        holder.unreadDot.setVisibility(chartMeta.approved ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new ClickDispatcher2(chartMeta, 4));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, chartMeta, 3));
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.item_message_conversation, viewGroup, false);
        return new ConversationViewHolder(view);
    }
}
