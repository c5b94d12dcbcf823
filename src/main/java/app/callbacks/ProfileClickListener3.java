/*
 * Click handler for a video feed item, with the action picked by mode: modes 0 and 1 both open the
 * profile of the stored username, and other modes show the stored string in a dialog as a video
 * description. In each mode a null or empty string makes the click do nothing.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.ProfileActivity;

public final class ProfileClickListener3 implements View.OnClickListener {
        public final int mode;
        public final VideoFeedAdapter owner;
        public final String username;

        public ProfileClickListener3(VideoFeedAdapter owner, String username, int mode) {
            this.mode = mode;
            this.owner = owner;
            this.username = username;
        }

        public void onClick(View v) {
            int i = this.mode;
            String name = this.username;
            VideoFeedAdapter adapter = this.owner;
            Context context;
            Intent intent;

            switch (i) {
                case 0: {
                    // The context is the adapter's MainActivity, and the username goes in the
                    // "username" extra that ProfileActivity is started with.
                    context = adapter.activity;
                    if (name != null && !name.isEmpty()) {
                        intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("username", name);
                        context.startActivity(intent);
                    }
                    return;
                }
                case 1: {
                    context = adapter.activity;
                    if (name != null && !name.isEmpty()) {
                        intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("username", name);
                        context.startActivity(intent);
                    }
                    return;
                }
                default: {
                    // Here the stored string is the description text, not a username; the dialog
                    // has a title, that text as message and one close button with no extra style.
                    MainActivity activity = adapter.activity;

                    if (name != null && !name.isEmpty()) {
                        DialogBuilder builder = new DialogBuilder(activity);
                        builder.title = "视频简介";
                        builder.message = name;
                        builder.positiveText = "关闭";
                        builder.positiveStyle = null;
                        builder.show();
                    }
                    return;
                }
            }
        }
    }
