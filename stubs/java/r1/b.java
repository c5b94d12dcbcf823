package r1;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import c2.h_2;
import okhttp3.internal.Util;

/** Stand-in (stubs/java) for renamed OkHttp utilities (okhttp3.internal.Util). */
public final class b {
    private b() {}

    /** The timeout of 10 units (OkHttp's default) in milliseconds, checked by OkHttp. */
    public static int b(TimeUnit unit) {
        return Util.checkDuration("timeout", 10, unit);
    }

    /** The charset a byte-order mark at the start of the source names, else the given one. */
    public static Charset r(h_2 source, Charset defaultCharset) throws IOException {
        return Util.readBomAsCharset(source.source, defaultCharset);
    }
}
