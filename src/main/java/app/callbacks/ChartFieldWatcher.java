/*
 * Pushes each keystroke from one of the chart editor's text fields straight into the matching
 * ChartEditorActivity field, choosing the target by the field index fixed at construction. Only
 * onTextChanged does work, so the editor holds the latest text after every change without waiting
 * for focus loss.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import com.ralvetix.landelor.ui.ChartEditorActivity;

/**
 * Copies an edited field into the editor on every change. Field 0 is the name, 1 the level, 2 the
 * composer and 3 the charter, each trimmed. Any other value is the line interval.
 */
public final class ChartFieldWatcher implements TextWatcher {
        public final int field;
        public final ChartEditorActivity activity;

        public ChartFieldWatcher(ChartEditorActivity activity, int field) {
            this.field = field;
            this.activity = activity;
        }

        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            ChartEditorActivity editor = this.activity;
            // Text fields are stored trimmed, so a value typed as " Hard " is kept as "Hard".
            switch (this.field) {
                case 0:
                    editor.chartName = s.toString().trim();
                    return;
                case 1:
                    editor.difficulty = s.toString().trim();
                    return;
                case 2:
                    editor.composer = s.toString().trim();
                    return;
                case 3:
                    editor.charter = s.toString().trim();
                    return;
                // Text that fails to parse, including an empty field, leaves interval at 0.0, so
                // typing "1.5x" sets lineInterval to 0.0 until the text is valid again.
                default: {
                    String text = s.toString();
                    double interval = 0.0;
                    if (text != null) {
                        try {
                            interval = Double.parseDouble(text.trim());
                        } catch (Exception ignored) {}
                    }
                    editor.lineInterval = interval;
                    return;
                }
            }
        }

        public final void afterTextChanged(Editable s) {
        }
    }
