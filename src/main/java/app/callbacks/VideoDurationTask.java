/*
 * Finds a feed video's length by one of two routes, picked by type. Type 0 asks the live player
 * and then the activity; any other type reads file metadata and posts the result to the UI thread.
 */
package app.callbacks;

import android.media.MediaMetadataRetriever;

import com.ralvetix.landelor.ui.VideoFeedActivity;

public final class VideoDurationTask implements Runnable {
	public final int type;
	public final VideoFeedActivity activity;
	public final VideoItemHolder item;

	public VideoDurationTask(int type, VideoItemHolder item, VideoFeedActivity activity) {
		this.type = type;
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		int type = this.type;
		int duration = 0;
		VideoItemHolder item = this.item;
		VideoFeedActivity activity = this.activity;
		switch (type) {
			case 0: {
				// A task for a holder that is no longer current stops at once.
				if (activity.currentHolder != item) {
					return;
				}
				try {
					duration = item.video.getDuration();
				}
				catch (Exception ignored) {
				}
				// A result of 0 or less, including one left by a throwing getDuration, falls back
				// to activity.duration. If that is also not positive, loadDuration is asked to
				// find the length.
				if (duration <= 0) {
					try {
						duration = activity.duration;
					}
					catch (Exception ignored) {
					}
				}
				if (duration > 0) {
					activity.setDuration2(duration);
				} else {
					activity.loadDuration(item);
				}
				return;
			}
			default: {
				// Reads from the URI the cache gives for videoUrl and always releases the
				// retriever, ignoring a failing release. The posted duration can be 0.
				var playableUri = VideoPreloadCache.getPlayableUri(activity.getApplicationContext(), item.videoUrl);
				MediaMetadataRetriever retriever = null;
				try {
					retriever = new MediaMetadataRetriever();
					retriever.setDataSource(activity.getApplicationContext(), playableUri);
					// The duration is given in milliseconds as text. A missing key
					// or a parse failure leaves duration at 0.
					var durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if (durationText != null) {
						duration = Integer.parseInt(durationText);
					}
				}
				catch (Exception ignored) {
				}
				finally {
					if (retriever != null) {
						try {
							retriever.release();
						}
						catch (Exception ignored) {
						}
					}
				}
				activity.runOnUiThread(new androidx.profileinstaller.a_2(activity, duration, item, 7));
				return;
			}
		}
	}
}
