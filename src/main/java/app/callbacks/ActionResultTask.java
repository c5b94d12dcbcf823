/*
 * Turns the result of a background action into UI updates, with mode deciding how the three shared
 * fields are read and cast. Mode 0 and mode 2 report a result in a LandelorDialog flow and save a
 * value locally on success. Mode 1 updates a review list or re-enables a row. Mode 3, or any other
 * mode value, records the publish outcome in the stored drafts and restarts MainActivity. run()
 * must be posted to the main thread, because every branch touches views or shows toasts.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.landelor.support.AppUtils;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.PublishActivity;
import com.ralvetix.landelor.util.ReviewApi;

import java.util.ArrayList;

/**
 * 动作结果的处理，按 mode 选行为：
 *  mode 0: 提示结果；成功时保存 payload 并关闭弹窗
 *  mode 1: 审核通过/拒绝的结果（LocalChartActivity）
 *  mode 2: 提示结果；成功时保存邮箱、刷新页面并关闭弹窗（ProfileFragment）
 *  其他:   发布结果（PublishActivity）：更新本地草稿后回到 MainActivity
 * 字段含义随 mode 复用，见各构造器。
 */
public final class ActionResultTask implements Runnable {
    public final Object target;
    public final Object callback;
    public final Object payload;
    public final String message;
    public final boolean success;
    public final int mode;

    /** mode 0 / mode 2 */
    public ActionResultTask(Object host, String message, boolean isSuccess, String payload, LandelorDialog dialog, int m) {
        // The caller supplies the mode, so this constructor serves both 0 and 2. run() casts
        // target to a Context for mode 0 and to a ProfileFragment for mode 2, so the host must
        // match the mode passed in.
        this.mode = m;
        this.target = host;
        this.message = message;
        this.success = isSuccess;
        this.payload = payload;
        this.callback = dialog;
    }

    /** mode 1 */
    public ActionResultTask(LocalChartActivity activity, String msg, ReviewApi.Item item, boolean approved, FeedItemViewHolder2 holder) {
        this.mode = 1;
        this.target = activity;
        this.message = msg;
        this.payload = item;
        this.success = approved;
        this.callback = holder;
    }

    /** mode 3 */
    public ActionResultTask(PublishActivity act, String message, String detail, String reason, boolean ok) {
        this.mode = 3;
        this.target = act;
        this.success = ok;
        this.message = message;
        this.payload = detail;
        this.callback = reason;
    }

    @Override
    public final void run() {
        // Only 0, 1 and 2 have their own branches. Mode 3 and any other value fall into default
        // and are treated as a publish result.
        switch (mode) {
            case 0: {
                Context context = (Context) target;
                String value = (String) payload;
                LandelorDialog dialog = (LandelorDialog) callback;
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                if (success) {
                    // The payload must be non-null whenever success is true, because isEmpty() is
                    // called on it. An empty payload skips the save, but the dialog still closes.
                    if (!value.isEmpty()) {
                        // The stored username is read and passed back unchanged, so only the
                        // payload value is replaced in the saved login.
                        AppUtils.saveLogin(context, value, AppUtils.getUsername(context));
                    }
                    if (dialog != null) {
                        dialog.animateDismiss();
                    }
                }
                return;
            }
            case 1: {
                LocalChartActivity activity = (LocalChartActivity) target;
                ReviewApi.Item item = (ReviewApi.Item) payload;
                FeedItemViewHolder2 holder = (FeedItemViewHolder2) callback;
                // Here an empty message means the request succeeded, and success then only chooses
                // which of the two toast texts to show. A non-empty message is treated as an
                // error: the two row views are re-enabled and the message is shown.
                if (message.isEmpty()) {
                    // The item is removed before notifyDataSetChanged and updateEmptyView, so both
                    // see the shortened list.
                    activity.pendingReviews.remove(item);
                    activity.adapter.notifyDataSetChanged();
                    activity.updateEmptyView();
                    Toast.makeText(activity, success ? "已通过" : "已拒绝", Toast.LENGTH_SHORT).show();
                } else {
                    holder.labelView.setEnabled(true);
                    holder.gradeView.setEnabled(true);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 2: {
                ProfileFragment fragment = (ProfileFragment) target;
                String email = (String) payload;
                LandelorDialog dialog = (LandelorDialog) callback;
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show();
                if (success) {
                    AppUtils.saveEmail(fragment.requireContext(), email);
                    fragment.refreshHeader();
                    if (dialog != null) {
                        dialog.animateDismiss();
                    }
                } else if (message.contains("已被") && dialog != null) {
                    dialog.animateDismiss();
                }
                return;
            }
            default: {
                PublishActivity activity = (PublishActivity) target;
                String detail = (String) payload;
                String reason = (String) callback;
                if (success) {
                    // Drafts are matched against activity.videoPath. On success, entries that
                    // ChartEntryFilter in mode 1 accepts for that path are removed before the list
                    // is saved back.
                    String draftId = activity.videoPath;
                    ArrayList list = AppUtils.loadDrafts(activity);
                    list.removeIf(new ChartEntryFilter(draftId, 1));
                    AppUtils.saveDrafts(activity, list);
                    Toast.makeText(activity, "发布成功！正在审核中。", Toast.LENGTH_SHORT).show();
                } else {
                    String draftId = activity.videoPath;
                    ArrayList list = AppUtils.loadDrafts(activity);
                    // On failure, every draft whose title equals the path is flagged, and null
                    // text is stored as an empty string. If no title matches, the list is saved
                    // back unchanged.
                    for (ChartEntry draft : (ArrayList<ChartEntry>) list) {
                        if (draft.title.equals(draftId)) {
                            draft.failed = true;
                            draft.errorMessage = message == null ? "" : message;
                            draft.errorDetail = detail == null ? "" : detail;
                        }
                    }
                    AppUtils.saveDrafts(activity, list);
                    // The reason is concatenated as is, so a null reason appears as the text
                    // "null" in the toast.
                    Toast.makeText(activity, "上传失败(" + reason + ")，已保存到本地", Toast.LENGTH_LONG).show();
                }
                Intent intent = new Intent(activity, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task, so MainActivity
                // starts as its only activity. finish() also closes this screen in both outcomes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
        }
    }
}
