/*
 * Handles clicks on review items, with type choosing the action. Type 0 opens the author's profile
 * when an author is set. Any other type plays a video item in VideoPlayerActivity without looping,
 * or, for a chart, shows a toast and starts the download on a new thread. An empty play or
 * download URL stops with a short toast instead.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.motion.widget.a_2;

import com.ralvetix.landelor.ui.LocalChartAdapter;
import com.ralvetix.landelor.ui.ProfileActivity;
import com.ralvetix.landelor.ui.VideoPlayerActivity;
import com.ralvetix.landelor.util.ReviewApi;

public final class ReviewItemClickListener implements View.OnClickListener {
    public final int type;
    public final LocalChartAdapter adapter;
    public final ReviewApi.Item item;

    public ReviewItemClickListener(LocalChartAdapter adapter, ReviewApi.Item item, int type) {
        this.type = type;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (this.type) {
            case 0: {
                LocalChartAdapter adapter = this.adapter;
                ReviewApi.Item item = this.item;
                // A null or empty author ignores the click.
                if (item.author != null && !item.author.isEmpty()) {
                    Intent i = new Intent(adapter.activity, ProfileActivity.class);
                    i.putExtra("username", item.author);
                    adapter.activity.startActivity(i);
                    break;
                }
                break;
            }
            default: {
                LocalChartAdapter adapter = this.adapter;
                ReviewApi.Item item = this.item;
                Context context = adapter.activity;
                if (item.video) {
                    // The video flag decides the branch, so a video item never reaches the chart
                    // download checks.
                    if (item.playUrl.isEmpty()) {
                        Toast.makeText(context, "\u89c6\u9891\u5730\u5740\u7f3a\u5931", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent i = new Intent(context, VideoPlayerActivity.class);
                    i.putExtra("videoUrl", item.playUrl);
                    i.putExtra("loop", false);
                    context.startActivity(i);
                    break;
                }
                if (item.downloadUrl.isEmpty()) {
                    Toast.makeText(context, "\u8c31\u9762\u4e0b\u8f7d\u5730\u5740\u7f3a\u5931", Toast.LENGTH_SHORT).show();
                    break;
                }
                Toast.makeText(context, "\u4e0b\u8f7d\u8c31\u9762\u4e2d\u2026", Toast.LENGTH_SHORT).show();
                // The download runs on its own thread so the click returns at once. Type 21 of a_2
                // receives the context and the item.
                new Thread(new a_2(21, context, item)).start();
            }
        }
    }
}
