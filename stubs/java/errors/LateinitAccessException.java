package errors;

/**
 * Stand-in (stubs/java) for the renamed Kotlin-stdlib UninitializedPropertyAccessException used by AppUtils.kt
 * (the served class is final): thrown when a lateinit property is read before it is set.
 */
public class LateinitAccessException extends RuntimeException {
    public LateinitAccessException(String message) {
        super(message);
    }
}
