/*
 * Acts on activity.feedItems at one position. The mode is chosen by argument order: (position,
 * flag) gives mode 1 and (flag, position) gives mode 0. feedItems is read when run executes, so
 * the list may have changed since the task was built.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.MainActivity;

/** mode 0：flag 为真时打开该位置的评论面板；其他 mode：先播放该位置，flag 为真时再打开评论面板。 */
public final class ItemRefreshTask implements Runnable {
    public final MainActivity activity;
    public final boolean flag;
    public final int position;
    public final int mode;

    /** 构造：播放该位置，openComments 为真时再打开评论面板。 */
    public ItemRefreshTask(MainActivity activity, int position, boolean openComments) {
        // Mode 1 is the play path, with openComments as an optional follow-up.
        this.mode = 1;
        this.activity = activity;
        this.position = position;
        this.flag = openComments;
    }

    /** 构造：openComments 为真时打开该位置的评论面板。 */
    public ItemRefreshTask(MainActivity activity, boolean openComments, int position) {
        this.mode = 0;
        this.activity = activity;
        this.flag = openComments;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Only the upper bound is checked, so the position must already be zero or more.
                if (flag && activity.feedItems != null && position < activity.feedItems.size())
                    activity.openCommentSheet((VideoItem) activity.feedItems.get(position));
                break;
            default: {
                // playAt runs whether or not flag is set, and before any comment sheet opens.
                activity.playAt(position);
                // 需要时直接打开评论面板
                if (flag && activity.feedItems != null && position < activity.feedItems.size())
                    activity.openCommentSheet((VideoItem) activity.feedItems.get(position));
                break;
            }
        }
    }
}
