/*
 * Each run stops unless the user is a logged-in reviewer. It then fetches the pending items and
 * counts the ones missing from the key set saved by the previous run. It saves the current keys in
 * place of that set, and posts one notification with the count when it is above zero. The set in
 * the message_notifier preferences is the only state carried from one run to the next.
 */
package com.ralvetix.landelor.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.ReviewActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Periodic background job for reviewers: asks the server for the pending charts and videos and
 * posts a notification when items appear that were not pending at the last check. The tap opens
 * ReviewActivity.
 */
public final class ReviewNotifyWorker extends Worker {
    public static final String WORK_NAME = "review_notify";
    public static final int NOTIFICATION_ID = 2003;

    public ReviewNotifyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void schedule(Context context) {
        MessageNotifyWorker.schedulePeriodic(context, ReviewNotifyWorker.class, WORK_NAME);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // A user who is not logged in or is not a reviewer still ends the run in success, and the
        // saved set stays untouched.
        if (!AppUtils.isLoggedIn(context) || !AppUtils.isReviewer(context)) return Result.success();
        List<ReviewApi.Item> items = ReviewApi.pending(context);
        SharedPreferences sp = context.getSharedPreferences("message_notifier", Context.MODE_PRIVATE);
        Set<String> seen = sp.getStringSet("seen_review", new HashSet<>());
        Set<String> current = new HashSet<>();
        int fresh = 0;
        for (ReviewApi.Item item : items) {
            // The prefix keeps a chart and a video with the same id apart, as c:5 and v:5.
            String key = (item.video ? "v:" : "c:") + item.id;
            current.add(key);
            if (!seen.contains(key)) fresh++;
        }
        // The set is replaced, not merged: saved {c:1, v:2} and pending c:1, c:3 give fresh 1 and
        // save {c:1, c:3}, so an item that leaves the list and returns counts again.
        sp.edit().putStringSet("seen_review", current).apply();
        if (fresh > 0) {
            Intent intent = new Intent(context, ReviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MessageNotifier.post(context, NOTIFICATION_ID, "待审核", "有 " + fresh + " 个新的待审核内容", intent);
        }
        return Result.success();
    }
}
