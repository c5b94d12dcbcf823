package q1;

import java.io.Closeable;

import okhttp3.Response;

/** Stand-in (stubs/java) for the renamed OkHttp response: g = status code, j = body (null when none). */
public final class c0_2 implements Closeable {
    public final Response response;
    public final int g;
    public final e0_2 j;

    public c0_2(Response response) {
        this.response = response;
        this.g = response.code();
        this.j = response.body() != null ? new d0_2(response.body()) : null;
    }

    @Override public void close() {
        response.close();
    }
}
