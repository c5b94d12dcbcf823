/*
 * Loads an author's avatar off the UI thread and hands the bitmap to AvatarUpdater through
 * runOnUiThread. The constructor taking (avatarUrl, avatarView, authorId) sets kind 0, which only
 * calls CoverFetcher.avatarBitmap on the given URL. The one taking (avatarUrl, authorId,
 * avatarView) sets kind 1, which may first look the URL up, stores it in the activity's
 * avatarCache and passes it to CoverFetcher.rememberAuthorAvatar. A null bitmap means the view is
 * left untouched.
 */
package app.callbacks;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ralvetix.landelor.ui.CircleImageView;
import com.ralvetix.landelor.ui.VideoFeedActivity;
import com.ralvetix.landelor.util.CoverFetcher;

public final class AvatarLoader implements Runnable {
    public final int kind;
    public final VideoFeedActivity activity;
    public final String avatarUrl;
    public final CircleImageView avatarView;
    public final String authorId;

    public AvatarLoader(VideoFeedActivity activity, String avatarUrl, CircleImageView avatarView, String authorId) {
        kind = 0;
        this.activity = activity;
        this.avatarUrl = avatarUrl;
        this.avatarView = avatarView;
        this.authorId = authorId;
    }

    @Override
    public final void run() {
        // Any kind other than 0 takes the default branch, which is the one kind 1 uses.
        switch (kind) {
            case 0: {
                Activity activity = this.activity;
                activity.getClass();
                Bitmap bitmap = CoverFetcher.avatarBitmap(this.avatarUrl);
                if (bitmap != null) {
                    activity.runOnUiThread(new AvatarUpdater(this.avatarView, this.authorId, bitmap, 1));
                }
                return;
            }
            default: {
                VideoFeedActivity activity = this.activity;
                String avatarUrl = this.avatarUrl;
                String authorId = this.authorId;
                CircleImageView avatarView = this.avatarView;
                // With no URL given, the activity is asked for one by author id.
                if (avatarUrl == null) {
                    avatarUrl = activity.fetchAvatarUrl(authorId);
                }
                if (avatarUrl != null) {
                    activity.getClass();
                    // An empty URL falls through to the same path as a missing one, and is cached
                    // as an empty string.
                    if (!avatarUrl.isEmpty()) {
                        // The cache is locked for each put, as in the no-avatar path. The URL is
                        // stored before the bitmap is fetched, so it stays cached even when no
                        // bitmap arrives.
                        synchronized (activity.avatarCache) {
                            activity.avatarCache.put(authorId, avatarUrl);
                        }
                        CoverFetcher.rememberAuthorAvatar(authorId, avatarUrl);
                        Bitmap bitmap = CoverFetcher.avatarBitmap(avatarUrl);
                        if (bitmap == null) {
                            return;
                        }
                        activity.runOnUiThread(new AvatarUpdater(avatarView, authorId, bitmap, 2));
                        return;
                    }
                }
                // Remember that this author has no avatar
                synchronized (activity.avatarCache) {
                    activity.avatarCache.put(authorId, "");
                }
                return;
            }
        }
    }

    public AvatarLoader(VideoFeedActivity activity, String avatarUrl, String authorId, CircleImageView avatarView) {
        kind = 1;
        this.activity = activity;
        this.avatarUrl = avatarUrl;
        this.authorId = authorId;
        this.avatarView = avatarView;
    }
}
