package androidx.transition;

import android.net.Uri;
import android.widget.EditText;

import androidx.room.e_2;
import androidx.work.impl.g_2;
import app.callbacks.CommentAdapter;
import app.callbacks.CommentAdapter2;
import app.callbacks.CommentItem;
import app.callbacks.JsonResultCallback;
import app.callbacks.LandelorDialog;
import app.callbacks.LoginListener;
import app.callbacks.MultiCallback;
import app.callbacks.ProfileFragment;
import app.landelor.support.AppUtils;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

import org.json.JSONObject;

/**
 * Dialog buttons, comment-like results and a plain holder; kind picks the job and what target, c
 * and d hold:
 * 1 (LocalChartActivity, EditText name, Uri pack) "上传": uploads the picked pack under the typed name.
 * 2 (CommentAdapter2, CommentItem, its holder) / 6 (CommentAdapter, CommentItem, its holder):
 *   result of a comment like, applied to the item and rebound on the UI thread.
 * 3 (ProfileFragment, EditText email, EditText code) "绑定": binds the e-mail on a worker thread.
 * 4 (PublishActivity, String, String): holder only, read back by VideoUploadTask.
 * 5 (VideoFeedActivity, String videoId, CommentItem) "确定": deletes the comment.
 */
public final class a_2 implements LoginListener, JsonResultCallback {
    public final int kind;
    public final Object target;
    public final Object c;
    public final Object d;

    public a_2(Object target, Object c, Object d, int kind) {
        this.kind = kind;
        this.target = target;
        this.c = c;
        this.d = d;
    }

    @Override
    public final void onLoginRequired(LandelorDialog holder) {
        switch (kind) {
            case 1: {
                LocalChartActivity activity = (LocalChartActivity) target;
                String name = ((EditText) c).getText().toString().trim();
                holder.animateDismiss();
                new Thread(new e_2(activity, (Uri) d, name, 9)).start();
                return;
            }
            case 3: {
                ProfileFragment fragment = (ProfileFragment) target;
                String email = ((EditText) c).getText().toString().trim();
                String code = ((EditText) d).getText().toString().trim();
                // The dialog stays open until the bind result comes back (g_2 case 5).
                new Thread(new g_2(fragment, email, code, AppUtils.getToken(fragment.requireContext()), holder, 5)).start();
                return;
            }
            case 5: {
                VideoFeedActivity activity = (VideoFeedActivity) target;
                CommentItem comment = (CommentItem) d;
                holder.animateDismiss();
                AppUtils.deleteComment(activity, (String) c, comment.id, AppUtils.getToken(activity),
                        new MultiCallback(5, activity, comment));
                return;
            }
            default:
        }
    }

    /** Runs on the request's worker thread; a failed like leaves the item as it was. */
    @Override
    public final void onResult(boolean ok, JSONObject json) {
        if (!ok || (kind != 2 && kind != 6)) return;
        CommentItem item = (CommentItem) c;
        item.liked = json.optBoolean("liked", !item.liked);
        item.likes = json.optInt("likes", item.likes);
        if (kind == 2) {
            CommentAdapter2 adapter = (CommentAdapter2) target;
            adapter.activity.runOnUiThread(new e_2(adapter, d, item, 15));
        } else {
            CommentAdapter adapter = (CommentAdapter) target;
            adapter.activity.runOnUiThread(new e_2(adapter, d, item, 23));
        }
    }
}
