package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralvetix.landelor.util.MessageNotifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MessageListCallback implements ListResultCallback, ListResultCallback2 {
    public final MessagesFragment host;
    public final boolean refresh;
    public final int mode;

    public MessageListCallback(MessagesFragment host, boolean refresh, int mode) {
        this.mode = mode;
        this.host = host;
        this.refresh = refresh;
    }

    @Override
    public void onResult(boolean success, List list) {
        int mode = this.mode;
        boolean refresh = this.refresh;
        MessagesFragment host = this.host;
        switch (mode) {
            case 0:
                if (host.isAdded()) {
                    if (refresh) {
                        SwipeRefreshLayout refreshLayout = host.refreshLayout;
                        if (refreshLayout != null) refreshLayout.setRefreshing(false);
                    }
                    if (!success) return;
                    MessageNotifier.markAllSeen(host.requireContext(), list, null);
                    // Signature of the loaded rows, used to skip redundant list updates
                    StringBuilder sb = new StringBuilder();
                    ArrayList<ChartMeta> result = new ArrayList<>();
                    if (list != null) {
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            ItemRecord record = (ItemRecord) iterator.next();
                            String title = record.title;
                            String artist = record.artist;
                            String preview = record.url;
                            if (preview == null || preview.isEmpty()) {
                                preview = "互相关注，打个招呼吧";
                            }
                            ChartMeta chartMeta = new ChartMeta();
                            String time = MessagesFragment.formatTime(record.timestamp);
                            boolean selected = record.selected;
                            String album = record.album;
                            chartMeta.title = title;
                            chartMeta.subtitle = artist;
                            chartMeta.coverUrl = preview;
                            chartMeta.author = time;
                            chartMeta.approved = selected;
                            chartMeta.note = album;
                            result.add(chartMeta);
                            sb.append(record.title);
                            sb.append('\u0001');
                            sb.append(record.timestamp);
                            sb.append('\u0001');
                            sb.append(record.url);
                            sb.append('\u0001');
                            sb.append(record.selected);
                            sb.append('\u0002');
                        }
                    }
                    String id = sb.toString();
                    if (!id.equals(host.selectedId) || refresh) {
                        host.selectedId = id;
                        host.chatItems.clear();
                        host.chatItems.addAll(result);
                        if (host.chatRecycler.getAdapter() != null) {
                            host.chatRecycler.getAdapter().notifyDataSetChanged();
                        }
                        host.updateEmptyState();
                    }
                    return;
                }
                return;
            default:
                if (!host.isAdded() || !success) return;
                MessageNotifier.markAllSeen(host.requireContext(), null, list);
                StringBuilder sb = new StringBuilder();
                ArrayList<MessageInteraction> interactions = new ArrayList<>();
                if (list != null) {
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        InteractionRecord record = (InteractionRecord) iterator.next();
                        String nickname = record.name;
                        String username = record.username;
                        String content = record.action;
                        String time = MessagesFragment.formatTime(record.time);
                        String type = record.type;
                        String avatarUrl = record.avatar;
                        String chartName = record.video;
                        String coverUrl = record.cover;
                        String flag = record.badge;

                        MessageInteraction messageInteraction = new MessageInteraction();
                        messageInteraction.nickname = nickname;
                        messageInteraction.username = username;
                        messageInteraction.content = content;
                        messageInteraction.time = time;
                        messageInteraction.type = type;
                        messageInteraction.avatarUrl = avatarUrl;
                        messageInteraction.chartName = chartName;
                        messageInteraction.coverUrl = coverUrl;
                        messageInteraction.flag = flag;

                        interactions.add(messageInteraction);
                        sb.append(record.name);
                        sb.append('\u0001');
                        sb.append(record.time);
                        sb.append('\u0001');
                        sb.append(record.action);
                        sb.append('\u0001');
                        sb.append(record.video);
                        sb.append('\u0002');
                    }
                }
                String id = sb.toString();
                if (!id.equals(host.pendingId) || refresh) {
                    host.pendingId = id;
                    host.interactItems.clear();
                    host.interactItems.addAll(interactions);
                    if (host.interactRecycler.getAdapter() != null) {
                        host.interactRecycler.getAdapter().notifyDataSetChanged();
                    }
                    host.updateEmptyState();
                }
                return;
        }
    }
}
