/*
 * target must be the activity that kind names, because each branch casts it straight to that
 * class. Any kind other than 1 or 2 takes the search branch.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.ProfileEditActivity;
import com.ralvetix.landelor.ui.SearchActivity;

import java.util.Locale;

/**
 * Text watcher of three screens: kind 1 refilters LocalChartActivity's charts, kind 2 updates
 * ProfileEditActivity's bio counter ("20/65"), kind 3 reruns SearchActivity's search.
 */
public final class SearchTextWatcher extends TextChangedWatcher {
    public final Object target;
    public final int kind;

    public SearchTextWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onTextUpdated(String text) {
        switch (kind) {
            case 1: {
                LocalChartActivity activity = (LocalChartActivity) target;
                // matchesSearch compares against lower-cased values.
                activity.searchQuery = text.trim().toLowerCase(Locale.ROOT);
                activity.applySearchFilter();
                return;
            }
            case 2: {
                ProfileEditActivity activity = (ProfileEditActivity) target;
                // Counts the raw text with spaces kept: 20 characters shows "20/65".
                activity.bioCountText.setText(text.length() + "/65");
                return;
            }
            default: {
                SearchActivity activity = (SearchActivity) target;
                // Kept as typed, untrimmed and in its original case, unlike kind 1.
                activity.query = text;
                activity.runSearch();
            }
        }
    }
}
