package httputil;

import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

/** Stand-in (stubs/java) for OkHttp's duration check with the timeout folded in (10, OkHttp's default). */
public final class Durations {
    private Durations() {}

    /** The timeout of 10 units in milliseconds, checked by OkHttp. */
    public static int toTimeout(TimeUnit unit) {
        return Util.checkDuration("timeout", 10, unit);
    }
}
