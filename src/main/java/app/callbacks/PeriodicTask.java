/*
 * Runs two self-repeating loops from MainActivity state. One polls messages; the other mirrors the
 * playing video onto the seek bar and time label, and saves playback progress. Each progress tick
 * reads the duration and clamps the position to 0..duration. While a seek is pending it shows
 * lastSeekTarget instead of the player's position. Every fifth tick it saves progress.
 */
package app.callbacks;

import android.os.SystemClock;
import android.view.View;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.util.MessageNotifier;

/**
 * t 0 polls messages every 20 s on feedHandler. Any other t refreshes the seek bar every 200 ms
 * on splashHandler. Each run reposts itself, so the loop ends only when it is removed from its
 * handler.
 */
public final class PeriodicTask implements Runnable {
   public final int t;
   public final MainActivity m_act;
   public PeriodicTask(MainActivity a, int t) {
      this.t = t; m_act = a;
   }
   @Override
   public void run() {
      if (t == 0) {
         MessageNotifier.poll(m_act);
         m_act.feedHandler.postDelayed(this, 20000);
         return;
      }
      VideoFeedHolder h = m_act.playingHolder;
      if (h != null && h.videoView != null) {
         try {
            int duration = h.videoView.getDuration();
            // getDuration can report zero or less before the video is ready, so the last known
            // videoDuration is used. If that is not positive either, the bar is reset to 0.
            if (duration <= 0) duration = m_act.videoDuration;
            int position = m_act.playingHolder.videoView.getCurrentPosition();
            if (duration > 0) {
               m_act.videoDuration = duration;
               if (m_act.seekBar.getMax() != duration) m_act.seekBar.setMax(duration);
               if (position < 0) position = 0; if (position > duration) position = duration;
               // lastSeekMillis is a deadline. Until uptime passes it, the bar keeps the requested
               // target, capped at duration, instead of the player's position. Progress is only
               // written while seekReady is false.
               boolean seeking = (SystemClock.uptimeMillis() < m_act.lastSeekMillis);
               if (!m_act.seekReady) {
                  if (seeking && m_act.lastSeekTarget >= 0) {
                     int target = Math.min(m_act.lastSeekTarget, duration);
                     m_act.seekBar.setProgress(target);
                  } else {
                     m_act.lastSeekTarget = -1;
                     m_act.seekBar.setProgress(position);
                  }
               }
               if (!m_act.seekReady && !seeking && m_act.playingHolder.videoView.isPlaying()) {
                  if (m_act.pauseOverlay.getVisibility() != View.VISIBLE) {
                     m_act.dimSeekBar();
                  }
               }
               if (m_act.timeLabel != null && m_act.timeLabel.getVisibility() == View.VISIBLE) {
                  m_act.updateTimeLabel(m_act.seekBar.getProgress(), duration);
               }
               // Saves every 5 ticks, about once a second at 200 ms per tick. The last argument is
               // true when the video is paused.
               m_act.progressTicks++;
               if (m_act.progressTicks % 5 == 0) {
                  VideoFeedHolder vh = m_act.playingHolder;
                  if (vh.loaded) AppUtils.saveVideoProgress(vh.path, position, !vh.videoView.isPlaying());
               }
            } else if (!m_act.seekReady && m_act.seekBar.getProgress() != 0) {
               m_act.seekBar.setProgress(0);
            }
         } catch (Exception e) { }
      } else if (m_act.seekBar != null && !m_act.seekReady && m_act.seekBar.getProgress() != 0) {
         m_act.seekBar.setProgress(0);
      }
      m_act.splashHandler.postDelayed(this, 200);
   }
}
