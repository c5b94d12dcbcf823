/*
 * Does one of two things with a comment, chosen by kind. Kind 0 starts a reply through the
 * activity's replyTo. Any other kind builds and shows a confirmation dialog for deleting the
 * comment, whose message depends on whether the current user is a reviewer and whether the comment
 * is their own.
 */
package app.callbacks;

import app.landelor.support.AppUtils;
import com.ralvetix.landelor.ui.VideoFeedActivity;

/**
 * Starts a reply to a comment, or asks to confirm deleting it.
 */
public final class CommentActionTask implements Runnable {

    public final VideoFeedActivity activity;
    public final CommentItem comment;
    public final int kind;

    public CommentActionTask(VideoFeedActivity activity, CommentItem comment, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void run() {
        if (kind != 0) {
            // Without a current video item, the delete path shows nothing; otherwise its id goes
            // with the comment into the dialog's positive action.
            final VideoItem current = activity.currentComment;
            if (current == null) return;
            final boolean isReviewer = AppUtils.isReviewer(activity);
            final String currentUser = AppUtils.getUsername(activity);
            // A null stored username never counts as the comment's owner.
            final boolean isOwn = currentUser != null && currentUser.equals(comment.user);
            String deleteMessage;
            // There are three messages: a reviewer deleting their own comment gets a plain
            // confirmation, a reviewer deleting someone else's is told it starts a proposal that
            // two more reviewers must approve, and everyone else gets a plain confirmation.
            if (isReviewer && isOwn) {
                deleteMessage = "确定删除你自己的评论吗？";
            } else if (isReviewer) {
                deleteMessage = "将发起删除提案，需另外 2 名审核员同意后才会真正删除。";
            } else {
                deleteMessage = "确定删除这条评论吗？";
            }
            DialogBuilder dialog = new DialogBuilder(activity);
            dialog.title = "删除评论";
            dialog.message = deleteMessage;
            dialog.negativeText = "取消";
            dialog.negativeStyle = null;
            androidx.transition.a_2 confirmAction = new androidx.transition.a_2(activity, current.id, comment, 5);
            dialog.positiveText = "确定";
            dialog.positiveStyle = confirmAction;
            dialog.show();
            return;
        }
        // A null author is passed as an empty string, so replyTo never receives null.
        activity.replyTo(comment.id, comment.user != null ? comment.user : "");
    }

}
