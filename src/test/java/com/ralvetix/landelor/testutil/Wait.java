package com.ralvetix.landelor.testutil;

import org.robolectric.shadows.ShadowLooper;

/** Waits for a background thread's work, running what it posts to the main thread meanwhile. */
public final class Wait {
    public interface Check {
        boolean ok() throws Exception;
    }

    private Wait() {
    }

    /** Fails with "timed out" when the check is still false after 20 s. */
    public static void waitFor(Check done) {
        try {
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper();
                if (done.ok()) {
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }
}
