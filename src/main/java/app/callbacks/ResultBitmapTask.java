package app.callbacks;

import android.graphics.Bitmap;

import com.ralvetix.landelor.ui.ResultActivity;

/**
 * {@link Runnable} that hands a {@code Bitmap} to a {@link ResultActivity}.
 *
 * <p>Variants, selected by an integer code:
 * <ul>
 *   <li><b>0</b> – sets the background image.</li>
 *   <li>any other – applies the blurred background.</li>
 * </ul>
 */
public final class ResultBitmapTask implements Runnable {

    public final ResultActivity activity;
    public final int mode;
    public final Bitmap bitmap;

    public ResultBitmapTask(ResultActivity resultActivity, Bitmap bitmap, int code) {
        this.mode = code;
        this.activity = resultActivity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // Any code other than 0 applies the blurred background; the bitmap goes through unchecked,
        // so a null bitmap reaches ResultActivity as is.
        switch (this.mode) {
            case 0:
                ResultActivity.setBackgroundImage(this.activity, this.bitmap);
                return;
            default:
                ResultActivity.applyBlurredBackground(this.activity, this.bitmap);
        }
    }
}
