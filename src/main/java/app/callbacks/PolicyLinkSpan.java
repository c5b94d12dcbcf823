/*
 * Clickable span for the login screen's policy text. Kind 0 views the terms page and any other
 * kind the privacy page, each through an ACTION_VIEW intent, and both kinds draw in the same fixed
 * colour with no underline.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralvetix.landelor.ui.LoginActivity;

public final class PolicyLinkSpan extends ClickableSpan {
    public final LoginActivity activity;
    public final int kind;

    public PolicyLinkSpan(LoginActivity loginActivity, int activityId) {
        this.kind = activityId;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
       switch (kind) {
           case 0: {
               activity.getClass();
               // A failed launch, for example when no app can view the link, is caught, so the tap
               // just does nothing.
               try {
                   activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/terms.html")));
               } catch (Exception ignored) { }
               break;
           }
           default: {
               activity.getClass();
               try {
                   activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/privacy.html")));
               } catch (Exception ignored) { }
               break;
           }
       }
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        switch (kind) {
            case 0: {
                // These calls replace ClickableSpan's default styling of link colour plus
                // underline.
                paint.setColor(-14698328);
                paint.setUnderlineText(false);
                break;
            }
            default: {
                paint.setColor(-14698328);
                paint.setUnderlineText(false);
                break;
            }
        }
    }
}
