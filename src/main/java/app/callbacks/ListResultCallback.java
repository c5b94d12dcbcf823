/*
 * Callback receiving a success flag and an untyped list of results.
 */
package app.callbacks;

import java.util.List;

    public interface ListResultCallback {
        void onResult(boolean success, List list);
    }
