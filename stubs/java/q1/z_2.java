package q1;

import okhttp3.Request;
import okhttp3.RequestBody;

/** Stand-in (stubs/java) for the renamed OkHttp request builder (Request.Builder). */
public final class z_2 {
    private final Request.Builder builder = new Request.Builder();

    /** Sets the URL. */
    public z_2 d(String url) {
        builder.url(url);
        return this;
    }

    /** Sets the method and its body (null for GET). */
    public z_2 c(String method, RequestBody body) {
        builder.method(method, body);
        return this;
    }

    /** Builds the request. */
    public a0_2 a() {
        return new a0_2(builder.build());
    }
}
