package com.ralvetix.landelor.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.LayoutIds;
import app.core.ViewIds;

/**
 * Paging footer for a video grid. The grid shows pageSize items per page plus one full-width footer.
 * Scrolling near the end asks the loader to reload; the count it then reports through onRefreshed
 * shows one page more. A count reported without such a request starts again at the first page.
 */
public final class GridLoadMore {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;

    /** Reloads the grid's items and then reports their count through onRefreshed. */
    public interface Loader {
        void refresh();
    }

    public static class FooterVH extends RecyclerView.ViewHolder {
        public final View progress;
        public final TextView text;

        public FooterVH(View v) {
            super(v);
            progress = v.findViewById(ViewIds.pb);
            text = (TextView) v.findViewById(ViewIds.tv);
        }
    }

    public final int pageSize;
    public int spanCount;
    public int pages = 1;
    public int totalCount;
    public int state = STATE_DONE;
    public boolean active = true;
    public Runnable onChanged;
    public Loader loader;

    public GridLoadMore(int pageSize, int spanCount) {
        this.pageSize = pageSize;
        this.spanCount = spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    /** The footer takes the whole row; every item takes one cell. */
    public void applySpan(GridLayoutManager glm) {
        glm.setSpanCount(spanCount);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == 1 ? spanCount : 1;
            }
        });
    }

    public void attach(RecyclerView rv, Loader loader) {
        this.loader = loader;
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy <= 0 || !active || state != STATE_IDLE) return;
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (!(lm instanceof GridLayoutManager)) return;
                int last = ((GridLayoutManager) lm).findLastVisibleItemPosition();
                if (last >= getDisplayCount() - spanCount) loadMore();
            }
        });
    }

    public void loadMore() {
        if (state != STATE_IDLE || loader == null) return;
        state = STATE_LOADING;
        if (onChanged != null) onChanged.run();
        loader.refresh();
    }

    public void onRefreshed(int totalCount) {
        pages = state == STATE_LOADING ? pages + 1 : 1;
        this.totalCount = totalCount;
        state = getDisplayCount() < totalCount ? STATE_IDLE : STATE_DONE;
        if (onChanged != null) onChanged.run();
    }

    public int getDisplayCount() {
        return Math.min(totalCount, pages * pageSize);
    }

    public int getItemCount() {
        int n = getDisplayCount();
        return n == 0 ? 0 : n + 1;
    }

    public int getItemViewType(int position) {
        return position == getDisplayCount() ? 1 : 0;
    }

    public int getState() {
        return state;
    }

    public static FooterVH createFooter(ViewGroup parent) {
        return new FooterVH(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_load_more_footer, parent, false));
    }

    /** Loading shows the spinner; otherwise a line of text ("no more" once everything is shown). */
    public static void bindFooter(FooterVH holder, int state) {
        holder.progress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        holder.text.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
        holder.text.setText(state == STATE_IDLE ? "上滑加载更多" : "没有更多了");
    }
}
