/*
 * Handles clicks from VideoFeedAdapter2 rows. Modes 0 and 1 open ProfileActivity with the string
 * as the "username" extra. Any other mode shows the string as message text in a dialog. Nothing
 * happens when the string is null or empty.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvetix.landelor.ui.ProfileActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

public final class UserLinkClickListener implements View.OnClickListener {
   public final int mode;
   public final VideoFeedAdapter2 owner;
   /**
    * A username in modes 0 and 1, but plain dialog text in any other mode.
    */
   public final String username;
   public UserLinkClickListener(VideoFeedAdapter2 owner, String username, int mode) {
      this.mode = mode; this.owner = owner; this.username = username;
   }
   @Override
   public void onClick(View v) {
      switch (mode) {
         case 0: {
            // Modes 0 and 1 run identical code, using the owner's activity as the Context that
            // starts the profile screen.
            Context ctx = owner.activity;
            if (username != null && !username.isEmpty()) {
               Intent intent = new Intent(ctx, ProfileActivity.class);
               intent.putExtra("username", username);
               ctx.startActivity(intent);
            }
            break;
         }
         case 1: {
            Context ctx = owner.activity;
            if (username != null && !username.isEmpty()) {
               Intent intent = new Intent(ctx, ProfileActivity.class);
               intent.putExtra("username", username);
               ctx.startActivity(intent);
            }
            break;
         }
         default: {
            VideoFeedActivity ctx = owner.activity;
            if (username != null && !username.isEmpty()) {
               DialogBuilder dialog = new DialogBuilder(ctx);
               dialog.title = "视频简介";
               dialog.message = username;
               dialog.positiveText = "关闭";
               dialog.positiveStyle = null;
               dialog.show();
            }
            break;
         }
      }
   }
}
