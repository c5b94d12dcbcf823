/*
 * Opens ProfileActivity for a user when a view is clicked. It passes the username as the username
 * extra and starts the activity from the adapter's activity. Both mode branches run identical
 * code, so the mode does not change the result. A null or empty username makes the click do
 * nothing.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvetix.landelor.ui.ProfileActivity;

        public final class UserProfileClickListener implements View.OnClickListener {
            public final ChatMessageAdapter holder;
            public final String username;
            public final int mode;

            public UserProfileClickListener(ChatMessageAdapter holder, String username, int mode) {
                this.mode = mode;
                this.holder = holder;
                this.username = username;
            }

            @Override
            public final void onClick(View v) {
                switch (this.mode) {
                    case 0: {
                        // holder.activity serves both as the Intent's context and as the object
                        // that starts the activity, so it has to be non-null when a username is
                        // present.
                        Context ctx = this.holder.activity;
                        String value = this.username;
                        Intent intent;
                        if (value != null && !value.isEmpty()) {
                            intent = new Intent(ctx, ProfileActivity.class);
                            intent.putExtra("username", value);
                            ctx.startActivity(intent);
                        }
                        break;
                    }
                    default: {
                        Context ctx = this.holder.activity;
                        String value = this.username;
                        Intent intent;
                        if (value != null && !value.isEmpty()) {
                            intent = new Intent(ctx, ProfileActivity.class);
                            intent.putExtra("username", value);
                            ctx.startActivity(intent);
                        }
                        break;
                    }
                }
            }
        }
