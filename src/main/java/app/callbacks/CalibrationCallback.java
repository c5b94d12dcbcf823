/*
 * Keeps the CalibrationActivity it was built with and adds no listener methods of its own.
 */
package app.callbacks;

import app.listeners.CalibrationListener;
import com.ralvetix.landelor.ui.CalibrationActivity;

public final class CalibrationCallback implements CalibrationListener {
        public final CalibrationActivity activity;
        public CalibrationCallback(CalibrationActivity activity) { this.activity = activity; }

    }
