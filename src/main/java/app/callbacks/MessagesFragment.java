/*
 * Messages screen with two tabs, chats and interactions, each backed by its own RecyclerView and
 * item list. onCreateView wires up the views and calls loadData, which sends a user-info request
 * and a user-stats request whose MessageListCallback instances handle the replies. While the
 * fragment is resumed, MessageNotifier is suppressed and a FeedRunnable is posted on a main-thread
 * handler with a five-second delay. The polling flag, plus removeCallbacks in onPause and
 * onDestroyView, controls when that post is queued and when it is withdrawn.
 */
package app.callbacks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landelor.support.AppUtils;
import app.core.LayoutIds;
import app.core.ViewIds;
import tasks.FeedRunnable;

import com.ralvetix.landelor.util.MessageNotifier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MessagesFragment extends Fragment {
    public static final int TAB_CHAT = 0;
    /**
     * Tracks which tab is shown; setTabSelected keeps it in step with the visibility of the two
     * recyclers.
     */
    public boolean chatSelected = true;
    public RecyclerView chatRecycler;
    public RecyclerView interactRecycler;
    public TextView emptyView;
    public TextView chatTab;
    public TextView interactTab;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String selectedId = "";
    public String pendingId = "";
    public SwipeRefreshLayout refreshLayout;
    public boolean polling = false;
    /**
     * Created once per fragment, so the same instance is both posted and removed on the handler.
     */
    public final FeedRunnable pollRunnable = new FeedRunnable(this, 5);
    /**
     * Raw lists passed by reference to the adapters built in onCreateView. Code that changes them
     * must notify the adapter itself, as removeMessage does.
     */
    public final ArrayList chatItems = new ArrayList();
    public final ArrayList interactItems = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_messages, container, false);
        chatRecycler = (RecyclerView) view.findViewById(ViewIds.rv_chat);
        interactRecycler = (RecyclerView) view.findViewById(ViewIds.rv_interact);
        emptyView = (TextView) view.findViewById(ViewIds.tv_empty_msg);
        chatTab = (TextView) view.findViewById(ViewIds.tab_chat);
        interactTab = (TextView) view.findViewById(ViewIds.tab_interact);
        chatRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        interactRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        chatRecycler.setAdapter(new ConversationAdapter(chatItems, new RefreshCallbacks(this)));
        interactRecycler.setAdapter(new MessageInteractionAdapter(interactItems));
        chatTab.setOnClickListener(new ToggleClickListener(this, 0));
        interactTab.setOnClickListener(new ToggleClickListener(this, 1));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(ViewIds.swipe_msg);
        refreshLayout.setColorSchemeColors(-15327190);
        // Each RefreshCallbacks is a separate instance bound to this fragment. Instances serve as
        // the chat adapter's callback, the scroll-up check and the refresh listener.
        refreshLayout.setOnChildScrollUpCallback(new RefreshCallbacks(this));
        refreshLayout.setOnRefreshListener(new RefreshCallbacks(this));
        // isRefresh is false here, so loadData does not turn on the spinner for the first load.
        loadData(false);
        return view;
    }

    /**
     * Formats a timestamp given in seconds (hence the multiplication by 1000) against the current
     * local date. The same day gives hour and minute, such as 14:05. The previous day in the same
     * year gives a fixed word. Other days in this year give month/day, such as 3/7, and older
     * dates give year/month/day. Zero or a negative value gives an empty string.
     */
    public static String formatTime(long timestamp) {
        if (timestamp <= 0) return "";
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp * 1000);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(timestamp * 1000));
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1) {
            return "\u6628\u5929";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("M/d", Locale.CHINA).format(new Date(timestamp * 1000));
        }
        return new SimpleDateFormat("yyyy/M/d", Locale.CHINA).format(new Date(timestamp * 1000));
    }

    public final void loadData(boolean isRefresh) {
        // The spinner is forced on only for refreshes, and only once the layout exists. Both fetch
        // callbacks also receive isRefresh.
        if (isRefresh && refreshLayout != null) refreshLayout.setRefreshing(true);
        // Both requests are started here one after the other without waiting on each other. Modes
        // 0 and 1 tell the shared callback class which reply it is handling.
        AppUtils.fetchUserInfo(requireContext(), new MessageListCallback(this, isRefresh, 0));
        AppUtils.fetchUserStats(requireContext(), new MessageListCallback(this, isRefresh, 1));
    }

    public final void updateEmptyState() {
        // The empty view shows only when both lists are empty, so the visible tab can be empty
        // while the view stays hidden.
        boolean empty = chatItems.isEmpty() && interactItems.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public final void setTabSelected(boolean selectChat) {
        chatSelected = selectChat;
        chatRecycler.setVisibility(selectChat ? View.VISIBLE : View.GONE);
        interactRecycler.setVisibility(!selectChat ? View.VISIBLE : View.GONE);
        chatTab.setTextColor(selectChat ? -15327190 : -6643546);
        interactTab.setTextColor(!selectChat ? -15327190 : -6643546);
    }

    @Override
    public void onResume() {
    super.onResume();
    // Notifications are suppressed while this screen is in the foreground and turned back on in
    // onPause.
    MessageNotifier.setSuppressed(true);
    // The flag stops a repeated onResume from queuing a second delayed post while one is already
    // scheduled.
    if (!polling) {
        polling = true;
                    handler.postDelayed(pollRunnable, 5000L);
    }

    }

    @Override
    public void onPause() {
    super.onPause();
    MessageNotifier.setSuppressed(false);
    polling = false;
        // Clearing the flag and removing the pending post stops polling until the next onResume.
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onDestroyView() {
    super.onDestroyView();
    // Done again here so no queued poll remains after the view is destroyed.
    polling = false;
        handler.removeCallbacks(pollRunnable);
    }
}
