/*
 * Coroutine context element that binds one value to a ThreadLocal while the coroutine runs.
 * updateThreadContext installs the value and returns the one it replaced. The caller must pass
 * that old value to restoreValue afterward, or the thread keeps this value. Lookup and removal
 * match on a ThreadLocalKey built from the same ThreadLocal, so this element acts as a
 * single-entry context.
 */
package app.coroutines;

import contexts.ContextElement;
import contexts.ContextKey;
import contexts.EmptyContext;
import contexts.ExecutionContext;
import functions.BinaryFunction;
import jobs.ThreadContextEntry;
import app.landelor.support.AppUtils;

public final class ThreadLocalElement implements ThreadContextEntry {
    public final Object value;
    public final ThreadLocal threadLocal;
    public final ThreadLocalKey key;

    /**
     * Only Integer values can be bound through this constructor, though the field is typed Object.
     */
    public ThreadLocalElement(Integer value, ThreadLocal threadLocal) {
        this.value = value;
        this.threadLocal = threadLocal;
        this.key = new ThreadLocalKey(threadLocal);
    }

    public final void restoreValue(Object oldValue) {
        threadLocal.set(oldValue);
    }

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        // A single element, so the operation runs exactly once, with the initial value and this
        // element.
        return operation.invoke(initial, this);
    }

    @Override
    public final ContextElement get(ContextKey contextKey) {
        // Two elements built on the same ThreadLocal have equal keys, so either one answers a
        // lookup made with the other's key.
        return AppUtils.areEqual(key, contextKey) ? this : null;
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    @Override
    public final Object updateThreadContext(ExecutionContext context) {
        ThreadLocal threadLocal = this.threadLocal;
        Object oldValue = threadLocal.get();
        threadLocal.set(this.value);
        return oldValue;
    }

    @Override
    public final ExecutionContext minusKey(ContextKey contextKey) {
        // Removing this element's own key leaves the empty context; any other key returns this
        // element unchanged.
        return AppUtils.areEqual(key, contextKey) ? EmptyContext.INSTANCE : this;
    }

    @Override
    public final ExecutionContext plus(ExecutionContext context) {
        // A null context fails this check before combining.
        AppUtils.checkParamNotNull(context, "context");
        return AppUtils.plusContext(this, context);
    }

    @Override
    public final String toString() {
        return "ThreadLocal(value=" + this.value + ", threadLocal = " + this.threadLocal + ")";
    }
}
