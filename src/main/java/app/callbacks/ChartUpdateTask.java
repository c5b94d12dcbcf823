/*
 * Carries preview positions and a duration in seconds onto the editor view. The bpm value is read
 * from the activity when run executes, not when the task is created.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.ChartEditorActivity;

// 把加载好的数据和时长连同 bpm 交给谱面编辑视图。
public final class ChartUpdateTask implements Runnable {
        public final ChartEditorActivity activity;
        public final float[] positions;
        public final double durationSec;
        public ChartUpdateTask(ChartEditorActivity activity, float[] positions, double durationSec) {
            this.activity = activity; this.positions = positions; this.durationSec = durationSec;
        }
        @Override
        public final void run() { activity.editorView.setPreviewData(positions, durationSec, activity.bpm); }
    }
