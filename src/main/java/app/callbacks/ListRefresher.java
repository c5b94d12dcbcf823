/*
 * Installs a freshly loaded item list into a ProfileFragment: it stores the list, reports its size
 * to loadMore, swaps in a new GridFeedAdapter, updates the empty-state text and preloads visible
 * covers. Mode 0 uses the liked-videos empty text and any other mode uses the works text. Both
 * branches are otherwise identical.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ListRefresher implements Runnable {
    public final int mode;
    public final ProfileFragment screen;
    /**
     * The same list object becomes screen.items and is handed to the new adapter.
     */
    public final List items;

    public ListRefresher(ProfileFragment screen, ArrayList items, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.items = items;
    }

    @Override
    public final void run() {
        List items;
        switch (this.mode) {
            case 0: {
                ProfileFragment screen = this.screen;
                items = this.items;
                // When worksList is null the whole refresh is skipped, including storing the
                // items, so screen.items keeps its old value.
                if (screen.worksList != null) {
                    screen.items = items;
                    // loadMore learns the new count, e.g. onRefreshed(20) for a 20-item page.
                    screen.loadMore.onRefreshed(items.size());
                    screen.worksAdapter = new GridFeedAdapter(screen, items);
                    screen.worksList.setAdapter(screen.worksAdapter);
                    TextView emptyText = screen.emptyText;
                    if (emptyText != null) {
                        emptyText.setText("还没有喜欢的视频");
                        // The empty text shows only for an empty list.
                        screen.emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    // Takes the list view and the new items, after the adapter holding those items
                    // is set.
                    ProfileFragment.preloadVisibleCovers(screen.worksList, items);
                }
                break;
            }
            default: {
                ProfileFragment screen = this.screen;
                items = this.items;
                if (screen.worksList != null) {
                    screen.items = items;
                    screen.loadMore.onRefreshed(items.size());
                    screen.worksAdapter = new GridFeedAdapter(screen, items);
                    screen.worksList.setAdapter(screen.worksAdapter);
                    TextView emptyText = screen.emptyText;
                    if (emptyText != null) {
                        emptyText.setText("暂无作品，去发布一个吧");
                        screen.emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    ProfileFragment.preloadVisibleCovers(screen.worksList, items);
                }
            }
        }
    }
}
