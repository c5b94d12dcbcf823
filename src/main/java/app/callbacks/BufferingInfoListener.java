/*
 * Reacts to MediaPlayer info events by toggling a shimmer view that the host activity shares
 * across its video holders. Mode 0 treats the holder as a VideoFeedHolder on MainActivity, and any
 * other mode treats it as a VideoItemHolder on VideoFeedActivity. Buffering start and end change
 * the shimmer only while this listener's holder is the activity's current one. On the second
 * screen, rendering start also fades the holder's cover.
 */
package app.callbacks;

import android.media.MediaPlayer;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.BufferingShimmerView;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

/**
 * Shows or hides the buffering shimmer while the holder's player is the one on screen.
 */
 public final class BufferingInfoListener implements MediaPlayer.OnInfoListener {
        /**
         * Cast to VideoFeedHolder when mode is 0 and to VideoItemHolder otherwise, so it must
         * match the mode or onInfo throws ClassCastException.
         */
        public final RecyclerView.ViewHolder holder;

        public final int mode;

        public BufferingInfoListener(RecyclerView.ViewHolder holder, int mode) {
            this.mode = mode;
            this.holder = holder;
        }

        @Override // android.media.MediaPlayer.OnInfoListener
        public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            switch (this.mode) {
                case 0:
                    VideoFeedHolder videoFeedHolder = (VideoFeedHolder) this.holder;
                    MainActivity mainActivity = videoFeedHolder.adapter.activity;
                    // The identity check against the activity's playing holder stops events from a
                    // player that is no longer on screen from touching the shared shimmer.
                    if (mainActivity.playingHolder == videoFeedHolder && mainActivity.shimmerView != null) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            BufferingShimmerView bufferingShimmerView = mainActivity.shimmerView;
                            // Skips a second start while already shimmering, so repeated
                            // buffering-start events do not restart the animator.
                            if (!bufferingShimmerView.shimmering) {
                                bufferingShimmerView.shimmering = true;
                                bufferingShimmerView.setVisibility(View.VISIBLE);
                                bufferingShimmerView.shimmerAnimator.start();
                            }
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            mainActivity.shimmerView.stopShimmer();
                        }
                    }
                    // Returning false reports the event as not handled, per the OnInfoListener
                    // contract.
                    return false;
                default:
                    VideoItemHolder videoItemHolder = (VideoItemHolder) this.holder;
                    VideoFeedActivity videoFeedActivity = videoItemHolder.feedAdapter.activity;
                    if (videoFeedActivity.currentHolder == videoItemHolder && videoFeedActivity.bufferingView != null) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            BufferingShimmerView bufferingShimmerView2 = videoFeedActivity.bufferingView;
                            if (!bufferingShimmerView2.shimmering) {
                                bufferingShimmerView2.shimmering = true;
                                bufferingShimmerView2.setVisibility(View.VISIBLE);
                                bufferingShimmerView2.shimmerAnimator.start();
                            }
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            videoFeedActivity.bufferingView.stopShimmer();
                        }
                    }
                    // This check sits outside the on-screen check, so the cover fades for any
                    // holder whose player starts rendering.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        videoItemHolder.fadeCover();
                    }
                    return false;
            }
        }
    }
