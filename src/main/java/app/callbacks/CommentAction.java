/*
 * Holds a MainActivity, a CommentItem and a kind. The reviewer flag and username come from
 * AppUtils when run is called, not at construction. A confirmed delete hands the activity's
 * replyTarget id and the comment to ConfirmClickListener.
 */
package app.callbacks;

import android.app.AlertDialog;

import com.ralvetix.landelor.ui.MainActivity;

import app.landelor.support.AppUtils;

/**
 * Runnable for a comment row: kind 0 makes the comment the reply target, and any other
 * kind asks to confirm deleting the comment.
 */
public final class CommentAction implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final CommentItem item;

    public CommentAction(MainActivity activity, CommentItem item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        CommentItem item = this.item;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                String commentId = item.id;
                String username = item.user;
                // A null author name becomes an empty string.
                activity.setReplyTarget(commentId, username == null ? "" : username);
                return;
            }
            default: {
                VideoItem replyTarget = activity.replyTarget;
                // With no replyTarget video set on the activity, the delete request does nothing.
                if (replyTarget != null) {
                    boolean reviewer = AppUtils.isReviewer(activity);
                    String currentUser = AppUtils.getUsername(activity);
                    // Reviewers deleting someone else's comment only open a deletion proposal
                    String dialogMessage = reviewer && currentUser != null && currentUser.equals(item.user)
                            ? "确定删除你自己的评论吗？"
                            : reviewer
                            ? "将发起删除提案，需另外 2 名审核员同意后才会真正删除。"
                            : "确定删除这条评论吗？";
                    // Cancel has no listener, so nothing is deleted unless the positive button
                    // runs ConfirmClickListener.
                    new AlertDialog.Builder(activity).setTitle("删除评论").setMessage(dialogMessage)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new ConfirmClickListener(activity, replyTarget.id, item)).show();
                }
                return;
            }
        }
    }
}
