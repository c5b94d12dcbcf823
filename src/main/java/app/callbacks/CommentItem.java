package app.callbacks;

/**
 * Plain holder for one comment of a video. time is in epoch milliseconds; replyTo is the id of the
 * comment answered and replyUser the name shown for it ("" for a top-level comment).
 */
public final class CommentItem {
    public String id;
    public String user;
    public String text;
    public String image;
    public long time;
    public int likes;
    public boolean liked;
    public String replyUser;
    public String replyTo;
}
