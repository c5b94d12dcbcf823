package q1;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** Stand-in (stubs/java) for the renamed OkHttp client: builds an okhttp3.OkHttpClient from a v_2. */
public final class x_2 {
    public final OkHttpClient client;

    public x_2(v_2 builder) {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        if (builder.r > 0) b.connectTimeout(builder.r, TimeUnit.MILLISECONDS);
        if (builder.s > 0) b.readTimeout(builder.s, TimeUnit.MILLISECONDS);
        client = b.build();
    }
}
