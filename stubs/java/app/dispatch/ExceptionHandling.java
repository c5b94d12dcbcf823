package app.dispatch;

import kotlin.coroutines.CoroutineContext;

/**
 * Stand-in (stubs/java) for the renamed kotlinx-coroutines handleCoroutineException: with no handler in the
 * context, the failure goes to the current thread's uncaught-exception handler.
 */
public final class ExceptionHandling {
    private ExceptionHandling() {}

    public static void handle(CoroutineContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
