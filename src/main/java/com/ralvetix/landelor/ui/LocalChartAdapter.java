/*
 * Feeds one RecyclerView from LocalChartActivity's state and picks the list by
 * activity.currentTab: tab 0 shows local chart entries, tab 2 shows pending review items, and any
 * other tab shows online records. The view type is the current tab, so onCreateViewHolder builds
 * the matching holder and onBindViewHolder casts to it by reading currentTab again. Counts, types
 * and binding all read the activity's fields live. The activity must therefore notify the adapter
 * whenever it switches tabs or changes a list, or a recycled holder of the old type would be cast
 * to the wrong class.
 */
package com.ralvetix.landelor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.e_2;
import androidx.work.impl.c_2;

import com.ralvetix.landelor.util.ReviewApi;

import java.io.File;

import app.core.DrawableRes;
import app.core.LayoutIds;
import app.core.ViewIds;

import app.callbacks.ActionClickListener;
import app.callbacks.DownloadClickListener;
import app.callbacks.FeedItemViewHolder2;
import app.callbacks.ItemLongClickListener;
import app.callbacks.ItemViewHolder2;
import app.callbacks.OnlineChartViewHolder;
import app.callbacks.ReviewItemClickListener;
import app.callbacks.ReviewItemClickListener2;
import app.callbacks.TextRecord;

/** 本地/在线/审核列表统一 Adapter —— 根据 viewType 切换 ViewHolder */
public final class LocalChartAdapter extends RecyclerView.Adapter {

    /**
     * Supplies the lists, tab, selection state and charts directory that every call reads.
     */
    public final LocalChartActivity activity;

    public LocalChartAdapter(LocalChartActivity a) {
        this.activity = a;
    }

    @Override
    public final int getItemCount() {
        // Tab 0 counts filteredEntries and tab 2 counts pendingReviews; every other value falls
        // through to filteredReviews.
        if (activity.currentTab == 0) return activity.filteredEntries.size();
        if (activity.currentTab == 2) return activity.pendingReviews.size();
        return activity.filteredReviews.size();
    }

    @Override
    public final int getItemViewType(int p) {
        // All rows share one type at a time, equal to the tab, so after a notified tab change,
        // holders built for another tab are not reused.
        return activity.currentTab;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
        LayoutInflater inf = LayoutInflater.from(parent.getContext());
        // Holder fields are filled by field name, not by meaning: subtitleView gets the name view,
        // titleView the difficulty, timeView the artist and countView the charter.
        if (vt == 0) {
            View v = inf.inflate(LayoutIds.item_local_chart, parent, false);
            ItemViewHolder2 h = new ItemViewHolder2(v);
            h.thumbnail = v.findViewById(ViewIds.iv_thumb);
            h.avatar = v.findViewById(ViewIds.iv_ph);
            h.titleView = v.findViewById(ViewIds.tv_diff);
            h.subtitleView = v.findViewById(ViewIds.tv_name);
            h.timeView = v.findViewById(ViewIds.tv_artist);
            h.countView = v.findViewById(ViewIds.tv_charter);
            ImageButton btnDel = v.findViewById(ViewIds.btn_del);
            h.container = v.findViewById(ViewIds.v_sel_mask);
            h.badge = v.findViewById(ViewIds.iv_check);
            return h;
        } else if (vt == 2) {
            View v = inf.inflate(LayoutIds.item_review, parent, false);
            FeedItemViewHolder2 h = new FeedItemViewHolder2(v);
            h.thumbnail = v.findViewById(ViewIds.iv_cover);
            h.badge = v.findViewById(ViewIds.iv_cover_ph);
            h.avatar = v.findViewById(ViewIds.iv_avatar);
            h.titleView = v.findViewById(ViewIds.tv_kind);
            h.subtitleView = v.findViewById(ViewIds.tv_title);
            h.timeView = v.findViewById(ViewIds.tv_subtitle);
            h.countView = v.findViewById(ViewIds.btn_preview);
            h.labelView = v.findViewById(ViewIds.btn_approve);
            h.gradeView = v.findViewById(ViewIds.btn_reject);
            return h;
        } else {
            View v = inf.inflate(LayoutIds.item_online_chart, parent, false);
            OnlineChartViewHolder h = new OnlineChartViewHolder(v);
            h.thumbnail = v.findViewById(ViewIds.iv_thumb);
            h.placeholder = v.findViewById(ViewIds.iv_ph);
            h.difficultyView = v.findViewById(ViewIds.tv_diff);
            h.nameView = v.findViewById(ViewIds.tv_name);
            h.artistView = v.findViewById(ViewIds.tv_artist);
            h.charterView = v.findViewById(ViewIds.tv_charter);
            h.badgeView = v.findViewById(ViewIds.tv_badge);
            return h;
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int p) {
        if (activity.currentTab == 0) {
            ItemViewHolder2 vh = (ItemViewHolder2) h;
            ChartLibrary.ChartEntry e = activity.filteredEntries.get(p);
            vh.subtitleView.setText(e.name);
            vh.titleView.setText(e.level);
            // An empty composer or charter shows as the 佚名 placeholder; both fields must be
            // non-null, since isEmpty is called on them directly.
            vh.timeView.setText("曲：" + (!e.composer.isEmpty() ? e.composer : "佚名"));
            vh.countView.setText("谱：" + (!e.charter.isEmpty() ? e.charter : "佚名"));

            // 封面
            vh.thumbnail.setVisibility(View.GONE);
            vh.avatar.setVisibility(View.VISIBLE);
            // Thumbnail and placeholder were just reset because holders are recycled. The image
            // only replaces the placeholder when the path is non-empty, the file exists under
            // chartsRootDir and decodeFile returns a bitmap.
            if (!e.illustrationFile.isEmpty()) {
                File illu = new File(activity.chartsRootDir, e.illustrationFile);
                if (illu.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(illu.getAbsolutePath());
                    if (bmp != null) {
                        vh.thumbnail.setImageBitmap(bmp);
                        vh.thumbnail.setVisibility(View.VISIBLE);
                        vh.avatar.setVisibility(View.GONE);
                    }
                }
            }

            // Mask and check mark show only in select mode with this entry's id in selectedIds;
            // otherwise both are hidden, clearing state left over from a recycled row.
            boolean selected = activity.selectMode && activity.selectedIds.contains(e.id);
            vh.container.setVisibility(selected ? View.VISIBLE : View.GONE);
            vh.badge.setVisibility(selected ? View.VISIBLE : View.GONE);
            vh.itemView.setOnClickListener(new ActionClickListener(3, this, e));
            vh.itemView.setOnLongClickListener(new ItemLongClickListener(this, e, 0));

        } else if (activity.currentTab == 2) {
            FeedItemViewHolder2 vh = (FeedItemViewHolder2) h;
            ReviewApi.Item item = activity.pendingReviews.get(p);
            vh.subtitleView.setText(item.title);
            vh.timeView.setText(item.subtitle);
            // Here titleView is the kind label: 视频 for a video item, 谱面 otherwise.
            vh.titleView.setText(item.video ? "视频" : "谱面");
            // The cover starts hidden with its placeholder shown; a new thread starts on each bind
            // only when the cover URL is non-null and non-empty.
            vh.thumbnail.setVisibility(View.GONE);
            vh.badge.setVisibility(View.VISIBLE);
            ImageView thumbnail = vh.thumbnail;
            ImageView badge = vh.badge;
            if (item.coverUrl != null && !item.coverUrl.isEmpty()) {
                new Thread(new c_2(activity, item.coverUrl, thumbnail, badge, 7)).start();
            }
            if (item.avatarUrl != null && !item.avatarUrl.isEmpty()) {
                new Thread(new e_2(activity, item.avatarUrl, vh.avatar, 10)).start();
            }
            // 点击头像或标题
            ReviewItemClickListener onPreview = new ReviewItemClickListener(this, item, 0);
            // Avatar and title share one listener built with 0; the preview button gets its own,
            // built with 1.
            vh.avatar.setOnClickListener(onPreview);
            vh.subtitleView.setOnClickListener(onPreview);
            // 点击预览按钮
            ReviewItemClickListener onPreviewBtn = new ReviewItemClickListener(this, item, 1);
            vh.countView.setOnClickListener(onPreviewBtn);
            // 操作按钮
            ReviewItemClickListener2 onApprove = new ReviewItemClickListener2(this, item, vh, 0);
            // Approve and reject listeners also receive the holder, and they differ only by 0 and
            // 1.
            vh.labelView.setOnClickListener(onApprove);
            ReviewItemClickListener2 onReject = new ReviewItemClickListener2(this, item, vh, 1);
            vh.gradeView.setOnClickListener(onReject);

        } else { // download
            OnlineChartViewHolder vh = (OnlineChartViewHolder) h;
            // Record fields map as bound: subtitle to the name, time to the difficulty, url to the
            // composer line, avatar to the charter line, and extra to the cover address.
            TextRecord e = activity.filteredReviews.get(p);
            vh.nameView.setText(e.subtitle);
            vh.difficultyView.setText(e.time);
            vh.artistView.setText("曲：" + (!e.url.isEmpty() ? e.url : "佚名"));
            // charterView and badgeView are null-checked, so a row still binds when findViewById
            // found no such view.
            if (vh.charterView != null)
                vh.charterView.setText("谱：" + (!e.avatar.isEmpty() ? e.avatar : "佚名"));

            vh.thumbnail.setVisibility(View.GONE);
            vh.placeholder.setVisibility(View.VISIBLE);
            if (e.extra != null && !e.extra.isEmpty()) {
                new Thread(new e_2(activity, e.extra, vh.thumbnail, 10)).start();
            }

            // Downloaded state is read once per bind and drives the badge, the row alpha and the
            // click listener, which keeps the flag from this bind.
            boolean downloaded = activity.isDownloaded(e);
            if (vh.badgeView != null) {
                vh.badgeView.setBackgroundResource(DrawableRes.bg_chip);
                if (downloaded) {
                    vh.badgeView.setText("已下载");
                    // Alpha 0x99 is 153 of 255, about 60 percent opaque white, in step with the
                    // 0.6 row alpha for downloaded rows.
                    vh.badgeView.setTextColor(0x99FFFFFF);
                } else {
                    vh.badgeView.setText("在线");
                    vh.badgeView.setTextColor(0xFFFFFFFF);
                }
            }
            vh.itemView.setAlpha(downloaded ? 0.6f : 1.0f);
            vh.itemView.setOnClickListener(new DownloadClickListener(this, downloaded, e));
        }
    }
}
