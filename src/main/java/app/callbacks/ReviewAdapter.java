/*
 * Lists chart submissions awaiting review, one row per item. Each bind fills the text fields,
 * starts a background cover load and attaches approve, reject and preview handlers; the preview
 * flag chosen at construction decides the preview link's label and the mode of its listener.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LayoutIds;
import app.core.MipmapIds;
import app.core.ViewIds;

import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.util.ReviewApi;

import java.util.ArrayList;
import java.util.List;

public final class ReviewAdapter extends RecyclerView.Adapter {
        public final ReviewActivity activity;
        public final List<ReviewApi.Item> items;
        public final boolean preview;

        public ReviewAdapter(ReviewActivity activity, ArrayList<ReviewApi.Item> items, boolean preview) {
            this.activity = activity;
            this.items = items;
            this.preview = preview;
        }

        public int getItemCount() {
            return items.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ReviewApi.Item item = items.get(position);
            View v = holder.itemView;
            // Row views are looked up on every bind rather than kept in the holder.
            ImageView iv_cover = (ImageView) v.findViewById(ViewIds.iv_cover);
            TextView tv_title = (TextView) v.findViewById(ViewIds.tv_title);
            TextView tv_sub = (TextView) v.findViewById(ViewIds.tv_sub);
            TextView tv_author = (TextView) v.findViewById(ViewIds.tv_author);
            Button btn_approve = (Button) v.findViewById(ViewIds.btn_approve);
            Button btn_reject = (Button) v.findViewById(ViewIds.btn_reject);
            TextView tv_preview = (TextView) v.findViewById(ViewIds.tv_preview);

            tv_title.setText(item.title);
            tv_sub.setText(item.subtitle);
            // author is read without a null check, so items need a non-null author; an empty one
            // shows a fixed placeholder name.
            tv_author.setText(item.author.isEmpty() ? "佚名" : item.author);
            
            // 加载封面图片
            final String coverUrl = item.coverUrl;
            // The placeholder is set before the load starts, so a recycled row does not keep the
            // previous item's cover while its new one downloads; a null or empty URL leaves just
            // the placeholder.
            iv_cover.setImageResource(MipmapIds.icon);
            if (coverUrl != null && !coverUrl.isEmpty()) {
                String resolvedUrl = activity.resolveUrl(coverUrl);
                // Each bind with a cover starts a new thread for it.
                new Thread(new CoverLoadTask(activity, resolvedUrl, iv_cover, 0)).start();
            }
            
            // Approve and reject share one listener class, told apart by mode 0 and 1.
            btn_approve.setOnClickListener(new ReviewClickListener(this, item, holder, 0));
            btn_reject.setOnClickListener(new ReviewClickListener(this, item, holder, 1));

            tv_preview.setVisibility(View.VISIBLE);
            // preview true labels the link for previewing and uses listener mode 0; false labels
            // it for browsing and uses mode 1.
            if (preview) {
                tv_preview.setText("预览");
                tv_preview.setOnClickListener(new ReviewItemClickListener3(this, item, 0));
            } else {
                tv_preview.setText("浏览");
                tv_preview.setOnClickListener(new ReviewItemClickListener3(this, item, 1));
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            View v = activity.getLayoutInflater().inflate(LayoutIds.item_review_pending, parent, false);
            return new ItemViewHolder3(v);
        }
    }
