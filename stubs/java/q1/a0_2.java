package q1;

import okhttp3.Request;

/** Stand-in (stubs/java) for the renamed OkHttp request (okhttp3.Request). */
public final class a0_2 {
    public final Request request;

    public a0_2(Request request) {
        this.request = request;
    }
}
