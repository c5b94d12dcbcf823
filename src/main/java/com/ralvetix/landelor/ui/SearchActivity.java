/*
 * Searches videos and accounts with a single RecyclerView that switches between a grid for videos
 * and a linear list for accounts. At start a background thread loads the feed. loadAllItems puts
 * the fetched feed in allItems and posts a UI task. Video search filters allItems in memory into
 * filteredItems, updates the hint and preloads covers near the visible range. Account search
 * passes the current query to BackgroundTask2 on a new thread. GridLoadMore is attached to the
 * list and is active only on the video tab.
 */
package com.ralvetix.landelor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.SearchTextWatcher;

import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.DeviceUtil;
import com.ralvetix.landelor.util.GridLoadMore;

import java.util.ArrayList;

import app.core.ViewIds;
import app.core.LayoutIds;

import app.callbacks.SearchTabClickListener;
import app.callbacks.SearchActivityTask;
import app.callbacks.SearchScrollListener;
import app.callbacks.SearchResultAdapter;
import app.callbacks.SearchResultAdapter2;
import app.callbacks.BackgroundTask2;
import app.callbacks.ChartActionCallback;
import app.callbacks.VideoItem;

import app.landelor.support.AppUtils;

/**
 * 搜索视频。
 */
public class SearchActivity extends AppCompatActivity {
    public static final int NO_FLAG = 0;

    public EditText searchInput;
    public GridLoadMore loadMore;
    public RecyclerView videosList;
    public SearchResultAdapter accountAdapter;
    public TextView videoTab, accountTab;
    public SearchResultAdapter2 videoAdapter;
    /**
     * loadAllItems replaces this list as a whole instead of changing it, which is why it is not
     * final.
     */
    public ArrayList<VideoItem> allItems = new ArrayList<>();
    /**
     * filter clears and refills this same list object in place.
     */
    public final ArrayList<VideoItem> filteredItems = new ArrayList<>();
    public ArrayList accountItems = new ArrayList<>();
    /**
     * Starts empty, so the first selectTab call filters with no text. Every item passes, but
     * allItems is still empty at that point, so the prompt hint appears.
     */
    public String query = "";
    public java.lang.String searchType = "video"; // "video" 或 "account"
    public TextView hintText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(0xFFFFFFFF);
        WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(
                getWindow(), getWindow().getDecorView());
        wic.setAppearanceLightStatusBars(true);
        wic.setAppearanceLightNavigationBars(true);

        setContentView(LayoutIds.activity_search);

        findViewById(ViewIds.btn_back).setOnClickListener(new SearchTabClickListener(this, 0));

        hintText = findViewById(ViewIds.tv_hint);
        searchInput = findViewById(ViewIds.et_search);
        searchInput.addTextChangedListener(new SearchTextWatcher(this, 3));

        videoTab = findViewById(ViewIds.tab_video);
        accountTab = findViewById(ViewIds.tab_account);
        SearchTabClickListener tabListener = new SearchTabClickListener(this, 1);
        videoTab.setOnClickListener(tabListener);
        accountTab.setOnClickListener(tabListener);

        videosList = findViewById(ViewIds.rv_videos);
        videoAdapter = new SearchResultAdapter2(this);
        accountAdapter = new SearchResultAdapter(this);
        // Built with 20 and the current grid column count. selectTab sets the span count again
        // each time the video tab is chosen.
        loadMore = new GridLoadMore(20, DeviceUtil.getGridColumns(this));
        loadMore.setOnChanged(new SearchActivityTask(this, 0));
        loadMore.attach(videosList, new ChartActionCallback(this, 5));
        videosList.addOnScrollListener(new SearchScrollListener(this));

        // Must run after videosList, both adapters and loadMore exist, because selectTab uses all
        // of them.
        selectTab("video");

        // Feed loading starts on a separate thread so onCreate does not block.
        new Thread(new SearchActivityTask(this, 1)).start();

        searchInput.requestFocus();
        // Focus and an always-visible soft input mode bring up the keyboard at once. The remaining
        // step is posted to the input so it runs after the view is attached.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        searchInput.post(new SearchActivityTask(this, 2));
    }

    /**
     * Runs off the UI thread. If fetchFeed throws, allItems becomes an empty list instead of
     * keeping older data. In both cases the follow-up task is then posted to the main thread.
     */
    public static void loadAllItems(SearchActivity activity) {
        try {
            activity.allItems = AppUtils.fetchFeed(activity);
        } catch (Exception e) {
            activity.allItems = new ArrayList<VideoItem>();
        }
        activity.runOnUiThread(new SearchActivityTask(activity, 3));
    }

    /**
     * Styles the chosen tab as dark and bold and the other as grey and normal, then reconfigures
     * the shared list. The current query is then run again for the new tab.
     */
    public final void selectTab(java.lang.String type) {
        searchType = type;
        videoTab.setTextColor(type.equals("video") ? 0xFF1A1F26 : 0xFF9AA3AD);
        videoTab.setTypeface(null, type.equals("video") ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        accountTab.setTextColor(type.equals("account") ? 0xFF1A1F26 : 0xFF9AA3AD);
        accountTab.setTypeface(null, type.equals("account") ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        videosList.setVisibility(View.VISIBLE);
        if (type.equals("video")) {
            // Columns are read again on every switch. A fresh GridLayoutManager is created, so
            // loadMore's span settings must be reapplied to it.
            int cols = DeviceUtil.getGridColumns(this);
            loadMore.setSpanCount(cols);
            videosList.setLayoutManager(new GridLayoutManager(this, cols));
            loadMore.applySpan((GridLayoutManager) videosList.getLayoutManager());
            loadMore.setActive(true);
            videosList.setAdapter(videoAdapter);
        } else {
            // Load-more is switched off before the linear account list takes over.
            loadMore.setActive(false);
            videosList.setLayoutManager(new LinearLayoutManager(this));
            videosList.setAdapter(accountAdapter);
        }
        runSearch();
    }

    public final void runSearch() {
        if (searchType.equals("account")) {
            // The query is copied before the thread starts, so the thread works with the text as
            // it was when the call was made.
            final java.lang.String searchQuery = query;
            new Thread(new BackgroundTask2(2, this, searchQuery)).start();
        } else {
            filter(query);
        }
    }

    /**
     * Matches the trimmed, lower-cased query as a substring of desc, author, nickname or songName,
     * and null fields never match. For example, " Rain " becomes "rain" and matches a songName of
     * "Rainy Day".
     */
    public final void filter(String q) {
        filteredItems.clear();
        String trimmed = q.trim().toLowerCase();
        for (VideoItem item : allItems) {
            // Empty query => show all videos
            boolean matches = trimmed.isEmpty()
                    || (item.desc != null && item.desc.toLowerCase().contains(trimmed))
                    || (item.author != null && item.author.toLowerCase().contains(trimmed))
                    || (item.nickname != null && item.nickname.toLowerCase().contains(trimmed))
                    || (item.songName != null && item.songName.toLowerCase().contains(trimmed));
            if (matches) filteredItems.add(item);
        }
        // loadMore receives the new result count before the hint and preload steps run.
        loadMore.onRefreshed(filteredItems.size());
        if (filteredItems.isEmpty()) {
            hintText.setVisibility(View.VISIBLE);
            // With no query the prompt text is shown. When the query found nothing, the "no
            // related videos" text is shown.
            hintText.setText(trimmed.isEmpty() ? "搜索 Landelor 里的视频" : "未找到相关视频");
        } else {
            hintText.setVisibility(View.GONE);
        }
        preloadCovers(videosList, filteredItems);
    }

    /**
     * Works only when a GridLayoutManager reports a visible range. It takes the midpoint of that
     * range and preloads up to 6 items on each side, clamped to the list and skipping the
     * midpoint. For example, with 30 items and positions 4 to 11 visible, the centre is 7 and
     * items 1 to 13 except 7 are preloaded, which is 12 covers.
     */
    public static void preloadCovers(RecyclerView rv, java.util.ArrayList<VideoItem> list) {
        if (rv == null || list == null || list.isEmpty()) return;
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (!(lm instanceof GridLayoutManager)) return;
        GridLayoutManager glm = (GridLayoutManager) lm;
        int first = glm.findFirstVisibleItemPosition();
        int last = glm.findLastVisibleItemPosition();
        if (first < 0 || last < 0) return;
        int center = (first + last) / 2;
        int n = list.size();
        int from = Math.max(0, center - 6);
        int to = Math.min(n - 1, center + 6);
        for (int i = from; i <= to; i++) {
            if (i == center) continue;
            VideoItem it = list.get(i);
            CoverFetcher.preload(it.cover, it.url);
        }
    }

}
