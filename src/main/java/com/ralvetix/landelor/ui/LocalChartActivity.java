/*
 * Shows the player's chart library in three tabs (local packs, online charts and pending reviews)
 * in one grid whose adapter reads the filtered lists held here. onCreate loads the local list
 * straight away and starts a background task, while the online and review lists load on a worker
 * thread the first time their tab is opened. Search text is matched against each list by
 * applySearchFilter, which rebuilds the filtered lists, refreshes the grid and updates the
 * empty-state text. Selection mode and its bar share selectedIds with toggleSelection and
 * exitSelectMode. startPlay turns stored relative paths and saved settings into the launch intent
 * for PlayActivity.
 */
package com.ralvetix.landelor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.SearchTextWatcher;

import com.ralvetix.landelor.util.BgmManager;
import com.ralvetix.landelor.util.DeviceUtil;
import com.ralvetix.landelor.util.InfoFileUtils;
import com.ralvetix.landelor.util.ReviewApi;
import com.ralvetix.landelor.util.ZipPackUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.core.DrawableRes;
import app.core.ViewIds;
import app.core.LayoutIds;

import app.callbacks.ActionRunnable;
import app.callbacks.DialogBuilder;
import app.callbacks.LocalChartClickListener;
import app.callbacks.LocalChartTask;
import app.callbacks.FeedItemViewHolder2;
import app.callbacks.TextRecord;

/**
 * 本地谱面库 Activity，包含本地、在线和待审核三个标签。
 */
public class LocalChartActivity extends Activity {

    /**
     * Tab indices are compared with currentTab and also index the parallel arrays in
     * updateTabStyles, so they must stay 0, 1 and 2 in display order.
     */
    private static final int TAB_LOCAL = 0;
    private static final int TAB_ONLINE = 1;
    private static final int TAB_REVIEW = 2;
    public static final int DEFAULT_TAB = TAB_LOCAL;

    public RecyclerView chartList;
    public TextView emptyText;
    public TextView tabLocal;
    public TextView tabOnline;
    public TextView tabReview;
    public TextView selectCountText;
    public TextView cancelSelectButton;
    public TextView deleteSelectButton;
    public View importButton;
    public View uploadButton;
    public View selectBar;
    public EditText searchInput;
    public LocalChartAdapter adapter;
    public List<ChartLibrary.ChartEntry> chartEntries = new ArrayList<>();
    /**
     * Both filtered lists are final and rebuilt in place by applySearchFilter, so the adapter can
     * keep a reference to the same list objects.
     */
    public final ArrayList<ChartLibrary.ChartEntry> filteredEntries = new ArrayList<>();
    public ArrayList<TextRecord> reviewItems = new ArrayList<>();
    public final ArrayList<TextRecord> filteredReviews = new ArrayList<>();
    public List<ReviewApi.Item> pendingReviews = new ArrayList<>();
    public Dialog popupDialog;
    public AlertDialog dialog;
    public File chartsRootDir;
    public int currentTab = TAB_LOCAL;
    /**
     * These flags mark that a tab's data has arrived; switchTab reads them to start each
     * background load only once, and updateEmptyView reads them to show a loading text instead of
     * an empty message.
     */
    public boolean onlineLoaded = false;
    public boolean reviewAllowed = false;
    public boolean reviewLoaded = false;
    public String searchQuery = "";
    public boolean selectMode = false;
    /**
     * Holds entry ids rather than entries. An id is a pack's folder name, so two entries with the
     * same folder name select together.
     */
    public final HashSet<String> selectedIds = new HashSet<>();
    public ProgressBar progressBar;
    public TextView statusText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(0xFFFFFFFF);
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(true);
        insetsController.setAppearanceLightNavigationBars(true);

        // The content view must be set before any findViewById below, and chartsRootDir must be
        // set before toRelativePath or startPlay resolve paths against it.
        setContentView(LayoutIds.activity_local_chart);
        chartsRootDir = ChartLibrary.getChartsRootDir(this, ChartLibrary.KIND_PLAY);

        findViewById(ViewIds.btn_back).setOnClickListener(new LocalChartClickListener(this, 0));
        importButton = findViewById(ViewIds.btn_import);
        importButton.setOnClickListener(new LocalChartClickListener(this, 1));

        tabLocal = findViewById(ViewIds.tab_local);
        tabOnline = findViewById(ViewIds.tab_online);
        tabReview = findViewById(ViewIds.tab_review);
        tabLocal.setOnClickListener(new LocalChartClickListener(this, 2));
        tabOnline.setOnClickListener(new LocalChartClickListener(this, 3));
        tabReview.setOnClickListener(new LocalChartClickListener(this, 4));

        searchInput = findViewById(ViewIds.et_search);
        searchInput.addTextChangedListener(new SearchTextWatcher(this, 1));

        uploadButton = findViewById(ViewIds.fab_upload_chart);
        uploadButton.setOnClickListener(new LocalChartClickListener(this, 5));

        chartList = findViewById(ViewIds.rv_charts);
        chartList.setLayoutManager(new GridLayoutManager(this, DeviceUtil.getGridColumns(this)));
        // The adapter is attached before applySearchFilter runs, because that call notifies the
        // adapter and would fail on a null one.
        adapter = new LocalChartAdapter(this);
        chartList.setAdapter(adapter);
        emptyText = findViewById(ViewIds.tv_empty);
        selectBar = findViewById(ViewIds.select_bar);
        selectCountText = findViewById(ViewIds.tv_sel_count);
        cancelSelectButton = findViewById(ViewIds.btn_cancel_sel);
        deleteSelectButton = findViewById(ViewIds.btn_del_sel);
        cancelSelectButton.setOnClickListener(new LocalChartClickListener(this, 6));
        deleteSelectButton.setOnClickListener(new LocalChartClickListener(this, 7));

        // The local list is read on the main thread so the grid has content at once; further
        // loading is left to the background task started below.
        chartEntries = ChartLibrary.loadList(this, ChartLibrary.KIND_PLAY);
        applySearchFilter();
        updateTabStyles();
        new Thread(new LocalChartTask(this, 0)).start();
    }

    /**
     * Guards come first: the review tab is refused until reviewAllowed is set, and re-selecting
     * the current tab does nothing. Otherwise any selection is cleared so it can't carry over into
     * another tab.
     */
    public final void switchTab(int tab) {
        if (tab == TAB_REVIEW && !reviewAllowed) return;
        if (currentTab == tab) return;
        if (selectMode) exitSelectMode();
        currentTab = tab;
        updateTabStyles();
        importButton.setVisibility(tab == TAB_LOCAL ? View.VISIBLE : View.GONE);
        uploadButton.setVisibility(tab == TAB_ONLINE ? View.VISIBLE : View.GONE);
        searchInput.setVisibility((tab == TAB_LOCAL || tab == TAB_ONLINE) ? View.VISIBLE : View.GONE);
        // The first visit to the online or review tab starts its load on a worker thread. Later
        // visits, and the local tab, only redraw the grid with data already held.
        if (tab == TAB_ONLINE && !onlineLoaded) {
            new Thread(new LocalChartTask(this, 1)).start();
        } else if (tab == TAB_REVIEW && !reviewLoaded) {
            new Thread(new LocalChartTask(this, 2)).start();
        } else {
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    /**
     * Walks the tab ids and their views together by index. The active tab gets the chip background
     * with white text and the others the white background with dark text.
     */
    public final void updateTabStyles() {
        int[] tabs = {TAB_LOCAL, TAB_ONLINE, TAB_REVIEW};
        TextView[] views = {tabLocal, tabOnline, tabReview};
        for (int i = 0; i < tabs.length; i++) {
            boolean active = currentTab == tabs[i];
            views[i].setBackgroundResource(active ? DrawableRes.bg_chip : DrawableRes.bg_edit_white);
            views[i].setTextColor(active ? 0xFFFFFFFF : 0xFF3A4049);
        }
    }

    // The chart library is the game's menu: its music plays while the library shows.
    @Override
    public final void onResume() {
        super.onResume();
        BgmManager.loadPreference(this);
        BgmManager.start(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        BgmManager.pause();
    }

    // 由谱面包中的信息文件和谱面文件生成本地库条目
    public final ChartLibrary.ChartEntry buildEntry(ZipPackUtils.DetectedPack pack) {
        InfoFileUtils.Info info = pack.infoFile != null ? InfoFileUtils.readInfoFile(pack.infoFile) : null;
        InfoFileUtils.Info chartInfo = pack.chartFile != null ? InfoFileUtils.readInfoFromChartFile(pack.chartFile) : null;
        String name = info != null && !info.name.isEmpty() ? info.name
                : chartInfo != null && !chartInfo.name.isEmpty() ? chartInfo.name : "未命名谱面";
        // The difficulty label is built from the info file first and is rebuilt from the chart
        // file's info only if that gives an empty string; if both are empty it is stored as
        // "Lv.?".
        String level = InfoFileUtils.buildDifficultyLabel(info, pack.chartFile);
        if (level.isEmpty() && chartInfo != null) {
            level = InfoFileUtils.buildDifficultyLabel(chartInfo, pack.chartFile);
        }
        ChartLibrary.ChartEntry entry = new ChartLibrary.ChartEntry();
        entry.id = pack.rootDir.getName();
        entry.packDir = toRelativePath(pack.rootDir);
        entry.name = name;
        entry.level = level.isEmpty() ? "Lv.?" : level;
        entry.composer = info != null && !info.composer.isEmpty() ? info.composer
                : chartInfo != null && !chartInfo.composer.isEmpty() ? chartInfo.composer : "";
        entry.charter = info != null && !info.charter.isEmpty() ? info.charter
                : chartInfo != null && !chartInfo.charter.isEmpty() ? chartInfo.charter : "";
        // Paths are stored relative to chartsRootDir, and a missing file is stored as an empty
        // string, which startPlay treats as absent.
        entry.chartFile = pack.chartFile != null ? toRelativePath(pack.chartFile) : "";
        entry.musicFile = pack.musicFile != null ? toRelativePath(pack.musicFile) : "";
        entry.illustrationFile = pack.bgFile != null ? toRelativePath(pack.bgFile) : "";
        entry.importTime = System.currentTimeMillis();
        return entry;
    }

    /**
     * For the local and online tabs the text says "no match" only when a search is active and gave
     * nothing. The online tab stays hidden while still loading. The review tab checks
     * pendingReviews itself, since it takes no search.
     */
    public final void updateEmptyView() {
        if (currentTab == TAB_LOCAL) {
            if (!searchQuery.isEmpty() && filteredEntries.isEmpty()) {
                emptyText.setText("未找到匹配的谱面");
            } else {
                emptyText.setText("还没有本地谱面\n点击右上角「＋导入」添加谱面包");
            }
            emptyText.setVisibility(filteredEntries.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (currentTab == TAB_ONLINE) {
            if (!searchQuery.isEmpty() && onlineLoaded && filteredReviews.isEmpty()) {
                emptyText.setText("未找到匹配的谱面");
            } else {
                emptyText.setText(onlineLoaded ? "暂无在线谱面" : "加载中…");
            }
            emptyText.setVisibility(onlineLoaded && filteredReviews.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            emptyText.setText(reviewLoaded ? "暂无待审核内容" : "加载中…");
            emptyText.setVisibility(reviewLoaded && pendingReviews.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both local and online lists are filtered on every call, whatever the active tab, so
     * switching tabs needs no new filter pass. Online records are matched on their subtitle, url
     * and avatar fields.
     */
    public final void applySearchFilter() {
        filteredEntries.clear();
        for (ChartLibrary.ChartEntry entry : chartEntries) {
            if (matchesSearch(entry.name, entry.composer, entry.charter)) filteredEntries.add(entry);
        }
        filteredReviews.clear();
        for (TextRecord item : reviewItems) {
            if (matchesSearch(item.subtitle, item.url, item.avatar)) filteredReviews.add(item);
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    public final boolean matchesSearch(String name, String composer, String charter) {
        // An empty query matches everything, so clearing the search restores the full lists.
        if (searchQuery.isEmpty()) return true;
        return containsIgnoreCase(name, searchQuery)
                || containsIgnoreCase(composer, searchQuery)
                || containsIgnoreCase(charter, searchQuery);
    }

    /**
     * Lowercases only the value, using Locale.ROOT so the result doesn't depend on the device
     * language; a null value never matches.
     */
    public static boolean containsIgnoreCase(String value, String query) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * Both action controls on the row are disabled before the worker thread starts, so the same
     * review can't be sent twice while the request runs.
     */
    public static void submitReview(LocalChartActivity activity, ReviewApi.Item item, boolean approve, FeedItemViewHolder2 holder) {
        holder.labelView.setEnabled(false);
        holder.gradeView.setEnabled(false);
        new Thread(new ActionRunnable(activity, item, approve, holder, 1)).start();
    }

    /**
     * Flips the item's membership. Removing the last selected id leaves selection mode entirely,
     * rather than showing a bar with a count of 0.
     */
    public static void toggleSelection(LocalChartActivity activity, ChartLibrary.ChartEntry item) {
        HashSet<String> selectedIds = activity.selectedIds;
        if (selectedIds.contains(item.id)) selectedIds.remove(item.id);
        else selectedIds.add(item.id);
        if (selectedIds.isEmpty()) activity.exitSelectMode();
        else {
            activity.adapter.notifyDataSetChanged();
            activity.updateSelectionCount();
        }
    }

    public final void exitSelectMode() {
        selectMode = false;
        selectedIds.clear();
        adapter.notifyDataSetChanged();
        selectBar.setVisibility(View.GONE);
    }

    public final void updateSelectionCount() {
        selectCountText.setText("已选 " + selectedIds.size() + " 项");
    }

    /**
     * Matches by trimmed name, ignoring case, against the local list: a record titled " Song A "
     * counts as downloaded if an entry is named "song a". A null or blank title never matches.
     */
    public final boolean isDownloaded(TextRecord item) {
        if (item == null || item.subtitle == null) return false;
        String target = item.subtitle.trim();
        if (target.isEmpty()) return false;
        for (ChartLibrary.ChartEntry entry : chartEntries) {
            if (entry.name != null && entry.name.trim().equalsIgnoreCase(target)) return true;
        }
        return false;
    }

    /**
     * Uses the same name matching as isDownloaded. If no entry matches, it only shows a toast and
     * starts nothing.
     */
    public final void openIfDownloaded(TextRecord item) {
        String target = item.subtitle.trim();
        for (ChartLibrary.ChartEntry entry : chartEntries) {
            if (entry.name != null && entry.name.trim().equalsIgnoreCase(target)) { startPlay(entry); return; }
        }
        Toast.makeText(this, "已下载", Toast.LENGTH_SHORT).show();
    }

    /**
     * Children are removed before their parent because a directory can only be deleted once it is
     * empty. listFiles gives null for a plain file, so the recursion stops there.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursively(child);
        file.delete();
    }

    // 返回相对谱面根目录的路径，不在根目录下时只返回文件名
    public final String toRelativePath(File file) {
        String rootPath = chartsRootDir.getAbsolutePath();
        String path = file.getAbsolutePath();
        if (path.startsWith(rootPath)) {
            return path.substring(rootPath.length() + 1);
        }
        return file.getName();
    }

    /**
     * Checks isShowing so that a call when no dialog is showing does nothing.
     */
    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Posts the refresh task to the main thread, so worker threads can call this after changing
     * the lists.
     */
    public final void postRefresh() {
        runOnUiThread(new LocalChartTask(this, 7));
    }

    /**
     * Both music and chart paths are required; a background image is optional and its extra is
     * left out when none is stored.
     */
    public final void startPlay(ChartLibrary.ChartEntry item) {
        if (item.musicFile.isEmpty() || item.chartFile.isEmpty()) {
            Toast.makeText(this, "谱面文件缺失", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("extra_music_path", new File(chartsRootDir, item.musicFile).getAbsolutePath());
        intent.putExtra("extra_chart_path", new File(chartsRootDir, item.chartFile).getAbsolutePath());
        if (!item.illustrationFile.isEmpty()) {
            intent.putExtra("extra_bg_path", new File(chartsRootDir, item.illustrationFile).getAbsolutePath());
        }
        intent.putExtra("extra_song_name", item.name);
        intent.putExtra("extra_difficulty", item.level);

        // 读取 SharedPreferences 中的播放配置（速度、缩放、音量、画质开关等）
        intent.putExtra("extra_record_video", true);
        SharedPreferences sp = getSharedPreferences("landelor_prefs", MODE_PRIVATE);
        intent.putExtra("extra_scroll_speed", SettingsActivity.readFloatPref(sp, "scroll_speed", 1.0F));
        intent.putExtra("extra_key_scale", SettingsActivity.readFloatPref(sp, "key_scale", 1.25F));
        intent.putExtra("extra_music_volume", SettingsActivity.readFloatPref(sp, "music_volume", 1.0F));
        intent.putExtra("extra_sfx_volume", SettingsActivity.readFloatPref(sp, "sfx_volume", 1.0F));
        // The offset is stored as a float but passed as whole milliseconds, rounded: 12.6 becomes
        // 13.
        intent.putExtra("extra_audio_offset_ms", Math.round(SettingsActivity.readFloatPref(sp, "audio_offset", 0.0F)));
        intent.putExtra("extra_bg_dim", SettingsActivity.readFloatPref(sp, "bg_dim", 0.6F));
        intent.putExtra("extra_aspect_ratio", SettingsActivity.readFloatPref(sp, "aspect_ratio", 1.7777778F));
        intent.putExtra("extra_mirror_x", sp.getBoolean("mirror", false));
        intent.putExtra("extra_low_res", sp.getBoolean("low_res", false));
        intent.putExtra("extra_antialias", sp.getBoolean("antialias", false));
        intent.putExtra("extra_show_fps", sp.getBoolean("show_fps", false));

        startActivity(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result ends here without a dialog, and the return keeps
        // it out of the import branch below.
        if (requestCode == 7002) {
            // 选择待上传的谱面包后，先让用户确认谱面名称
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Uri uri = data.getData();
                String name = "";
                // Asks the content provider for the file's display name. If the query fails or
                // returns no row, the name stays empty and the user types one.
                try (Cursor cursor = getContentResolver().query(
                    uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
                } catch (Exception ignored) {
                }
                // Strips a trailing ".zip" in any case, so "MySong.ZIP" is offered as "MySong".
                if (name != null && name.toLowerCase().endsWith(".zip")) name = name.substring(0, name.length() - 4);
                if (name == null) name = "";
                EditText input = new EditText(this);
                input.setTextColor(0xFFE6EAF0);
                input.setSingleLine(true);
                input.setText(name);
                input.setSelection(name.length());
                FrameLayout container = new FrameLayout(this);
                // Padding is 16 dp converted to pixels, e.g. 32 px at density 2.0.
                int pad = (int) (16 * getResources().getDisplayMetrics().density);
                container.setPadding(pad, pad, pad, pad);
                container.addView(input);
                DialogBuilder builder = new DialogBuilder(this);
                builder.title = "谱面名称";
                builder.customView = container;
                androidx.transition.a_2 uploadListener = new androidx.transition.a_2(this, input, uri, 1);
                builder.positiveText = "上传";
                builder.positiveStyle = uploadListener;
                androidx.constraintlayout.core.state.b cancelListener = new androidx.constraintlayout.core.state.b(14);
                builder.negativeText = "取消";
                builder.negativeStyle = cancelListener;
                builder.show();
            }
            return;
        }
        // The import branch needs an OK result with data and a non-null URI. The progress message
        // is posted to the UI thread before the import work starts on its own thread.
        if (requestCode != 7001 || resultCode != RESULT_OK || data == null) return;
        Uri uri = data.getData();
        if (uri == null) return;
        runOnUiThread(new androidx.constraintlayout.motion.widget.a_2(20, this, "正在导入谱面…"));
        new Thread(new androidx.constraintlayout.motion.widget.a_2(19, this, uri)).start();
    }
}
