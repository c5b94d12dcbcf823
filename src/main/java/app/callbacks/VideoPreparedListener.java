/*
 * Once the player is prepared, loops the video and sizes the view to cover the given width and
 * height without distortion. It then starts playback.
 */
package app.callbacks;

import android.view.Gravity;
import android.widget.FrameLayout;

public final class VideoPreparedListener implements android.media.MediaPlayer.OnPreparedListener {
	public final int width;
	public final int height;
	public final android.widget.VideoView videoView;

	public VideoPreparedListener(int width, int height, android.widget.VideoView videoView) {
		this.width = width;
		this.height = height;
		this.videoView = videoView;
	}

	@Override
	public final void onPrepared(android.media.MediaPlayer mp) {
		mp.setLooping(true);
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();
		android.widget.VideoView videoView = this.videoView;
		// Zero or negative video dimensions skip resizing and keep the current layout.
		if (videoWidth <= 0 || videoHeight <= 0) {
		} else {
			float ratio = (float) videoWidth / videoHeight;
			int targetWidth = this.width;
			float targetWidthF = targetWidth;
			float targetHeightF = this.height;
			int finalWidth = targetWidth;
			int finalHeight = this.height;
			// The side that falls short is stretched, so the view fills the area and overflows on
			// one axis. For example, a 1920x1080 video in a 1080x1920 area has ratio 1.78 against
			// 0.56, so width becomes (int)(1920*1.78) = 3413 and height stays 1920.
			if (ratio > targetWidthF / targetHeightF) {
				finalWidth = (int) (targetHeightF * ratio);
			} else {
				finalHeight = (int) (targetWidthF / ratio);
			}
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(finalWidth, finalHeight);
			// The overflow is split evenly on both sides.
			layoutParams.gravity = Gravity.CENTER;
			videoView.setLayoutParams(layoutParams);
		}
		mp.getDuration();
		videoView.start();
	}
}
