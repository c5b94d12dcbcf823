/*
 * Handles long presses on list rows for several adapters, with type choosing which adapter and
 * item classes are used. Type 0 starts or extends multi-selection in the local chart list. Type 1
 * and the default branch open a reply/delete sheet on a comment after a permission check. Type 2
 * shows video actions, and type 3 offers a single delete-conversation item. Every branch returns
 * true, so the press counts as handled even when a check stops it early.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.ChartLibrary;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.LocalChartAdapter;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

public final class ItemLongClickListener implements View.OnLongClickListener {
   /**
    * Chooses the branch in onLongClick; if it does not match the real class of adapter or data,
    * the cast in that branch throws ClassCastException.
    */
   public final int type;
   public final RecyclerView.Adapter adapter;
   public final Object data;
   public ItemLongClickListener(RecyclerView.Adapter a, Object item, int t) {
      this.type = t;
      adapter = a; data = item;
   }
   @Override
   public boolean onLongClick(View v) {
      switch (type) {
         case 0: { // LocalChartAdapter
            LocalChartAdapter self = (LocalChartAdapter) adapter;
            ChartLibrary.ChartEntry e = (ChartLibrary.ChartEntry) data;
            LocalChartActivity a = self.activity;
            // The first long press turns on select mode, adds this entry's id, redraws all rows
            // and shows the selection bar. Later long presses only toggle the entry.
            if (!a.selectMode) {
               a.selectMode = true;
               a.selectedIds.add(e.id);
               a.adapter.notifyDataSetChanged();
               a.selectBar.setVisibility(View.VISIBLE);
               a.updateSelectionCount();
            } else {
               LocalChartActivity.toggleSelection(a, e);
            }
            return true;
         }
         case 1: { // CommentAdapter2
            CommentAdapter2 self = (CommentAdapter2) adapter;
            CommentItem ci = (CommentItem) data;
            MainActivity a = self.activity;
            // Comments without an id get no menu, and neither do logged-out users.
            if (ci == null || ci.id == null || ci.id.isEmpty()) return true;
            if (!AppUtils.isLoggedIn(a)) return true;

            // Reviewers skip the ownership check. Other users need a non-empty username and must
            // either have written the comment or be the author of a.replyTarget.
            boolean isReviewer = AppUtils.isReviewer(a);
            if (!isReviewer) {
               String me = AppUtils.getUsername(a);
               if (me == null || me.isEmpty()) return true;
               boolean isMine = me.equals(ci.user);
               if (!isMine) {
                  VideoItem vi = a.replyTarget;
                  boolean isUp = (vi != null && me.equals(vi.author));
                  if (!isUp) return true;
               }
            }

            // The preview is the user, a full-width colon, then the text, with null parts as empty
            // strings. For example, user "u1" with null text gives "u1：". CommentAction codes 0
            // and 1 back the two entries.
            String preview = (ci.user != null ? ci.user : "") + "：" + (ci.text != null ? ci.text : "");
            ActionSheet sheet = new ActionSheet(a, preview);
            sheet.addAction(new CommentAction(a, ci, 0), "回复", 0xFFFFFFFF);
            sheet.addAction(new CommentAction(a, ci, 1), "删除评论", 0xFFFF5A5A);
            // Any exception from showing the dialog is swallowed.
            try { sheet.dialog.show(); } catch (Exception ex) { }
            return true;
         }
         case 2: { // FeedGridAdapter
            FeedGridAdapter self = (FeedGridAdapter) adapter;
            MainActivity.showVideoActions((VideoItem) data, null, self.activity);
            return true;
         }
         case 3: { // ConversationAdapter
            ConversationAdapter self = (ConversationAdapter) adapter;
            ChartMeta item = (ChartMeta) data;
            DialogBuilder b = new DialogBuilder(v.getContext());
            b.title = item.subtitle;
            String[] items = { "删除会话" };
            // The dialog's item click goes to MultiCallback code 6 with the adapter and this
            // conversation.
            MultiCallback callback = new MultiCallback(6, self, item);
            b.items = items;
            b.dialog = callback;
            b.show();
            return true;
         }
         // Same checks and sheet as type 1, but the author check uses a.currentComment and the
         // actions use CommentActionTask.
         default: { // CommentAdapter
            CommentAdapter self = (CommentAdapter) adapter;
            CommentItem ci = (CommentItem) data;
            VideoFeedActivity a = self.activity;
            if (ci == null || ci.id == null || ci.id.isEmpty()) return true;
            if (!AppUtils.isLoggedIn(a)) return true;

            boolean isReviewer = AppUtils.isReviewer(a);
            if (!isReviewer) {
               String me = AppUtils.getUsername(a);
               if (me == null || me.isEmpty()) return true;
               boolean isMine = me.equals(ci.user);
               if (!isMine) {
                  VideoItem vi = a.currentComment;
                  boolean isUp = (vi != null && me.equals(vi.author));
                  if (!isUp) return true;
               }
            }

            String preview = (ci.user != null ? ci.user : "") + "：" + (ci.text != null ? ci.text : "");
            ActionSheet sheet = new ActionSheet(a, preview);
            sheet.addAction(new CommentActionTask(a, ci, 0), "回复", 0xFFFFFFFF);
            sheet.addAction(new CommentActionTask(a, ci, 1), "删除评论", 0xFFFF5A5A);
            try { sheet.dialog.show(); } catch (Exception ex) { }
            return true;
         }
      }
   }
}
