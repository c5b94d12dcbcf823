package com.ralvetix.landelor.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.callbacks.InteractionRecord;
import app.callbacks.ItemRecord;
import app.core.MipmapIds;
import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.MainActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Posts a notification for new private messages and new interactions. A conversation counts as new
 * while it is unread and its last message was not seen yet; an interaction counts as new when it is
 * newer than the newest one seen. Rows shown on the messages tab are marked seen. While that tab is
 * on screen (suppressed), foreground polls post nothing. The tap opens MainActivity on the messages
 * tab, or on the video (and its comments) an interaction names.
 */
public final class MessageNotifier {
    public static final String CHANNEL_ID = "messages";
    public static final int CHAT_NOTIFICATION_ID = 2001;
    public static final int INTERACTION_NOTIFICATION_ID = 2002;
    private static final String PREFS = "message_notifier";
    private static volatile boolean suppressed;

    private MessageNotifier() {
    }

    public static void setSuppressed(boolean value) {
        suppressed = value;
    }

    /** Fetches both lists; the results arrive on the main thread through ResultCallback. */
    public static void poll(Context context) {
        poll(context, false);
    }

    /** fromWorker: the poll comes from the background worker, where the messages tab is not shown. */
    static void poll(Context context, boolean fromWorker) {
        Context app = context.getApplicationContext();
        if (!AppUtils.isLoggedIn(app)) return;
        AppUtils.fetchUserInfo(app, new ResultCallback(app, 1, fromWorker));
        AppUtils.fetchUserStats(app, new ResultCallback(app, 0, fromWorker));
    }

    /** chats: ItemRecord rows of the conversation list; interactions: InteractionRecord rows. Either may be null. */
    public static void markAllSeen(Context context, List chats, List interactions) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (chats != null) {
            Set<String> seen = new HashSet<>(sp.getStringSet("seen_chats", new HashSet<>()));
            for (Object o : chats) seen.add(chatKey((ItemRecord) o));
            editor.putStringSet("seen_chats", seen);
        }
        if (interactions != null) {
            long last = sp.getLong("last_interaction", 0L);
            for (Object o : interactions) last = Math.max(last, ((InteractionRecord) o).time);
            editor.putLong("last_interaction", last);
        }
        editor.apply();
    }

    /** Conversation list result (ItemRecord: title = partner, artist = name, url = last message, selected = unread). */
    public static void onMessageListResult(Context context, boolean fromWorker, boolean ok, List records) {
        if (!ok || records == null) return;
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> seen = sp.getStringSet("seen_chats", new HashSet<>());
        Set<String> current = new HashSet<>();
        ItemRecord newest = null;
        int count = 0;
        for (Object o : records) {
            ItemRecord r = (ItemRecord) o;
            String key = chatKey(r);
            current.add(key);
            if (r.selected && !seen.contains(key)) {
                count++;
                if (newest == null || r.timestamp > newest.timestamp) newest = r;
            }
        }
        sp.edit().putStringSet("seen_chats", current).apply();
        if (count == 0 || (suppressed && !fromWorker)) return;
        String name = newest.artist == null || newest.artist.isEmpty() ? newest.title : newest.artist;
        String text = count == 1 ? name + "：" + newest.url : "你有 " + count + " 个会话有新消息";
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("open_messages", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        post(context, CHAT_NOTIFICATION_ID, "新私信", text, intent);
    }

    /** Interaction list result (likes, follows, comments). */
    public static void onReviewListResult(Context context, boolean fromWorker, boolean ok, List records) {
        if (!ok || records == null) return;
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean first = !sp.contains("last_interaction");
        long last = sp.getLong("last_interaction", 0L);
        InteractionRecord newest = null;
        int count = 0;
        for (Object o : records) {
            InteractionRecord r = (InteractionRecord) o;
            if (r.time > last) {
                count++;
                if (newest == null || r.time > newest.time) newest = r;
            }
        }
        if (newest == null && !first) return;
        sp.edit().putLong("last_interaction", newest == null ? last : newest.time).apply();
        // The first result only records where the history ends, so old interactions post nothing.
        if (first || (suppressed && !fromWorker)) return;
        String name = newest.name == null || newest.name.isEmpty() ? newest.username : newest.name;
        String text = count == 1 ? name + " " + newest.action : "你有 " + count + " 条新互动";
        Intent intent = new Intent(context, MainActivity.class);
        if (count == 1 && newest.video != null && !newest.video.isEmpty()) {
            intent.putExtra("open_video", newest.video);
            intent.putExtra("open_comments", "comment".equals(newest.type));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent.putExtra("open_messages", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        post(context, INTERACTION_NOTIFICATION_ID, "新互动", text, intent);
    }

    private static String chatKey(ItemRecord r) {
        return r.title + '\u0001' + r.timestamp + '\u0001' + r.url;
    }

    /** Posts (or replaces) the notification with this id; its tap starts the given intent. */
    static void post(Context context, int id, String title, String text, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息提醒", NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent pi = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(MipmapIds.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        nm.notify(id, n);
    }
}
