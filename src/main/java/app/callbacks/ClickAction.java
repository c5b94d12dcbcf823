package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.CalibrationActivity;
import com.ralvetix.landelor.ui.LegalActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.SegmentedControl;
import com.ralvetix.landelor.ui.SettingsActivity;

import java.util.List;

/**
 * Click listener for indexed items: calibration options, legal tabs,
 * feed grid cells and segmented-control segments.
 */
public final class ClickAction implements View.OnClickListener {

    public final Object target;       // activity or controller instance
    public final int position;        // view index or list position
    /**
     * Selects the branch in onClick: 0 calibration option, 1 legal tab, 2 feed grid cell, any
     * other value a segmented control. The target must be the matching type or the cast fails.
     */
    public final int kind;

    public ClickAction(Object target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                CalibrationActivity.onOptionClicked((CalibrationActivity) target, position, v);
                break;
            case 1:
                LegalActivity legal = (LegalActivity) target;
                legal.selectTab(position);
                break;
            case 2:
                FeedGridAdapter adapter = (FeedGridAdapter) target;
                MainActivity main = adapter.activity;
                List items = main.feedItems;
                // The position is checked against the list as it is now, not as it was when the
                // cell was bound. A null list ignores the click.
                if (items != null && position >= 0 && position < items.size()) {
                    main.gridMode = false;
                    main.pendingScrollIndex = position;
                    main.fadeOutFeedThen(new MainTask(main, position, 0));
                }
                break;
            default:
                SegmentedControl control = (SegmentedControl) target;
                control.setSelectedIndex(position);
                CallbackMarker listener = control.selectionListener;
                if (listener != null) {
                    SettingsCallbacks callback = (SettingsCallbacks) listener;
                    SettingsActivity settings = callback.settingsActivity;
                    // Only the first five positions map to stored ratios, which keeps the
                    // aspectRatios index in range. Nothing is saved when no listener is attached,
                    // and an attached listener must be a SettingsCallbacks.
                    if (position >= 0 && position < 5) {
                        settings.prefs.edit().putFloat("aspect_ratio", SettingsActivity.aspectRatios[position]).apply();
                    }
                }
                break;
        }
    }
}
