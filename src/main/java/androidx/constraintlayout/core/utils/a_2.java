package androidx.constraintlayout.core.utils;

import java.io.File;
import java.util.Comparator;

import app.callbacks.ChartNoteEntry;

/**
 * Orders by time; kind picks what is compared:
 * 7 ChartNoteEntry by hit time (ratio), earliest first.
 * 10 File by last modification, oldest first.
 */
public final class a_2 implements Comparator<Object> {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        if (kind == 7) return Double.compare(((ChartNoteEntry) first).ratio, ((ChartNoteEntry) second).ratio);
        return Long.compare(((File) first).lastModified(), ((File) second).lastModified());
    }
}
