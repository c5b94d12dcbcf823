/*
 * Context key whose identity is the ThreadLocal it wraps, so two keys built from the same
 * ThreadLocal compare equal.
 */
package app.coroutines;

import contexts.ContextKey;
import app.landelor.support.AppUtils;

public final class ThreadLocalKey implements ContextKey {
    public final ThreadLocal threadLocal;

    public ThreadLocalKey(ThreadLocal threadLocal) {
        this.threadLocal = threadLocal;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThreadLocalKey)) {
            return false;
        }
        // Keys wrapping different ThreadLocals are unequal even when the thread-local values
        // match.
        if (AppUtils.areEqual(this.threadLocal, ((ThreadLocalKey) obj).threadLocal)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null threadLocal makes this throw NullPointerException.
        return this.threadLocal.hashCode();
    }

    @Override
    public final String toString() {
        return "ThreadLocalKey(threadLocal=" + this.threadLocal + ")";
    }
}
