/*
 * Dispatches profile-screen buttons by action code. Code 0 asks to confirm a ban, 1 closes the
 * screen, and 2 shows the user's own avatar in a dialog. Code 3 runs ProfileTask code 2 when
 * logged in and otherwise asks to log in. Any other code opens a chat. The confirmations go
 * through ProfileCallbacks codes 2 and 4.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.ChatActivity;
import com.ralvetix.landelor.ui.ProfileActivity;

public final class ProfileClickListener2 implements View.OnClickListener {
   public final int action;
   public final ProfileActivity activity;
   public ProfileClickListener2(ProfileActivity activity, int action) {
      this.action = action; this.activity = activity;
   }
   @Override
   public void onClick(View v) {
      switch (action) {
         case 0: { // block
            DialogBuilder dialog = new DialogBuilder(activity);
            dialog.title = "封禁用户";
            // The message puts activity.username between the two fixed strings. Only the positive
            // button has a callback, ProfileCallbacks 2.
            dialog.message = androidx.activity.result.a_2.appendAll(new StringBuilder("确定封禁 @"), activity.username,
                  " 吗？封禁后该用户将被强制下线且无法登录。");
            ProfileCallbacks callback = new ProfileCallbacks(activity, 2);
            dialog.positiveText = "封禁";
            dialog.positiveStyle = callback;
            dialog.negativeText = "取消";
            dialog.negativeStyle = null;
            dialog.show();
            break;
         }
         case 1: { // finish
            activity.finish();
            break;
         }
         case 2: { // avatar
            // Only the user's own profile shows an avatar; for other profiles the empty string
            // skips the dialog. The bitmap loads on a new thread into the ImageView while the
            // dialog is already showing.
            String myAvatar = activity.isSelf ? AppUtils.getAvatar(activity) : "";
            if (!myAvatar.isEmpty()) {
               ImageView iv = new ImageView(activity);
               iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
               iv.setAdjustViewBounds(true);
               new Thread(new BitmapLoader2(activity, myAvatar, 1000, iv, 0)).start();
               DialogBuilder dialog = new DialogBuilder(activity);
               dialog.customView = iv;
               dialog.positiveText = "关闭";
               dialog.positiveStyle = null;
               dialog.show();
            }
            break;
         }
         case 3: { // follow/unfollow
            ProfileTask self = new ProfileTask(activity, 2);
            if (AppUtils.isLoggedIn(activity)) {
               // run() is called directly on the click thread, not on a new thread.
               self.run();
            } else {
               DialogBuilder dialog = new DialogBuilder(activity);
               dialog.title = "需要登录";
               dialog.message = "请先登录账号，才能关注他人。";
               ProfileCallbacks callback = new ProfileCallbacks(activity, 4);
               dialog.positiveText = "去登录";
               dialog.positiveStyle = callback;
               dialog.negativeText = "取消";
               dialog.negativeStyle = null;
               dialog.show();
            }
            break;
         }
         default: { // message
            if (!activity.isSelf) {
               Intent intent = new Intent(activity, ChatActivity.class);
               intent.putExtra("name", activity.username);
               // Uses username as the display name when pendingText is empty. On the user's own
               // profile nothing happens.
               intent.putExtra("display", activity.pendingText.isEmpty() ? activity.username : activity.pendingText);
               activity.startActivity(intent);
            }
         }
      }
   }
}
