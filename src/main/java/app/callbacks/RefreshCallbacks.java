/*
 * Ties a swipe-to-refresh layout to the messages fragment. A pull can refresh only when whichever
 * list is shown, chat or interactions, is already scrolled to its top, and a refresh reloads the
 * fragment's data.
 */
package app.callbacks;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Delegates vertical scroll ownership directly to the currently selected list. */
public final class RefreshCallbacks
        implements SwipeRefreshLayout.OnChildScrollUpCallback, SwipeRefreshLayout.OnRefreshListener {
    public final MessagesFragment scrollTarget;

    public RefreshCallbacks(MessagesFragment sourceFragment) { scrollTarget = sourceFragment; }

    @Override public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        MessagesFragment messagesFragment = scrollTarget;
        View target = messagesFragment.chatSelected ? messagesFragment.chatRecycler : messagesFragment.interactRecycler;
        // A missing list counts as being at its top, so the pull gesture may start a refresh.
        return target != null && target.canScrollVertically(-1);
    }

    @Override public void onRefresh() { scrollTarget.loadData(true); }
}
