/*
 * Holds a success flag, a message and a detail. detail is never null, because both the short
 * constructor and a null argument store an empty string.
 */
package app.callbacks;

public final class StatusText {
    public final boolean success;
    public final String message;
    public final String detail;

    public StatusText(boolean success, String message) {
        this(success, message, "");
    }

    public StatusText(boolean success, String message, String detail) {
        this.success = success;
        this.message = message;
        this.detail = detail == null ? "" : detail;
    }
}
