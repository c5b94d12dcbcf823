/*
 * Positive-button handler for a delete confirmation in MainActivity. It sends a delete for the
 * item's id under the key, reading the token at click time rather than at construction.
 */
package app.callbacks;

import android.content.DialogInterface;

import app.landelor.support.AppUtils;
import com.ralvetix.landelor.ui.MainActivity;

/** 删除确认弹窗的确认按钮：用当前 token 发起删除请求。 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String key;
    public final CommentItem item;

    public ConfirmClickListener(MainActivity activity, String key, CommentItem item) {
        this.activity = activity;
        this.key = key;
        this.item = item;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        // MultiCallback is given mode 4 along with the activity and the item, so the response is
        // handled with the same comment that was confirmed.
        AppUtils.deleteComment(activity, key, item.id, AppUtils.getToken(activity),
                new MultiCallback(4, activity, item));
    }
}
