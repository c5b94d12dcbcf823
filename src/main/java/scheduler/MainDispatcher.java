/*
 * Holds one shared instance of this AppUtils subclass.
 */
package scheduler;

public final class MainDispatcher extends app.landelor.support.AppUtils {
    public static final MainDispatcher INSTANCE = new MainDispatcher();
}
