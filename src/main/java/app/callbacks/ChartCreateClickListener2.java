/*
 * Handles three kinds of click on NewChartActivity, chosen by action: closing it, opening
 * ImagePickerActivity for a result, or creating a chart. Creation reads the form fields and checks
 * cover, charter and composer. It fills defaults for name, bpm and offset, passes everything as
 * extras to ChartEditorActivity and closes the form.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.ImagePickerActivity;
import com.ralvetix.landelor.ui.NewChartActivity;

public final class ChartCreateClickListener2 implements View.OnClickListener {
    public final int action;
    public final NewChartActivity activity;

    public ChartCreateClickListener2(NewChartActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NewChartActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                // The picker's reply comes back through the activity's onActivityResult with
                // request code 9101.
                activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), 9101);
                break;
            }
            default:
                // Checks run in the order cover, charter, composer. The first empty one shows its
                // toast and returns, so the editor opens only when all three are set.
                if (activity.coverTmpPath.isEmpty()) {
                    Toast.makeText(activity, "请选择谱面封面", Toast.LENGTH_SHORT).show();
                    return;
                }
                String charter = activity.etCharter.getText().toString().trim();
                if (charter.isEmpty()) {
                    Toast.makeText(activity, "请填写谱师", Toast.LENGTH_SHORT).show();
                    return;
                }
                String composer = activity.etComposer.getText().toString().trim();
                if (composer.isEmpty()) {
                    Toast.makeText(activity, "请填写作曲", Toast.LENGTH_SHORT).show();
                    return;
                }

                String name = activity.etName.getText().toString().trim();
                if (name.isEmpty()) {
                    name = "mychart";
                }
                // Blank or non-numeric bpm keeps 120. No range check is made, so "0" or "-5" is
                // passed on as typed.
                double bpm = 120.0;
                try {
                    bpm = Double.parseDouble(activity.etBpm.getText().toString());
                } catch (Exception ignored) {
                }
                double offset = 0.0;
                try {
                    // The field is typed in milliseconds and stored in seconds, e.g. "250" gives
                    // 0.25. Input that cannot be parsed leaves 0.
                    offset = Double.parseDouble(activity.etOffset.getText().toString()) / 1000.0;
                } catch (Exception ignored) {
                }

                Intent intent = new Intent(activity, ChartEditorActivity.class);
                intent.putExtra("new_chart", true);
                intent.putExtra("chart_name", name);
                intent.putExtra("chart_bpm", bpm);
                intent.putExtra("chart_offset", offset);
                intent.putExtra("chart_charter", charter);
                intent.putExtra("chart_composer", composer);
                // Difficulty is only trimmed, never checked, so it may be empty.
                intent.putExtra("chart_difficulty", activity.etDifficulty.getText().toString().trim());
                intent.putExtra("chart_cover_path", activity.coverTmpPath);
                activity.startActivity(intent);
                // Finishing after startActivity takes the form off the back stack, so leaving the
                // editor does not return to it.
                activity.finish();
        }
    }
}
