/*
 * Runnable that performs one follow-up step on a SearchActivity, chosen by kind. The steps are
 * refreshing the video list, reloading all items, showing the keyboard, filtering again with the
 * current query, or refreshing the account list together with its hint.
 */
package app.callbacks;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralvetix.landelor.ui.SearchActivity;

public final class SearchActivityTask implements Runnable {
    public final int kind;
    public final SearchActivity activity;

    public SearchActivityTask(SearchActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        SearchActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.videoAdapter.notifyDataSetChanged();
                return;
            // Kinds 1 and 4 both reload all items.
            case 1:
                SearchActivity.loadAllItems(activity);
                return;
            case 2: {
                // The service can be null, and then no keyboard is shown.
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(activity.searchInput, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            }
            case 3:
                // Runs filter again with the query field stored on the activity.
                activity.filter(activity.query);
                return;
            case 4:
                SearchActivity.loadAllItems(activity);
                return;
            default: {
                // After the account list refreshes, the hint shows the not-found message ("no
                // related accounts found") when accountItems is empty, and is hidden otherwise.
                activity.accountAdapter.notifyDataSetChanged();
                if (activity.accountItems.isEmpty()) {
                    activity.hintText.setVisibility(View.VISIBLE);
                    activity.hintText.setText("未找到相关账号");
                } else {
                    activity.hintText.setVisibility(View.GONE);
                }
            }
        }
    }
}
