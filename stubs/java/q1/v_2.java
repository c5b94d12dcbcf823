package q1;

/**
 * Stand-in (stubs/java) for the renamed OkHttp client builder (OkHttpClient.Builder) that LegalActivity fills:
 * r = connect timeout, s = read timeout, in milliseconds; 0 keeps OkHttp's default.
 */
public final class v_2 {
    public int r;
    public int s;
}
