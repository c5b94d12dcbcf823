package app.callbacks;

/**
 * One row of the server's interaction list (likes, follows, comments). time is in epoch seconds;
 * video is the id of the video concerned ("" when none).
 */
public final class InteractionRecord {
    public String name;
    public String username;
    public String avatar;
    public String action;
    public String badge;
    public String type;
    public String cover;
    public String video;
    public long time;
}
