/*
 * Static wrappers around Android calls that first appeared in API level 26 (a notification
 * channel, a short tap vibration, an outward clip, font variation settings and an autofill hint),
 * so callers should reach them only on such devices.
 */
package com.ralvetix.landelor.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.VibrationEffect;
import android.text.TextPaint;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

public abstract class UiHelper {
    public static NotificationChannel createReviewChannel() {
        return new NotificationChannel("review_channel", "审核提醒", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static VibrationEffect createTapVibration() {
        // One-shot pulse of 28 ms at the device's default strength.
        return VibrationEffect.createOneShot(28, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static void clipOutBounds(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }

    public static void setFontVariation(TextPaint paint, String settings) {
        paint.setFontVariationSettings(settings);
    }

    public static void markImportantForAutofill(TextInputLayout input) {
        input.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

}
