/*
 * Runs a three-tab review workbench (charts, videos and proposals) in which every tab shares one
 * RecyclerView and one status TextView. ReviewTabClickListener handles the tab clicks with indices
 * 0 to 2 and the back button with index 3. selectTab restyles the headers, clears the list, shows
 * a loading text and starts a background thread for that tab. The three list fields are what
 * updateBadges counts. resolveUrl turns server-relative paths into absolute URLs.
 */
package com.ralvetix.landelor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.core.ViewIds;
import app.core.LayoutIds;

import app.callbacks.UiTask;
import app.callbacks.BackPressedCallback;
import app.callbacks.ReviewTabClickListener;

import app.landelor.support.AppUtils;

/**
 * 审核工作台：含小节/视频/提议三个标签。
 */
public class ReviewActivity extends AppCompatActivity {
    public static final int DEFAULT_TAB = 0;
    public static final int DEFAULT_FLAG = 0;

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public View tabChart, tabVideo, tabProposal;
    public TextView tabChartText, tabVideoText, tabProposalText;
    public View indicatorChart, indicatorVideo, indicatorProposal;
    public TextView pendingBadge, proposalBadge;
    public RecyclerView reviewList;
    public TextView emptyView;

    /**
     * 0 is charts, 1 is videos and 2 is proposals. selectTab sets it before any loading starts.
     */
    public int currentTab = 0;
    /**
     * updateBadges adds the sizes of this list and pendingVideos for one badge and uses proposals
     * alone for the other.
     */
    public final ArrayList pendingCharts = new ArrayList<>();
    public final ArrayList pendingVideos = new ArrayList<>();
    public final ArrayList proposals = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_review);

        // System back is routed to BackPressedCallback. It is registered as enabled and tied to
        // this activity's lifecycle, so it is removed when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this,
                new BackPressedCallback(this, true, 4));

        tabChart = findViewById(ViewIds.tab_chart);
        tabVideo = findViewById(ViewIds.tab_video);
        tabProposal = findViewById(ViewIds.tab_proposal);
        tabChartText = findViewById(ViewIds.tab_chart_text);
        tabVideoText = findViewById(ViewIds.tab_video_text);
        tabProposalText = findViewById(ViewIds.tab_proposal_text);
        indicatorChart = findViewById(ViewIds.indicator_chart);
        indicatorVideo = findViewById(ViewIds.indicator_video);
        indicatorProposal = findViewById(ViewIds.indicator_proposal);
        pendingBadge = findViewById(ViewIds.tv_pending_badge);
        proposalBadge = findViewById(ViewIds.tv_proposal_badge);
        reviewList = findViewById(ViewIds.rv_review);
        emptyView = findViewById(ViewIds.tv_empty);

        // A RecyclerView with no layout manager lays out nothing, so this must be set before any
        // adapter shows rows.
        reviewList.setLayoutManager(new LinearLayoutManager(this));

        tabChart.setOnClickListener(new ReviewTabClickListener(this, 0));
        tabVideo.setOnClickListener(new ReviewTabClickListener(this, 1));
        tabProposal.setOnClickListener(new ReviewTabClickListener(this, 2));

        findViewById(ViewIds.btn_back).setOnClickListener(new ReviewTabClickListener(this, 3));

        // The charts tab is loaded when the screen first opens.
        selectTab(0);
    }

    /**
     * Exactly one header is styled as selected, with white bold text and a VISIBLE indicator. The
     * others get grey normal text. Their indicators become INVISIBLE rather than GONE, so the
     * headers keep their layout and do not shift.
     */
    public final void selectTab(int index) {
        currentTab = index;
        tabChartText.setTextColor(index == 0 ? 0xFFFFFFFF : 0xFF7A7A7E);
        tabVideoText.setTextColor(index == 1 ? 0xFFFFFFFF : 0xFF7A7A7E);
        tabProposalText.setTextColor(index == 2 ? 0xFFFFFFFF : 0xFF7A7A7E);
        tabChartText.setTypeface(null, index == 0
                ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        tabVideoText.setTypeface(null, index == 1
                ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        tabProposalText.setTypeface(null, index == 2
                ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        indicatorChart.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        indicatorVideo.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
        indicatorProposal.setVisibility(index == 2 ? View.VISIBLE : View.INVISIBLE);

        // Detaching the adapter removes the previous tab's rows while the new data loads.
        reviewList.setAdapter(null);
        emptyView.setVisibility(View.GONE);
        emptyView.setText("加载中…");
        // The chart and video tabs share one loader runnable that receives the tab index. The
        // return stops the proposal loader from also starting.
        if (index == 0 || index == 1) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("加载中…");
            new Thread(new androidx.core.content.res.a_2(this, index, 5)).start();
            return;
        }

        // 提议 tab
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("加载中…");
        // Proposals are loaded by a UiTask with code 8 on its own thread, so the UI thread is not
        // blocked.
        new Thread(new UiTask(this, 8)).start();
    }

    /**
     * Null or empty input gives "". Anything starting with "http" is returned unchanged, which
     * includes https. Any other path is appended to the server URL, with a slash inserted only
     * when the path has none, so "img/a.png" and "/img/a.png" both become server URL +
     * "/img/a.png".
     */
    public final String resolveUrl(String path) {
        if (path == null || path.isEmpty()) return "";
        if (path.startsWith("http")) return path;
        return AppUtils.getServerUrl(this) + (path.startsWith("/") ? "" : "/") + path;
    }

    public final void updateBadges() {
        // For example, 2 pending charts and 3 pending videos show "5". A count of zero hides the
        // badge with GONE.
        int pendingCount = pendingCharts.size() + pendingVideos.size();
        pendingBadge.setText(String.valueOf(pendingCount));
        pendingBadge.setVisibility(pendingCount > 0 ? View.VISIBLE : View.GONE);

        int proposalCount = proposals.size();
        proposalBadge.setText(String.valueOf(proposalCount));
        proposalBadge.setVisibility(proposalCount > 0 ? View.VISIBLE : View.GONE);
    }
}
