/*
 * Callback that receives a success flag together with a JSON object.
 */
package app.callbacks;

import org.json.JSONObject;

public interface JsonResultCallback {
    void onResult(boolean ok, JSONObject json);
}
