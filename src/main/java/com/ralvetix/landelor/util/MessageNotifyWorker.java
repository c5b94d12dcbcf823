package com.ralvetix.landelor.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/** Periodic background job that runs the same poll as MessageNotifier.poll while the app is not in front. */
public final class MessageNotifyWorker extends Worker {
    public static final String WORK_NAME = "message_notify";

    public MessageNotifyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void schedule(Context context) {
        schedulePeriodic(context, MessageNotifyWorker.class, WORK_NAME);
    }

    /** Every 15 minutes (the WorkManager minimum) while a network is connected; an existing schedule is kept. */
    static void schedulePeriodic(Context context, Class<? extends Worker> worker, String name) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(worker, 15, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        MessageNotifier.poll(getApplicationContext(), true);
        return Result.success();
    }
}
