/*
 * Abstract base for continuation steps that subclasses implement through invokeSuspend. toString
 * gives the simple class name, an "@" and a hex address from CoreUtils.
 */
package app.coroutines;

import jobs.CoreUtils;

public abstract class ContinuationBase {
    public abstract Object invokeSuspend(Object obj);

    @Override
    public final String toString() {
        return getClass().getSimpleName() + "@" + CoreUtils.hexAddress(this);
    }
}
