/*
 * One click listener shared by many screens. The kind fixed at construction chooses both how the
 * stored target is cast and what a click does. Kinds 0, 1, 2 and 9, and any other unlisted kind,
 * close an activity. Kinds 4 and 5 open the chat or profile screen with extras read from the
 * target. Kind 6 removes the publish screen's draft before closing it, kind 7 starts splash
 * loading, and kinds 3 and 8 toggle a feed video between playing and paused while saving its
 * position.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.ChatActivity;
import com.ralvetix.landelor.ui.FollowersActivity;
import com.ralvetix.landelor.ui.ImagePickerActivity;
import com.ralvetix.landelor.ui.LegalActivity;
import com.ralvetix.landelor.ui.ProfileActivity;
import com.ralvetix.landelor.ui.PublishActivity;
import com.ralvetix.landelor.ui.SplashActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;
import com.ralvetix.landelor.ui.VideoListActivity;
import com.ralvetix.landelor.ui.VolunteerActivity;

import java.util.ArrayList;

public final class ClickDispatcher2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public void onClick(View view) {
        // The target must be the type its kind expects, or the cast throws ClassCastException; any
        // kind above 9 is cast to VolunteerActivity.
        switch (kind) {
            case 0: ((FollowersActivity) target).finish(); return;
            case 1: ((ImagePickerActivity) target).finish(); return;
            case 2: ((LegalActivity) target).finish(); return;
            case 3: {
                VideoFeedHolder h = (VideoFeedHolder) target;
                VideoView video = h.videoView;
                // A playing video is paused and its position is saved with the paused flag true. A
                // stopped video resumes only once the holder is loaded; otherwise the click does
                // nothing.
                if (video.isPlaying()) {
                video.pause();
                AppUtils.saveVideoProgress(h.path, video.getCurrentPosition(), true);
                VideoFeedAdapter adapter = h.adapter;
                adapter.activity.showPlayIcon();
                adapter.activity.showSeekBar();
            } else if (h.loaded) {
                video.start();
                AppUtils.saveVideoProgress(h.path, video.getCurrentPosition(), false);
                VideoFeedAdapter adapter = h.adapter;
                adapter.activity.hidePauseOverlay();
                adapter.activity.dimSeekBar();
            }
                return;
            }
            case 4: {
                ChartMeta h = (ChartMeta) target;
                Intent i = new Intent(view.getContext(), ChatActivity.class);
                i.putExtra("name", h.title);
                i.putExtra("display", h.subtitle);
                view.getContext().startActivity(i);
                return;
            }
            case 5: {
                MessageInteraction h = (MessageInteraction) target;
                Intent i = new Intent(view.getContext(), ProfileActivity.class);
                i.putExtra("username", h.username);
                view.getContext().startActivity(i);
                return;
            }
            case 6: {
                PublishActivity h = (PublishActivity) target;
                // Drafts are loaded, every entry that ChartEntryFilter mode 1 matches against this
                // video path is removed, and the list is saved back. With no video path, the
                // screen just closes.
                if (h.videoPath != null) {
                    ArrayList drafts = AppUtils.loadDrafts(h);
                    String videoPath = h.videoPath;
                    drafts.removeIf(new ChartEntryFilter(videoPath, 1));
                    AppUtils.saveDrafts(h, drafts);
                }
                h.finish();
                return;
            }
            case 7: ((SplashActivity) target).startLoading(); return;
            case 8: {
                VideoItemHolder h = (VideoItemHolder) target;
                VideoView video = h.video;
                if (video.isPlaying()) {
                video.pause();
                AppUtils.saveFeedVideoProgress(h.videoUrl, video.getCurrentPosition(), true);
                h.feedAdapter.activity.showPauseOverlay();
                VideoFeedActivity.resetSeekBar(h.feedAdapter.activity);
            } else if (h.prepared) {
                video.start();
                AppUtils.saveFeedVideoProgress(h.videoUrl, video.getCurrentPosition(), false);
                h.feedAdapter.activity.hidePauseOverlay();
                h.feedAdapter.activity.dimSeekBar();
                h.fadeCover();
            }
                return;
            }
            case 9: ((VideoListActivity) target).finish(); return;
            default: ((VolunteerActivity) target).finish();
        }
    }
}
