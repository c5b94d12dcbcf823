/*
 * Parses the editor's BPM or offset input into the chart editor whenever the text changes, with
 * mode 0 handling BPM and every other mode the offset. Input that fails to parse is ignored, so
 * the previous value stays.
 */
package app.callbacks;

import com.ralvetix.landelor.game.Chart;
import com.ralvetix.landelor.ui.ChartEditorActivity;

public final class ChartInputListener2 extends TextChangedWatcher {
        public final int mode;
        public final ChartEditorActivity activity;

        public ChartInputListener2(ChartEditorActivity activity, int mode) {
            this.mode = mode;
            this.activity = activity;
        }

        @Override
        public void onTextUpdated(String instrument) {
            ChartEditorActivity editor = this.activity;

            switch (this.mode) {
                case 0:
                    try {
                        double bpm = Double.parseDouble(instrument);
                        // Zero or negative BPM is dropped; a valid value goes to the editor, to
                        // the selected judge line when that index is below the line count, and to
                        // the preview redraw.
                        if (bpm > 0) {
                            editor.bpm = bpm;
                            Chart chart = editor.chart;
                            if (chart != null && editor.selectedLine < chart.judgeLineList.size()) {
                                editor.chart.judgeLineList.get(editor.selectedLine).bpm = bpm;
                            }
                            editor.editorView.setPreviewData(editor.waveData, editor.audioDuration, editor.bpm);
                        }
                    } catch (Exception ignored) {}
                    break;

                default:
                    try {
                        // The offset is typed in milliseconds and kept in seconds, so 250 becomes
                        // 0.25.
                        editor.offset = Double.parseDouble(instrument) / 1000.0;
                    } catch (Exception ignored) {}
                    break;
            }
        }
    }
