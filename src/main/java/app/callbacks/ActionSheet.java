package app.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dark bottom sheet with a title, one row per action and a cancel row. A tapped row closes the
 * sheet and then runs its action. Call dialog.show() to open it.
 */
public class ActionSheet {
    public final Activity activity;
    public final Dialog dialog;
    public final LinearLayout content;
    public final float density;
    public final TextView cancelRow;

    public ActionSheet(Activity activity, String title) {
        this.activity = activity;
        density = activity.getResources().getDisplayMetrics().density;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xF2202226);
        bg.setCornerRadii(new float[]{16 * density, 16 * density, 16 * density, 16 * density, 0, 0, 0, 0});
        content.setBackground(bg);
        content.setPadding(0, dp(8), 0, dp(8));
        if (title != null && !title.isEmpty()) {
            TextView tv = row(title, 0xFF9AA3AD);
            tv.setTextSize(13f);
            tv.setSingleLine(false);
            tv.setMaxLines(2);
            content.addView(tv);
        }
        cancelRow = row("取消", 0xFF9AA3AD);
        cancelRow.setOnClickListener(new ActionClickListener(0, this, null));
        content.addView(cancelRow);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(0));
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Adds a row above the cancel row; color -1 is the default (white) text. */
    public void addAction(Runnable action, String label, int color) {
        TextView tv = row(label, color);
        tv.setOnClickListener(new ActionClickListener(0, this, action));
        content.addView(tv, content.indexOfChild(cancelRow));
    }

    public final TextView row(String text, int color) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(16f);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setPadding(dp(16), dp(14), dp(16), dp(14));
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public final int dp(float v) {
        return (int) (v * density);
    }
}
