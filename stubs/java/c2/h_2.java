package c2;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

import okio.BufferedSource;

/** Stand-in (stubs/java) for the renamed Okio buffered source (okio.BufferedSource). */
public final class h_2 implements Closeable {
    public final BufferedSource source;

    public h_2(BufferedSource source) {
        this.source = source;
    }

    /** Reads the rest of the source as text in the given charset. */
    public String u(Charset charset) throws IOException {
        return source.readString(charset);
    }

    @Override public void close() throws IOException {
        source.close();
    }
}
