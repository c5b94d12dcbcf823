/*
 * Fetches legal texts and then shows one of them, with each step chosen by kind. Kind 0 sends a
 * GET to /api/legal on the configured server and stores the privacy, agreement and redlines
 * strings from the JSON reply in the activity's contentCache. It then posts a kind 1 instance to
 * the UI thread. Any other kind hides the progress bar and loads the content for the selected tab.
 * The UI step is posted whether or not the fetch worked, so loadContent then sees whatever the
 * cache already held.
 */
package app.callbacks;

import android.view.View;

import app.landelor.support.AppUtils;
import com.ralvetix.landelor.ui.LegalActivity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;

import org.json.JSONObject;

/**
 * Loads legal content from the server, then shows the selected section on the UI thread.
 */
public final class LegalLoader implements Runnable {

    public final LegalActivity legalActivity;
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
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    builder.method("GET", null);
                    Request request = builder.build();
                    OkHttpClient client = legalActivity.httpClient;
                    // execute blocks until the reply arrives, so kind 0 has to run off the UI
                    // thread.
                    Response response = client.newCall(request).execute();
                    try {
                        int code = response.code();

                        // Any status outside 200–299 (for example 404) becomes an exception, and
                        // the cache is left unchanged.
                        if (200 > code || code >= 300) {
                            throw new Exception("http " + code);
                        }
                        ResponseBody body = response.body();
                        if (body == null) throw new Exception("empty");
                        BufferedSource source = body.source();
                        String json;
                        try {
                            // The content type's charset, UTF-8 when it names none; a byte-order
                            // mark at the start of the body overrides it.
                            MediaType type = body.contentType();
                            json = source.readString(Util.readBomAsCharset(source,
                                    type != null ? type.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8));
                        } catch (Throwable t) {
                            // The source is closed on the failure path as well as after a
                            // successful read, and the original throwable is rethrown.
                            AppUtils.closeFinally(source, t);
                            throw t;
                        }
                        AppUtils.closeFinally(source, null);
                        JSONObject root = new JSONObject(json);
                        HashMap cache = legalActivity.contentCache;
                        // A key missing from the reply is stored as an empty string, so after a
                        // successful parse all three keys are present.
                        cache.put("privacy", root.optString("privacy", ""));
                        cache.put("agreement", root.optString("agreement", ""));
                        cache.put("redlines", root.optString("redlines", ""));
                    } catch (Throwable t) {
                        // The response is closed on failure too. An error while closing is
                        // attached as suppressed, so the first failure is the one that propagates.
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

                legalActivity.runOnUiThread(new LegalLoader(legalActivity, 1));
                break;
        }
    }
}
