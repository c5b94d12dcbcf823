package app.callbacks;

import android.view.View;

import app.landelor.support.AppUtils;
import com.ralvetix.landelor.ui.LegalActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads legal content from the server, then shows the selected section on the UI thread.
 */
public final class LegalLoader implements Runnable {

    public final LegalActivity legalActivity;
    /**
     * Kind 0 fetches on a background thread. Any other value must run on the UI thread to show the
     * section.
     */
    public final int kind;

    public LegalLoader(LegalActivity legalActivity, int kind) {
        this.kind = kind;
        this.legalActivity = legalActivity;
    }

    @Override
    public void run() {
        switch (kind) {
            default:
                legalActivity.progressBar.setVisibility(View.GONE);
                // selectedTab must be a valid index into TAB_KEYS.
                legalActivity.loadContent(LegalActivity.TAB_KEYS[legalActivity.selectedTab]);
                break;
            case 0:
                try {
                    String url = AppUtils.getServerUrl(legalActivity).concat("/api/legal");
                    q1.z_2 builder = new q1.z_2();
                    builder.d(url);
                    builder.c("GET", null);
                    q1.a0_2 request = builder.a();
                    q1.x_2 client = legalActivity.httpClient;
                    q1.c0_2 response = new u1.i_2(client, request, false).c();
                    try {
                        int code = response.g;

                        // Non-2xx status codes are treated as failure, for example "http 404".
                        if (200 > code || code >= 300) {
                            throw new Exception("http " + code);
                        }
                        q1.e0_2 body = response.j;
                        if (body == null) throw new Exception("empty");
                        c2.h_2 source = ((q1.d0_2) body).f;
                        String json;
                        try {
                            json = source.u(r1.b.r(source, body.a()));
                        } catch (Throwable t) {
                            AppUtils.closeFinally(source, t);
                            throw t;
                        }
                        AppUtils.closeFinally(source, null);
                        JSONObject root = new JSONObject(json);
                        // The cache is filled only after the whole body has parsed. Missing keys
                        // are stored as empty strings.
                        HashMap cache = legalActivity.contentCache;
                        cache.put("privacy", root.optString("privacy", ""));
                        cache.put("agreement", root.optString("agreement", ""));
                        cache.put("redlines", root.optString("redlines", ""));
                    } catch (Throwable t) {
                        // The response is closed on error too, and a failure to close is attached
                        // to the original exception as suppressed.
                        try {
                            response.close();
                        } catch (Throwable suppressed) {
                            t.addSuppressed(suppressed);
                        }
                        throw t;
                    }
                    response.close();
                } catch (Exception ignored) {
                }

                // All failures are swallowed above, so this UI step always runs. It hides the
                // loading view even when the fetch failed.
                legalActivity.runOnUiThread(new LegalLoader(legalActivity, 1));
                break;
        }
    }
}
