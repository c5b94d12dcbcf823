package app.callbacks;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain holder for one video of the feed, as AppUtils.parseVideo fills it from the server's video object.
 * url and cover are absolute (or "file://" for a local draft); score is -1 when the video has none.
 */
public final class VideoItem {
    public String id;
    public String url;
    public String cover;
    public String desc;
    public String author;
    public String title;
    public String avatar;
    public String nickname;
    public String songName;
    public String device;
    public String rating;
    public String source;
    public int score = -1;
    public float accuracy;
    public int combo;
    public int perfect;
    public int miss;
    public int likes;
    public int comments;
    public int collected;
    public boolean likedByMe;
    public boolean favorited;
    public final Map<String, String> qualities = new HashMap<>();

    public VideoItem(String id, String url, String cover, String desc, String author) {
        this.id = id;
        this.url = url;
        this.cover = cover;
        this.desc = desc;
        this.author = author;
    }
}
