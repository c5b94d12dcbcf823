/*
 * A single callback; MainCallbacks answers it by starting LoginActivity for a result.
 */
package app.callbacks;

// 需要登录时的回调
public interface LoginListener {
    void onLoginRequired(LandelorDialog holder);
}
