/*
 * Adds one horizontal row of six speed chips from SPEEDS to the action sheet. Each chip is
 * labelled by formatSpeed, styled by styleSpeedChip and placed above the cancel row. Tapping a
 * chip gives the sheet, the callback and that chip's speed to a SpeedClickListener.
 */
package app.callbacks;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The video action sheet with a row of playback-speed chips; a chip hands its speed to the
 * callback through SpeedClickListener.
 */
public final class PlaybackSpeedDialog extends ActionSheet {
    public static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};
    /**
     * Index i holds the chip for SPEEDS[i]; addSpeedRow only appends, so a second call adds a
     * second set.
     */
    public final ArrayList<TextView> speedViews = new ArrayList<>();

    public PlaybackSpeedDialog(Activity activity, String title) {
        super(activity, title);
    }

    public void addSpeedRow(float current, MultiCallback onPick) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setPadding(dp(12), dp(6), dp(12), dp(10));
        for (float s : SPEEDS) {
            TextView chip = new TextView(activity);
            chip.setText(formatSpeed(s) + "x");
            chip.setTextSize(13f);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dp(2), dp(6), dp(2), dp(6));
            // Zero width with weight 1 makes the six chips share the row width equally.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(dp(3), 0, dp(3), 0);
            // A tolerance check on floats: a current speed of 1.0 marks the 1x chip, while 1.1
            // marks none.
            styleSpeedChip(chip, Math.abs(s - current) < 0.01f);
            chip.setOnClickListener(new SpeedClickListener(this, onPick, s));
            speedViews.add(chip);
            row.addView(chip, lp);
        }
        // Inserted at the cancel row's index, which pushes the cancel row below the chips.
        content.addView(row, content.indexOfChild(cancelRow));
    }

    /** 1 → "1", 0.5 → "0.5", 1.25 → "1.25". */
    public static String formatSpeed(float speed) {
        if (speed == (int) speed) return String.valueOf((int) speed);
        // Rounds to two decimals: 1.25 gives 125 / 100 = "1.25" and 0.5 gives "0.5". Whole values
        // such as 2 have already returned "2" above.
        String s = String.valueOf(Math.round(speed * 100f) / 100f);
        return s.endsWith("0") && s.contains(".") && s.length() > 3 ? s.substring(0, s.length() - 1) : s;
    }

    public static void styleSpeedChip(TextView chip, boolean selected) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(14 * chip.getResources().getDisplayMetrics().density);
        bg.setColor(selected ? 0xFFFF4D6D : 0x33FFFFFF);
        chip.setBackground(bg);
        chip.setTextColor(selected ? 0xFFFFFFFF : 0xFFDDDDDD);
    }
}
