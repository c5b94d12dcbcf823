/*
 * Shows the profile page for the username passed in the intent, comparing it with the logged-in
 * username to choose between own-page and other-user mode. Other users get follow and message
 * buttons, and reviewers also get a ban button; each tap goes to a ProfileClickListener2 holding
 * this activity and an index. The feed grid uses a GridLoadMore given the same span count as its
 * GridLayoutManager. Two threads started at the end of onCreate do background work, and public
 * fields such as items, isFollowed and the views are the state shared with those callbacks.
 */
package com.ralvetix.landelor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.c_2;

import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.DeviceUtil;
import com.ralvetix.landelor.util.GridLoadMore;

import java.util.ArrayList;
import java.util.List;

import app.core.DrawableRes;
import app.core.LayoutIds;
import app.core.ViewIds;

import app.callbacks.ProfileClickListener2;
import app.callbacks.VideoItem;
import app.callbacks.ProfileTask;
import app.callbacks.ProfileCallbacks;
import app.callbacks.ProfileScrollListener;
import app.callbacks.ProfileFeedAdapter;

import app.landelor.support.AppUtils;

public class ProfileActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;
    public ImageView avatarImage, backgroundImage;
    public TextView nameText, bioText, likesText, followersText, followButton, emptyText;
    public TextView messageButton, banButton;
    public RecyclerView recyclerView;
    public GridLoadMore loadMore;
    public ProfileFeedAdapter adapter;

    public String username;
    public boolean isSelf = false;
    public boolean isFollowed = false;
    public List items = new ArrayList<>();
    public String pendingText = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 个人主页保持白色系统栏，黑色图标
        getWindow().setStatusBarColor(android.graphics.Color.WHITE);
        androidx.core.view.WindowInsetsControllerCompat wic = androidx.core.view.WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        wic.setAppearanceLightStatusBars(true);
        wic.setAppearanceLightNavigationBars(true);
        setContentView(LayoutIds.activity_profile);
        
        username = getIntent().getStringExtra("username");
        // A missing extra becomes the empty string, so the equals check below cannot throw.
        if (username == null) username = "";
        String me = AppUtils.getUsername(this);
        // isSelf decides both whether the ban button can appear and whether follow and message
        // buttons are shown.
        isSelf = username.equals(me);

        // 绑定控件
        backgroundImage = findViewById(ViewIds.iv_background);
        avatarImage = findViewById(ViewIds.iv_avatar);
        nameText = findViewById(ViewIds.tv_name);
        bioText = findViewById(ViewIds.tv_bio);
        likesText = findViewById(ViewIds.tv_likes);
        followersText = findViewById(ViewIds.tv_followers);
        emptyText = findViewById(ViewIds.tv_empty);
        followButton = findViewById(ViewIds.btn_follow);
        banButton = findViewById(ViewIds.btn_ban);
        messageButton = findViewById(ViewIds.btn_message);

        // 审核员查看他人主页时显示封禁按钮
        if (!isSelf && AppUtils.isReviewer(this)) {
            banButton.setVisibility(View.VISIBLE);
            banButton.setOnClickListener(new ProfileClickListener2(this, 0));
        }

        // 先展示用户名
        nameText.setText(username);

        View backButton = findViewById(ViewIds.btn_back);
        backButton.setOnClickListener(new ProfileClickListener2(this, 1));

        avatarImage.setOnClickListener(new ProfileClickListener2(this, 2));

        if (isSelf) {
            followButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(new ProfileClickListener2(this, 3));
            messageButton.setVisibility(View.VISIBLE);
            messageButton.setOnClickListener(new ProfileClickListener2(this, 4));
        }

        // 初始化 RecyclerView
        recyclerView = findViewById(ViewIds.rv_videos);
        // The same column count goes to the layout manager and to GridLoadMore, and applySpan is
        // then given that manager, so both work from one span count.
        int spanCount = DeviceUtil.getGridColumns(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        adapter = new ProfileFeedAdapter(this);
        recyclerView.setAdapter(adapter);

        // 分页加载交给 GridLoadMore
        loadMore = new GridLoadMore(20, spanCount);
        loadMore.setOnChanged(new ProfileTask(this, 0));
        loadMore.attach(recyclerView, new ProfileCallbacks(this, 0));
        loadMore.applySpan((GridLayoutManager) recyclerView.getLayoutManager());

        // 滚动时预加载可见区域附近的封面
        recyclerView.addOnScrollListener(new ProfileScrollListener(this));

        // 加载用户资料
        String token = AppUtils.getToken(this);
        new Thread(new c_2(this, username, token, new ProfileCallbacks(this, 1), 6)).start();

        new Thread(new ProfileTask(this, 1)).start();
    }

    /**
     * Null or empty gives an empty string, anything starting with "http" is returned as is, and
     * any other path is prefixed with the server URL, adding a slash when missing: "img/a.jpg"
     * becomes base + "/img/a.jpg".
     */
    public final String toAbsoluteUrl(String u) {
        if (u == null || u.isEmpty()) return "";
        if (u.startsWith("http")) return u;
        String base = AppUtils.getServerUrl(this);
        if (!u.startsWith("/")) u = "/" + u;
        return base + u;
    }

    /**
     * Reads only isFollowed, so callers must set that field before calling; followed shows a grey
     * label on bg_followed, otherwise white text on bg_follow_pink.
     */
    public final void updateFollowButton() {
        if (isFollowed) {
            followButton.setText("已关注");
            followButton.setBackgroundResource(DrawableRes.bg_followed);
            followButton.setTextColor(0xFF6B7280);
        } else {
            followButton.setText("关注");
            followButton.setBackgroundResource(DrawableRes.bg_follow_pink);
            followButton.setTextColor(0xFFFFFFFF);
        }
    }

    // 预加载可见区域中心前后各 6 项的封面
    public static void preloadVisibleCovers(RecyclerView rv, List all) {
        if (rv == null || all == null || all.isEmpty()) return;
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (!(lm instanceof GridLayoutManager)) return;
        GridLayoutManager glm = (GridLayoutManager) lm;
        // Both positions are -1 when nothing is laid out, which the check below turns into an
        // early return.
        int first = glm.findFirstVisibleItemPosition();
        int last = glm.findLastVisibleItemPosition();
        if (first < 0 || last < 0) return;
        // The pivot itself is skipped: with first 10 and last 21 the pivot is 15, the left loop
        // covers 9 to 14 and the right 16 to 21 when the list has at least 22 entries.
        int pivot = (first + last) / 2;
        int size = all.size();
        int leftStart = Math.max(0, pivot - 6);
        int leftEnd = pivot - 1;
        for (int i = leftStart; i <= leftEnd; i++) {
            // Entries must be VideoItem, or the cast throws.
            VideoItem it = (VideoItem) all.get(i);
            CoverFetcher.preload(it.cover, it.url);
        }
        int rightStart = pivot + 1;
        // The right end is clamped to the last index so the loop stays within the list.
        int rightEnd = Math.min(size - 1, pivot + 6);
        for (int i = rightStart; i <= rightEnd; i++) {
            VideoItem it = (VideoItem) all.get(i);
            CoverFetcher.preload(it.cover, it.url);
        }
    }
 
}
