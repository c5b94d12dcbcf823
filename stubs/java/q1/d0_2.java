package q1;

import c2.h_2;
import okhttp3.ResponseBody;

/** Stand-in (stubs/java) for the renamed OkHttp response body over a source: f is the body's source. */
public final class d0_2 extends e0_2 {
    public final h_2 f;

    public d0_2(ResponseBody body) {
        super(body);
        this.f = new h_2(body.source());
    }
}
