package http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** Stand-in (stubs/java) for the renamed OkHttp client: builds an okhttp3.OkHttpClient from a ClientBuilder. */
public final class HttpClient {
    public final OkHttpClient client;

    public HttpClient(ClientBuilder builder) {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        if (builder.connectTimeout > 0) b.connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS);
        if (builder.readTimeout > 0) b.readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS);
        client = b.build();
    }
}
