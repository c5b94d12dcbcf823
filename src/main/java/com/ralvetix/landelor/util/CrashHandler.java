package com.ralvetix.landelor.util;

import android.content.Context;
import android.util.Log;

import app.callbacks.MediaFileFilter;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception's stack trace to files/crash/crash_&lt;time&gt;.txt, then hands the
 * exception on to the handler that was installed before. Only the latest crash file is kept.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final String PREFIX = "crash_";
    private static final String SUFFIX = ".txt";

    private final File dir;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(File dir, Thread.UncaughtExceptionHandler previous) {
        this.dir = dir;
        this.previous = previous;
    }

    public static void init(Context context) {
        File dir = new File(context.getFilesDir(), "crash");
        File[] old = dir.listFiles(new MediaFileFilter(2));
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(dir, Thread.getDefaultUncaughtExceptionHandler()));
    }

    /** The newest crash file: crash files are named by their time, so it sorts last. */
    public static boolean acceptLatestCrashFile(File dir, String name) {
        return isCrashFile(name) && name.equals(newestCrashFile(dir));
    }

    /** Every crash file but the newest. */
    public static boolean acceptClearableCrashFile(File dir, String name) {
        return isCrashFile(name) && !name.equals(newestCrashFile(dir));
    }

    private static boolean isCrashFile(String name) {
        return name.startsWith(PREFIX) && name.endsWith(SUFFIX);
    }

    private static String newestCrashFile(File dir) {
        String newest = null;
        String[] names = dir.list();
        if (names != null) {
            for (String n : names) {
                if (isCrashFile(n) && (newest == null || n.compareTo(newest) > 0)) {
                    newest = n;
                }
            }
        }
        return newest;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            dir.mkdirs();
            File file = new File(dir, PREFIX + String.format("%019d", System.currentTimeMillis()) + SUFFIX);
            try (PrintWriter w = new PrintWriter(new FileWriter(file))) {
                w.println("thread: " + thread.getName());
                e.printStackTrace(w);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to write crash file", ex);
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
