/*
 * Static initializer that takes the top frame of a freshly created exception to build a
 * StackTraceElement under a "_COROUTINE." class name, then looks up the canonical names of
 * BaseContinuation and this class. Each lookup is wrapped so a thrown error becomes a failure
 * value from CoreUtils.createFailure, and Results.failureOf then selects a fixed fallback name
 * instead.
 */
package app.coroutines;

import continuations.BaseContinuation;
import jobs.CoreUtils;
import support.Results;

public abstract class StackTraceRecovery {
    public static final int marker;

    static {
        // marker is the only member set here, always to 0.
        marker = 0;
        Throwable probe = new Exception();
        String simpleName = CoreUtils.class.getSimpleName();
        StackTraceElement element = probe.getStackTrace()[0];
        new StackTraceElement("_COROUTINE.".concat(simpleName), "_", element.getFileName(), element.getLineNumber());
        Object name;
        try {
            name = BaseContinuation.class.getCanonicalName();
        } catch (Throwable e) {
            name = CoreUtils.createFailure(e);
        }
        String baseContinuationImplClassName = (String) (Results.failureOf(name) != null ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : name);
        Object recoveryName;
        try {
            recoveryName = StackTraceRecovery.class.getCanonicalName();
        } catch (Throwable e) {
            recoveryName = CoreUtils.createFailure(e);
        }
        String stackTraceRecoveryClassName = (String) (Results.failureOf(recoveryName) != null ? "kotlinx.coroutines.internal.StackTraceRecoveryKt" : recoveryName);
    }
}
