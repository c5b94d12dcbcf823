/*
 * Works for the main feed in one of two ways, picked by type. Type 0 reads a video's length from
 * its file metadata and posts it back to the UI thread; any other type resets the item's progress.
 */
package app.callbacks;

import android.media.MediaMetadataRetriever;

import com.ralvetix.landelor.ui.MainActivity;

public final  class MainVideoTask implements Runnable {
	public final int type;
	public final MainActivity activity;
	public final VideoFeedHolder item;

	public MainVideoTask(int type, VideoFeedHolder item, MainActivity activity) {
		this.type = type;
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		int type = this.type;
		VideoFeedHolder item = this.item;
		MainActivity activity = this.activity;
		switch (type) {
			case 0: {
				// Reads from the URI the cache returns for item.path. The retriever is released in
				// finally even when reading throws, and a failing release is ignored.
				var playableUri = VideoPreloadCache.getPlayableUri(activity.getApplicationContext(), item.path);
				int duration = 0;
				MediaMetadataRetriever retriever = null;
				try {
					retriever = new MediaMetadataRetriever();
					retriever.setDataSource(activity.getApplicationContext(), playableUri);
					// The duration comes in milliseconds. A missing key or an unreadable file
					// leaves 0, and that 0 is still posted.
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
				activity.runOnUiThread(new androidx.profileinstaller.a_2(activity, duration, item, 1));
				return;
			}
			default: {
				// Only the holder that is currently playing is reset, so a task for a holder that
				// has since changed does nothing.
				if (activity.playingHolder == item) {
					activity.resetProgress(item);
				}
				return;
			}
		}
	}
}
