/*
 * Receives a loaded list of items along with the request id it answers.
 */
package app.callbacks;

import java.util.ArrayList;

public interface ItemsCallback {
    void onLoaded(int requestId, ArrayList items);
}
