package app.callbacks;

/**
 * One interaction row as the messages tab shows it; time is already formatted and chartName holds the
 * id of the video concerned.
 */
public final class MessageInteraction {
    public String nickname;
    public String username;
    public String content;
    public String time;
    public String type;
    public String avatarUrl;
    public String chartName;
    public String coverUrl;
    public String flag;
}
