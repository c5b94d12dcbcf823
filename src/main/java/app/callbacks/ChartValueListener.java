/*
 * Receives a typed number for one MoveEvent and writes it into that event, bounded by
 * EditorView.clamp with the min and max given at construction, then redraws the editor view. The
 * mode fixed at construction decides which fields change: 0 sets start and end together, 1 sets
 * only end, 2 sets start2 and end2 together, and any other mode sets only end2. Input that
 * Double.parseDouble rejects, including null, is dropped silently: the event stays untouched and
 * no redraw happens.
 */
package app.callbacks;

import com.ralvetix.landelor.game.MoveEvent;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.EditorView;

        public final class ChartValueListener implements ResultCallback {
            /**
             * Lower and upper bounds passed to EditorView.clamp in every mode.
             */
            public final double minValue;
            public final double maxValue;
            public final ChartEditorActivity editor;
            public final com.ralvetix.landelor.game.MoveEvent event;
            /**
             * Selects the target fields in onResult; every value other than 0, 1 and 2 falls to
             * the end2 branch.
             */
            public final int mode;

            public ChartValueListener(ChartEditorActivity editor, com.ralvetix.landelor.game.MoveEvent event, double minV, double maxV, int mode) {
                this.mode = mode;
                this.editor = editor;
                this.event = event;
                this.minValue = minV;
                this.maxValue = maxV;
            }

            @Override
            public final void onResult(String value) {
                switch (this.mode) {
                    case 0: {
                        double minV = this.minValue;
                        double maxV = this.maxValue;
                        ChartEditorActivity activity = this.editor;
                        com.ralvetix.landelor.game.MoveEvent event = this.event;
                        try {
                            double v = Double.parseDouble(value);
                            v = EditorView.clamp(v, minV, maxV);
                            // Start and end receive the same bounded value, so they are equal
                            // after this edit.
                            event.start = v;
                            event.end = v;
                            activity.editorView.invalidate();
                        } catch (Exception ignored) {}
                        break;
                    }
                    case 1: {
                        double minV = this.minValue;
                        double maxV = this.maxValue;
                        ChartEditorActivity activity = this.editor;
                        com.ralvetix.landelor.game.MoveEvent event = this.event;
                        try {
                            double v = Double.parseDouble(value);
                            event.end = EditorView.clamp(v, minV, maxV);
                            activity.editorView.invalidate();
                        } catch (Exception ignored) {}
                        break;
                    }
                    case 2: {
                        double minV = this.minValue;
                        double maxV = this.maxValue;
                        ChartEditorActivity activity = this.editor;
                        com.ralvetix.landelor.game.MoveEvent event = this.event;
                        try {
                            double v = Double.parseDouble(value);
                            v = EditorView.clamp(v, minV, maxV);
                            event.start2 = v;
                            event.end2 = v;
                            activity.editorView.invalidate();
                        } catch (Exception ignored) {}
                        break;
                    }
                    default: {
                        double minV = this.minValue;
                        double maxV = this.maxValue;
                        ChartEditorActivity activity = this.editor;
                        com.ralvetix.landelor.game.MoveEvent event = this.event;
                        try {
                            double v = Double.parseDouble(value);
                            event.end2 = EditorView.clamp(v, minV, maxV);
                            activity.editorView.invalidate();
                        } catch (Exception ignored) {}
                        break;
                    }
                }
            }
        }
