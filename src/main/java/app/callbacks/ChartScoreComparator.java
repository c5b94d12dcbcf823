/*
 * Comparator that sorts chart editor objects by the start time EditorView computes for each one;
 * both mode values use the same comparison, so mode has no effect on the order.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.EditorView;

import java.util.Comparator;

// Orders chart objects by their start time (EditorView.getEventStartTime).
 public final class ChartScoreComparator implements Comparator<Object> {
        public final int mode;

        public final ChartEditorActivity activity;

        public ChartScoreComparator(ChartEditorActivity activity, int mode) {
            this.mode = mode;
            this.activity = activity;
        }

        @Override // java.util.Comparator
        public final int compare(Object x, Object y) {
            int mode = this.mode;
            ChartEditorActivity activity = this.activity;
            switch (mode) {
                case 0:
                    activity.getClass();
                    // Double.compare is negative when x starts earlier, so 1.5 against 2.0 puts x
                    // first; equal times return 0.
                    return Double.compare(EditorView.getEventStartTime(x), EditorView.getEventStartTime(y));
                default:
                    activity.getClass();
                    return Double.compare(EditorView.getEventStartTime(x), EditorView.getEventStartTime(y));
            }
        }
    }
