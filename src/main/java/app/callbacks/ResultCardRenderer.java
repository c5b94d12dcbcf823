/*
 * Sets up its paints and scale in applyTypeface, which must run before drawNote because drawNote
 * uses both paints and unit. drawNote then lays every element out in units of unit below a moving
 * top, so the panel and all its lines slide together. Everything fades in through one progress
 * value, and each line goes through text, which shares a single text paint.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.ralvetix.landelor.game.PlayResult;
import com.ralvetix.landelor.ui.ResultActivity;

import java.util.Locale;

/**
 * Draws the result card of the result video: a panel that fades and slides in over the first
 * half second, with the song, difficulty, grade, score, accuracy, max combo and the counts. With
 * overlay set it draws over what is already on the canvas, otherwise over a plain backdrop.
 */
public final class ResultCardRenderer implements JudgeRenderer {
    public final ProfileData profile;
    public final PlayResult result;
    public boolean overlay;
    public Paint panelPaint, textPaint;
    public float unit;

    public ResultCardRenderer(ProfileData profile, PlayResult result) {
        this.profile = profile;
        this.result = result;
    }

    @Override
    public void applyTypeface(Context context, int width, int height, Typeface typeface) {
        // One twentieth of the shorter side, e.g. 1080×1920 gives 54 px per unit.
        unit = Math.min(width, height) / 20f;
        panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void drawNote(Canvas canvas, int width, int height, int frame, double seconds) {
        if (!overlay) canvas.drawColor(0xFF0D0F14);
        // Progress from 0 to 1 over the first half second, clamped: 0.25 s gives 0.5, negative
        // time gives 0.
        float p = (float) Math.max(0.0, Math.min(1.0, seconds / 0.5));
        int alpha = (int) (255 * p);
        float cx = width / 2f;
        // At p = 0 the panel sits two units lower and rises to 15% of the height as p reaches 1.
        float top = height * 0.15f + (1f - p) * unit * 2;
        panelPaint.setColor(0xE0161C2B);
        // setColor also sets alpha, so the fade is applied after it; at p = 0.5 this is 112.
        panelPaint.setAlpha((int) (0xE0 * p));
        canvas.drawRoundRect(new RectF(width * 0.15f, top, width * 0.85f, top + height * 0.7f), unit, unit, panelPaint);

        text(canvas, profile.title != null ? profile.title : "", cx, top + unit * 1.6f, unit * 1.1f, 0xFFDFE5EC, alpha);
        text(canvas, profile.author != null ? profile.author : "", cx, top + unit * 2.7f, unit * 0.8f, 0xFFAEB6C2, alpha);
        text(canvas, ResultActivity.gradeOf(result), cx, top + unit * 6f, unit * 3f, 0xFFE8C24A, alpha);
        // Zero-padded to seven digits, e.g. 98500 shows as "0098500".
        text(canvas, String.format(Locale.US, "%07d", result.score), cx, top + unit * 8.2f, unit * 1.8f, 0xFFFFFFFF, alpha);
        text(canvas, String.format(Locale.US, "%.2f%%   最大连击 %d", result.accuracy, result.maxCombo),
                cx, top + unit * 9.6f, unit * 0.9f, 0xFFDFE5EC, alpha);
        // Early and late goods are shown as one count.
        text(canvas, String.format(Locale.US, "Perfect %d   Good %d   Bad %d   Miss %d", result.perfect,
                result.goodEarly + result.goodLate, result.bad, result.miss), cx, top + unit * 11f, unit * 0.8f, 0xFF56D6C9, alpha);
    }

    /**
     * Color, alpha and size are set on every call because the one shared paint still holds the
     * previous line's values.
     */
    public void text(Canvas canvas, String s, float x, float y, float size, int color, int alpha) {
        textPaint.setColor(color);
        textPaint.setAlpha(alpha);
        textPaint.setTextSize(size);
        canvas.drawText(s, x, y, textPaint);
    }
}
