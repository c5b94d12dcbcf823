/*
 * Runs one of many small MainActivity actions chosen by taskId, so one Runnable class can be
 * posted to the UI thread, a view or a worker. Most cases hide a panel, refresh adapters, switch
 * tabs or show a toast. Case 7 builds the feed list from server or local data plus saved drafts,
 * then hands it back through runOnUiThread. Case 10 refreshes the lists and may post case 16,
 * which plays the centered item; unknown ids fall back to that same action.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.MainActivity;

import app.landelor.support.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class MainActivityTask implements Runnable {
    public final int taskId;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        MainActivity activity = this.activity;
        // Ids 0 to 21 each have a case; every other id falls to default.
        switch (taskId) {
            case 0:
                {
                    activity.openDeepLinkedVideo();
                    return;
                }
            case 1:
                {
                    activity.startLoading();
                    return;
                }
            case 2:
                {
                    RecyclerView.Adapter adapter = activity.feedAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            case 3:
                {
                    activity.hideCommentSheet();
                    return;
                }
            case 4:
                {
                    activity.getClass();
                    return;
                }
            case 5:
                {
                    activity.switchTab(2);
                    return;
                }
            case 6:
                // Back handling stays enabled while the profile or chart panel is
                // still showing.
                activity.drawerView.setVisibility(View.GONE);
                activity.drawerOpen = false;
                if (!activity.profileVisible && !activity.chartVisible) {
                    activity.backCallback.setEnabled(false);
                }
                return;
            case 7:
                {
                    activity.getClass();
                    // With a non-empty token the server list is requested with the stored
                    // username; an empty result, or no token, falls back to fetchFeed.
                    String token = AppUtils.getToken(activity);
                    ArrayList items;
                    if (token != null && !token.isEmpty()) {
                        items = AppUtils.fetchVideos(AppUtils.getServerUrl(activity), token, true, 60, AppUtils.getUsername(activity));
                        if (items.isEmpty()) {
                            items = AppUtils.fetchFeed(activity);
                        }
                    } else {
                        items = AppUtils.fetchFeed(activity);
                    }
                    // Keys of fetched items, used to skip duplicate drafts.
                    HashSet keys = new HashSet<>();
                    Iterator iterator = items.iterator();
                    while (true) {
                        boolean hasNext = iterator.hasNext();
                        // The prefix resets on every pass, so an item with a null source never
                        // inherits the previous item's source.
                        String prefix = "";
                        if (!hasNext) {
                            break;
                        }
                        VideoItem videoItem = (VideoItem) iterator.next();
                        String id = videoItem.id;
                        if (id != null && !id.isEmpty()) {
                            StringBuilder builder = new StringBuilder();
                            String source = videoItem.source;
                            if (source != null) {
                                prefix = source;
                            }
                            // A key is source, a NUL character, then id; an item with null source
                            // and id "a7" gives "\0a7". Items with a null or empty id add no key.
                            keys.add(builder.append(prefix).append("\0").append(videoItem.id).toString());
                        }
                    }
                    ArrayList merged = new ArrayList<>(items);
                    // Drafts are appended after the fetched items in their loaded order; a draft
                    // is skipped only when it has a non-empty id and its key matches a fetched
                    // item.
                    for (VideoItem draft : AppUtils.loadDraftVideos(activity)) {
                        StringBuilder builder = new StringBuilder();
                        String source = draft.source;
                        if (source == null) {
                            source = "";
                        }
                        StringBuilder keyBuilder = builder.append(source).append("\0");
                        String id = draft.id;
                        String key = keyBuilder.append(id == null ? "" : id).toString();
                        if (id != null && !id.isEmpty() && keys.contains(key)) {
                            continue;
                        }
                        merged.add(draft);
                    }
                    // The merged list is handed to the UI thread inside an a_2 runnable built with
                    // code 24.
                    activity.runOnUiThread(new androidx.constraintlayout.motion.widget.a_2(24, activity, merged));
                    return;
                }
            case 8:
                activity.saveSheet.setVisibility(View.GONE);
                return;
            case 9:
                activity.saveScrim.setVisibility(View.GONE);
                return;
            case 10:
                {
                    RecyclerView.Adapter mainAdapter = activity.gridAdapter;
                    if (mainAdapter != null) {
                        mainAdapter.notifyDataSetChanged();
                    }
                    RecyclerView.Adapter feedAdapter = activity.feedAdapter;
                    if (feedAdapter != null) {
                        feedAdapter.notifyDataSetChanged();
                    }
                    // Autoplay is queued only when the feed is the visible screen; posting it to
                    // feedList makes it run on a later UI-thread pass, after the adapter changes.
                    if (!(activity.profileVisible || activity.chartVisible || activity.messagesVisible)) {
                        activity.feedList.post(new MainActivityTask(activity, 16));
                    }
                    return;
                }
            case 11:
                activity.modeTransitioning = false;
                return;
            case 12:
                {
                    activity.startActivity(new Intent(activity, LocalChartActivity.class));
                    return;
                }
            case 13:
                activity.pauseOverlay.setVisibility(View.GONE);
                return;
            case 14:
                activity.commentSheet.setVisibility(View.GONE);
                return;
            case 15:
                activity.commentScrim.setVisibility(View.GONE);
                return;
            case 16:
                {
                    activity.playCenteredItem();
                    return;
                }
            case 17:
                {
                    activity.getClass();
                    Toast.makeText(activity, "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 18:
                {
                    activity.getClass();
                    Toast.makeText(activity, "\u5df2\u4fdd\u5b58\u5230\u76f8\u518c", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 19:
                {
                    // Cases 19 and 20 show the same message text.
                    activity.getClass();
                    Toast.makeText(activity, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 20:
                {
                    activity.getClass();
                    Toast.makeText(activity, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 21:
                {
                    activity.getClass();
                    Toast.makeText(activity, "\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                {
                    activity.playCenteredItem();
                    return;
                }
        }
    }
}
