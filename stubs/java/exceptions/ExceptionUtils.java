package exceptions;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib helper used by AppUtils.kt; hands on to kotlin.ExceptionsKt. */
public final class ExceptionUtils {
    private ExceptionUtils() {}

    public static void addSuppressed(Throwable cause, Throwable exception) {
        kotlin.ExceptionsKt.addSuppressed(cause, exception);
    }
}
