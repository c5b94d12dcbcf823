/*
 * Turns a stage's percentage into an overall one and forwards it with a stage label to the
 * callback, doing nothing when the callback is null.
 */
package app.callbacks;

// Maps a stage's 0-100 progress onto its share of the overall export progress.
public final class ProgressReporter {
    public final ChartActionCallback callback;
    public final int kind;

    public ProgressReporter(ChartActionCallback chartActionCallback, int kind) {
        this.kind = kind;
        this.callback = chartActionCallback;
    }

    public final void reportProgress(int progress) {
        switch (this.kind) {
            case 1:
                ChartActionCallback chartActionCallback = this.callback;
                if (chartActionCallback != null) {
                    // Kind 1 covers 55 to 100. With integer division, progress 50 gives 50*45/100
                    // = 22, plus 55 is 77, and progress 100 gives 100.
                    chartActionCallback.notifyResult((progress * 45) / 100 + 55, "混音并封装");
                    return;
                }
                return;
            default:
                ChartActionCallback chartActionCallback2 = this.callback;
                if (chartActionCallback2 != null) {
                    // Every other kind covers 45 to 100: progress 50 gives 2750/100 = 27, plus 45
                    // is 72, and progress 0 gives 45.
                    chartActionCallback2.notifyResult((progress * 55) / 100 + 45, "封装音频");
                    return;
                }
                return;
        }
    }
}
