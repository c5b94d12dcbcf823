/*
 * Adapts both list-result callback interfaces to MessageNotifier, passing the context, the
 * fromReview flag and each result to a handler chosen by kind.
 */
package com.ralvetix.landelor.util;

import android.content.Context;

import java.util.List;

import app.callbacks.ListResultCallback;
import app.callbacks.ListResultCallback2;

public final class ResultCallback implements ListResultCallback, ListResultCallback2 {
    public final int kind;
    public final Context ctx;
    public final boolean fromReview;

    public ResultCallback(Context ctx, int kind, boolean fromReview) {
        this.kind = kind;
        this.ctx = ctx;
        this.fromReview = fromReview;
    }

    @Override
    public void onResult(boolean ok, List records) {
        // Only kind 0 goes to the review-list handler; every other value goes to the message-list
        // handler.
        if (kind == 0) MessageNotifier.onReviewListResult(ctx, fromReview, ok, records);
        else MessageNotifier.onMessageListResult(ctx, fromReview, ok, records);
    }
}
