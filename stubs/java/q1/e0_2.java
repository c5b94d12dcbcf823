package q1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

/** Stand-in (stubs/java) for the renamed OkHttp response body (okhttp3.ResponseBody). */
public abstract class e0_2 {
    public final ResponseBody body;

    protected e0_2(ResponseBody body) {
        this.body = body;
    }

    /** The charset of the content type, UTF-8 when it names none. */
    public Charset a() {
        MediaType type = body.contentType();
        Charset charset = type != null ? type.charset(StandardCharsets.UTF_8) : null;
        return charset != null ? charset : StandardCharsets.UTF_8;
    }
}
