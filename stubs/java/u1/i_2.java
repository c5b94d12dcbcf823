package u1;

import java.io.IOException;

import okhttp3.internal.connection.RealCall;
import q1.a0_2;
import q1.c0_2;
import q1.x_2;

/** Stand-in (stubs/java) for the renamed OkHttp call (okhttp3.internal.connection.RealCall). */
public final class i_2 {
    private final RealCall call;

    public i_2(x_2 client, a0_2 request, boolean forWebSocket) {
        call = new RealCall(client.client, request.request, forWebSocket);
    }

    /** Executes the call on this thread. */
    public c0_2 c() throws IOException {
        return new c0_2(call.execute());
    }
}
