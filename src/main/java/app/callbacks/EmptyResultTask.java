/*
 * When run, tells a ListResultCallback that a request failed: whatever value mode holds, the
 * listener gets onResult(false, ...) with a newly created empty ArrayList, so it never receives
 * null or a list shared between runs.
 */
package app.callbacks;

import java.util.ArrayList;

// 向回调报告失败的空结果
public final class EmptyResultTask implements Runnable {
    public final int mode;
    public final ListResultCallback listener;

    public EmptyResultTask(ListResultCallback listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                this.listener.onResult(false, new ArrayList<>());
                return;
            }
            case 0: {
                this.listener.onResult(false, new ArrayList<>());
                return;
            }
        }
    }
}
