/*
 * Builds and drives the stored user's profile page: header text and images, a works/likes grid
 * with load-more, and the avatar and background upload flow. onCreateView looks up the views and
 * wires the listeners. Cached values from SharedPreferences and AppUtils are shown at once while
 * UserRequestTask threads fetch the profile (mode 0) and the current tab's list (mode 1 or 2).
 * tabIndex is the switch shared by loadTab and updateTabStyles. The listener and task objects all
 * receive this fragment and work through its public fields, so the view fields are usable only
 * after onCreateView has run.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.CircleImageView;
import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.DeviceUtil;
import com.ralvetix.landelor.util.Downloads;
import com.ralvetix.landelor.util.GridLoadMore;

import bridge.ActivityRef;
import app.core.LayoutIds;
import app.core.ViewIds;
import app.landelor.support.AppUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// 个人主页：作品/喜欢 Tab、加载更多、头像/背景上传、关注者入口
public class ProfileFragment extends Fragment {
    public static final int DEFAULT_MODE = 0;
    public TextView worksTab;
    public ImageView backgroundImage;
    public TextView genderText;
    public TextView bindEmailText;
    public TextView followersText;
    public RecyclerView worksList;
    public List items = new ArrayList();
    public CircleImageView avatarImage;
    public GridFeedAdapter worksAdapter;
    public TextView likesText;
    public GridLoadMore loadMore;
    /**
     * 0 selects the works tab. Any other value is treated as likes by both updateTabStyles and
     * loadTab.
     */
    public int tabIndex = 0;
    public TextView bioText;
    public TextView emptyText;
    public ActivityRef sharedHolder;
    public TextView nameText;
    public TextView subText;
    public TextView likesTab;

    /**
     * Warms the cover cache for up to six positions on either side of the middle visible position,
     * skipping the middle itself. Example: with visible positions 10..17 the middle is 13, and
     * positions 7..19 except 13 are preloaded, which is twelve items. With only 15 items the end
     * is clamped to 14.
     */
    public static void preloadVisibleCovers(RecyclerView rv, List items) {
        if (rv == null || items == null || items.isEmpty()) {
            return;
        }
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (!(lm instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager glm = (GridLayoutManager) lm;
        int nFirst = glm.findFirstVisibleItemPosition();
        int nLast = glm.findLastVisibleItemPosition();
        // Both values are negative (RecyclerView.NO_POSITION) while nothing is laid out, so
        // nothing is preloaded then.
        if (nFirst < 0 || nLast < 0) {
            return;
        }
        int middle = (nFirst + nLast) / 2;
        int size = items.size();
        int bakeStart = Math.max(0, middle - 6);
        int bakeEnd = Math.min(size - 1, middle + 6);
        for (int i = bakeStart; i <= bakeEnd; i++) {
            if (i == middle) {
                continue;
            }
            // Every element in the range must be a VideoItem; any other type throws
            // ClassCastException here.
            VideoItem item = (VideoItem) items.get(i);
            CoverFetcher.preload(item.cover, item.url);
        }
    }

    /**
     * A null or empty path gives an empty string. Anything starting with "http", so https as well,
     * is returned as it is. Otherwise the base URL is combined with the path, and a "/" separator
     * is passed only when the path lacks a leading one: "img/a.png" gets "/", while "/img/a.png"
     * gets "".
     */
    public static String resolveUrl(String baseUrl, String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        if (path.startsWith("http")) {
            return path;
        }
        return androidx.activity.result.a_2.appendAll(androidx.activity.result.a_2.newBuilder(baseUrl), path.startsWith("/") ? "" : "/", path);
    }

    /**
     * Writes one multipart/form-data part named token: a line with "--" plus the boundary, the
     * Content-Disposition header, a blank line, then the value and CRLF. A null token is sent as
     * an empty value. writeBytes emits only the low eight bits of each char. No closing boundary
     * is written here, so the caller must finish the body.
     */
    public static void writeTokenPart(DataOutputStream dos, String string, String token) throws IOException {
        dos.writeBytes("--" + string + "\r\n");
        dos.writeBytes("Content-Disposition: form-data; name=\"token\"\r\n\r\n");
        dos.writeBytes(token != null ? token : "");
        dos.writeBytes("\r\n");
    }

    /**
     * A null or empty URL does nothing and leaves the current picture. Otherwise the view is
     * tagged with the URL before the asynchronous download is queued. width goes to BitmapLoader2;
     * loadProfile passes 200 for the avatar and 600 for the background.
     */
    public final void loadImage(int width, ImageView buffer, String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) return;
        buffer.setTag(imageUrl);
        Downloads.image(new BitmapLoader2(this, imageUrl, width, buffer, 2));
    }

    /**
     * Shows the cached avatar and background first, then starts UserRequestTask mode 0 for this
     * user on a new thread. Called from onCreateView, onResume, refreshHeader and request 2003.
     */
    public final void loadProfile(String username) {
        String avatar = AppUtils.getAvatar(requireContext());
        String background = requireContext().getSharedPreferences("landelor_account", Context.MODE_PRIVATE).getString("background", "");
        if (!avatar.isEmpty()) loadImage(0xc8, avatarImage, avatar);
        if (!background.isEmpty()) loadImage(0x258, backgroundImage, background);
        new Thread(new UserRequestTask(this, username, 0)).start();
    }

    public final void loadTab() {
        String username = AppUtils.getUsername(requireContext());
        if (username.isEmpty()) return;
        // Tab 1 requests mode 1. Every other value, including the default 0, requests mode 2,
        // which is the same request onCreateView starts.
        if (tabIndex == 1) {
            new Thread(new UserRequestTask(this, username, 1)).start();
        } else {
            new Thread(new UserRequestTask(this, username, 2)).start();
        }
    }

    /** Next page of the works grid: reloads the current tab; its count then shows one page more. */
    public final void loadNextPage() {
        loadTab();
    }

    /** After e-mail binding: the bind hint and the profile header are read again. */
    public final void refreshHeader() {
        updateBindEmailVisibility();
        String username = AppUtils.getUsername(requireContext());
        if (!username.isEmpty()) loadProfile(username);
    }

    public final void updateBindEmailVisibility() {
        if (bindEmailText == null) return;
        String email = AppUtils.getEmail(requireContext());
        // The bind-email hint stays visible only while no e-mail is stored.
        bindEmailText.setVisibility(email.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void updateTabStyles() {
        if (worksTab == null || likesTab == null) return;
        // Colors are opaque ARGB: dark with bold for the selected tab, grey with normal weight for
        // the other.
        boolean isWork = tabIndex == 0;
        int primary = 0xff111111;
        int muted = 0xff9AA7B2;
        worksTab.setTextColor(isWork ? primary : muted);
        worksTab.setTypeface(null, isWork ? Typeface.BOLD : Typeface.NORMAL);
        likesTab.setTextColor(isWork ? muted : primary);
        likesTab.setTypeface(null, isWork ? Typeface.NORMAL : Typeface.BOLD);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2003 reloads the profile whatever the result code and without needing data.
        if (requestCode == 2003) {
            String username = AppUtils.getUsername(requireContext());
            if (!username.isEmpty()) {
                loadProfile(username);
            }
            return;
        }
        getActivity();
        // Both uploads below need RESULT_OK and a Uri; a cancelled picker stops here.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        if (requestCode == 2001) {
            Toast.makeText(requireContext(), "\u6b63\u5728\u4e0a\u4f20...", Toast.LENGTH_SHORT).show();
            // The avatar (2001) and background (2002) uploads differ only in endpoint path and
            // form field name. Each runs on its own thread after the toast.
            new Thread(new androidx.work.impl.c_2(this, "/api/users/me/avatar", "avatar", uri, 12)).start();
        } else if (requestCode == 2002) {
            Toast.makeText(requireContext(), "\u6b63\u5728\u4e0a\u4f20...", Toast.LENGTH_SHORT).show();
            new Thread(new androidx.work.impl.c_2(this, "/api/users/me/background", "background", uri, 12)).start();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater lf, ViewGroup vg, Bundle bundle) {
        View v = lf.inflate(LayoutIds.fragment_profile, vg, false);
        nameText = v.findViewById(ViewIds.tv_user);
        subText = v.findViewById(ViewIds.tv_sub);
        genderText = v.findViewById(ViewIds.tv_gender);
        bioText = v.findViewById(ViewIds.tv_bio);
        likesText = v.findViewById(ViewIds.tv_likes);
        followersText = v.findViewById(ViewIds.tv_followers);
        bindEmailText = v.findViewById(ViewIds.tv_bind_email);
        emptyText = v.findViewById(ViewIds.tv_empty);
        backgroundImage = v.findViewById(ViewIds.iv_background);
        avatarImage = v.findViewById(ViewIds.iv_avatar);
        ImageButton btnMenu = v.findViewById(ViewIds.btn_menu);
        // Runs after the lookups above because it reads bindEmailText.
        updateBindEmailVisibility();
        bindEmailText.setOnClickListener(new ProfileClickListener(this, 0));
        String username = AppUtils.getUsername(requireContext());
        String nickname = requireContext().getSharedPreferences("landelor_account", Context.MODE_PRIVATE).getString("nickname", "");
        // The stored nickname is shown; the username is used when the nickname is empty.
        nameText.setText(!nickname.isEmpty() ? nickname : username);
        subText.setText("\u67e5\u770b\u5e76\u7ba1\u7406\u4f60\u53d1\u5e03\u7684\u4f5c\u54c1");
        followersText.setOnClickListener(new ActionClickListener(7, this, username));
        avatarImage.setOnClickListener(new ProfileClickListener(this, 2));
        avatarImage.setOnLongClickListener(new MediaPickLongClickListener(this, 1));
        backgroundImage.setOnClickListener(new ProfileClickListener(this, 3));
        btnMenu.setOnClickListener(new ProfileClickListener(this, 4));
        ((ImageButton) v.findViewById(ViewIds.btn_edit_profile)).setOnClickListener(new ProfileClickListener(this, 5));
        worksList = v.findViewById(ViewIds.rv_mine);
        int columns = DeviceUtil.getGridColumns(getContext());
        worksList.setLayoutManager(new GridLayoutManager(getContext(), columns));
        // The same column count goes to the layout manager and to GridLoadMore. Its change
        // notifications reach the adapter through UiTask mode 7.
        loadMore = new GridLoadMore(20, columns);
        loadMore.setOnChanged(new UiTask(this, 7));
        loadMore.attach(worksList, new ChartActionCallback(this, 3));
        loadMore.applySpan((GridLayoutManager) worksList.getLayoutManager());
        worksList.addOnScrollListener(new FeedScrollListener(this));
        // The works list (mode 2) is requested before the tab views are looked up, which matches
        // the default tabIndex 0.
        new Thread(new UserRequestTask(this, username, 2)).start();
        loadProfile(username);
        worksTab = v.findViewById(ViewIds.tab_works);
        likesTab = v.findViewById(ViewIds.tab_likes);
        worksTab.setOnClickListener(new ProfileClickListener(this, 6));
        likesTab.setOnClickListener(new ProfileClickListener(this, 1));
        updateTabStyles();
        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        String username = AppUtils.getUsername(requireContext());
        updateBindEmailVisibility();
        if (username.isEmpty()) return;
        loadProfile(username);
        loadTab();
    }

}
