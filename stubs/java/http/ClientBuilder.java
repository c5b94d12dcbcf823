package http;

/**
 * Stand-in (stubs/java) for the renamed OkHttp client builder (OkHttpClient.Builder) that SplashActivity fills:
 * the two timeouts in milliseconds; 0 keeps OkHttp's default.
 */
public final class ClientBuilder {
    public int connectTimeout;
    public int readTimeout;
}
