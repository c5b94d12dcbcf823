/*
 * Click handler for review list rows, acting on one ReviewApi.Item. Mode 0 opens
 * ReviewVideoActivity and passes the item's play URL, title, author and cover as extras. Any other
 * mode shows the cover full screen in a dialog. The dialog is shown before the image arrives, and
 * CoverLoadTask fetches the image on a new thread into the dialog's ImageView.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.ui.ReviewVideoActivity;
import com.ralvetix.landelor.util.ReviewApi;

public final class ReviewItemClickListener3 implements View.OnClickListener {
    public final ReviewAdapter owner;
    public final ReviewApi.Item item;
    public final int mode;

    public ReviewItemClickListener3(ReviewAdapter owner, ReviewApi.Item item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        int mode = this.mode;
        switch (mode) {
            case 0:
                Intent intent = new Intent(owner.activity, ReviewVideoActivity.class);
                intent.putExtra("url", item.playUrl);
                intent.putExtra("title", item.title);
                intent.putExtra("author", item.author);
                intent.putExtra("cover", item.coverUrl);
                owner.activity.startActivity(intent);
                break;
            default:
                ReviewActivity act = owner.activity;
                String resolvedUrl = act.resolveUrl(item.coverUrl);
                // An empty resolved cover URL shows a toast and opens no dialog.
                if (resolvedUrl.isEmpty()) {
                    Toast.makeText(act, "该谱面暂无预览图", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Full-screen preview of the cover, dismissed by tapping it
                Dialog dialog = new Dialog(act, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ImageView view = new ImageView(act);
                // The image fills the dialog.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A fixed background colour fills the dialog until the image loads, and around the
                // image afterwards because of FIT_CENTER.
                view.setBackgroundColor(-15921388);
                dialog.setContentView(view);
                dialog.show();
                view.setOnClickListener(new DismissClickListener(dialog, 2));
                // Loading starts after the dialog is visible, so the dialog first shows only the
                // background colour.
                new Thread(new CoverLoadTask(act, resolvedUrl, view, 1)).start();
                break;
        }
    }
}
