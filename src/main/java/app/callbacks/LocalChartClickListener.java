/*
 * A single click handler for the local chart screen; its action code picks the job: close, pick a
 * file to import, switch tabs, open review, start an upload, leave select mode, or confirm
 * deletion. Picked files come back through onActivityResult with request code 7001 or 7002, so the
 * activity tells the two pickers apart by code.
 */
package app.callbacks;

import android.content.Intent;
import android.widget.Toast;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.ReviewActivity;

public final class LocalChartClickListener implements android.view.View.OnClickListener {
	public final int action;

	public final LocalChartActivity activity;

	public LocalChartClickListener(LocalChartActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(android.view.View v) {
		int action = this.action;
		LocalChartActivity activity = this.activity;
		switch (action) {
			case 0: {
				activity.finish();
				return;
			}
			case 1: {
				activity.getClass();
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				activity.startActivityForResult(intent, 7001);
				return;
			}
			case 2: {
				activity.switchTab(0);
				return;
			}
			case 3: {
				activity.switchTab(1);
				return;
			}
			case 4: {
				// Without reviewAllowed the click is ignored.
				if (activity.reviewAllowed) {
					Intent intent = new Intent(activity, ReviewActivity.class);
					activity.startActivity(intent);
				}
				return;
			}
			case 5: {
				activity.getClass();
				// An empty token leads to a toast asking the user to log in first, and no picker
				// opens.
				if (AppUtils.getToken(activity).isEmpty()) {
					Toast.makeText(activity, "请先登录后再上传谱面", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("*/*");
					activity.startActivityForResult(intent, 7002);
				}
				return;
			}
			case 6: {
				activity.exitSelectMode();
				return;
			}
			default: {
				java.util.HashSet selectedIds = activity.selectedIds;
				// With nothing selected, no dialog appears. Otherwise the message includes the
				// count, so 3 selected shows 3, and the delete button runs ChartActionCallback
				// with code 2.
				if (selectedIds.isEmpty()) {
					return;
				}
				int size = selectedIds.size();

				DialogBuilder builder = new DialogBuilder(activity);
				builder.title = "删除谱面";
				builder.message = androidx.activity.result.a_2.concat("确定删除选中的 ", size, " 个谱面？此操作不可恢复。");

				ChartActionCallback callback = new ChartActionCallback(activity, 2);
				builder.positiveText = "删除";
				builder.positiveStyle = callback;

				builder.negativeText = "取消";
				builder.negativeStyle = null;
				builder.show();
				return;
			}
		}
	}
}
