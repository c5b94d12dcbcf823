/*
 * Delivers a failed result with an empty list. Both branches make the same call, so the mode value
 * does not change what the callback receives.
 */
package app.callbacks;

import java.util.ArrayList;

/** 把空结果（false + 空列表）通过 onResult 回调给请求调用方。 */
public final class EmptyListCallbackTask implements Runnable {
        public final ListResultCallback2 callback;
        public final int mode;

        public EmptyListCallbackTask(ListResultCallback2 cb, int mode) { this.mode = mode; this.callback = cb; }

        @Override
        public final void run() {
            switch (mode) {
                case 0:
                    // Each run creates a new list, so no list instance is shared between
                    // callbacks.
                    callback.onResult(false, new ArrayList<>());
                    break;
                default:
                    callback.onResult(false, new ArrayList<>());
            }
        }
    }
