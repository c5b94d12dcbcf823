package app.callbacks;

import android.view.View;
import android.widget.Toast;

import com.ralvetix.landelor.ui.VideoFeedActivity;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

import app.landelor.support.AppUtils;

/**
 * VideoFeedActivity's tasks, by kind. 3 runs on a worker and loads the feed of the screen's mode;
 * every other kind runs on the UI thread: 0 save sheet dragged away, 1 comment sheet dragged away,
 * 2/6/7 end of a hide animation (pause overlay, comment sheet, its scrim), 4 shows the loaded videos,
 * 5 plays the centred one, 8-13 toasts.
 */
public final class VideoFeedTask implements Runnable {
    public final VideoFeedActivity activity;
    public final int kind;

    public VideoFeedTask(VideoFeedActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        VideoFeedActivity activity = this.activity;
        switch (kind) {
            case 0:
                return;
            case 1:
                activity.hideCommentSheet();
                return;
            case 2:
                activity.pauseOverlay.setVisibility(View.GONE);
                return;
            case 3:
                activity.items = load(activity);
                activity.runOnUiThread(new VideoFeedTask(activity, 4));
                return;
            case 4: {
                activity.playlist.clear();
                for (Object o : activity.items) activity.playlist.add((VideoItem) o);
                activity.hasLoaded = true;
                activity.feedAdapter.notifyDataSetChanged();
                // The screen opens on startId; without a match it starts at the first video.
                int start = 0;
                for (int i = 0; i < activity.playlist.size(); i++) {
                    if (activity.playlist.get(i).id.equals(activity.startId)) {
                        start = i;
                        break;
                    }
                }
                activity.feedList.scrollToPosition(start);
                activity.feedList.post(new VideoFeedTask(activity, 5));
                // A jump to a comment opens the comments of the start video; the comment list then
                // highlights jumpChannelId.
                if (!activity.jumpChannelId.isEmpty() && !activity.startId.isEmpty()) {
                    new BackgroundTask2(5, activity, activity.startId).run();
                }
                return;
            }
            case 5:
                activity.playCenteredItem();
                return;
            case 6:
                activity.commentSheet.setVisibility(View.GONE);
                activity.onCommentSheetHidden();
                return;
            case 7:
                activity.commentScrim.setVisibility(View.GONE);
                return;
            case 8:
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                return;
            case 9:
                Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show();
                return;
            case 13:
                Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mode "profile" lists the videos of the user extra; any other mode the whole feed, narrowed by
     * the query extra the way SearchActivity.filter does. Failures give an empty list.
     */
    public static ArrayList load(VideoFeedActivity activity) {
        if (!"profile".equals(activity.mode)) {
            ArrayList<VideoItem> all = AppUtils.fetchFeed(activity);
            String q = activity.query.trim().toLowerCase(Locale.ROOT);
            ArrayList<VideoItem> out = new ArrayList<>();
            for (VideoItem item : all) {
                if (q.isEmpty() || contains(item.desc, q) || contains(item.author, q)
                        || contains(item.nickname, q) || contains(item.songName, q)) out.add(item);
            }
            return out;
        }
        ArrayList<VideoItem> out = new ArrayList<>();
        HttpURLConnection conn = null;
        try {
            String base = AppUtils.getServerUrl(activity);
            conn = (HttpURLConnection) new URL(base + "/api/users/"
                    + URLEncoder.encode(activity.userId, "UTF-8") + "/videos").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() == 200) {
                InputStream in = conn.getInputStream();
                Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
                String body = s.hasNext() ? s.next() : "[]";
                s.close();
                JSONArray arr = new JSONArray(body);
                String me = AppUtils.getUsername(activity);
                for (int i = 0; i < arr.length(); i++) {
                    VideoItem item = AppUtils.parseVideo(arr.getJSONObject(i), base, me);
                    if (item != null) out.add(item);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (conn != null) conn.disconnect();
        }
        return out;
    }

    public static boolean contains(String value, String q) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(q);
    }
}
