package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the empty coroutine context. */
public final class EmptyContext implements ExecutionContext {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {}

    @Override public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return null;
    }

    @Override public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return initial;
    }

    @Override public CoroutineContext plus(CoroutineContext context) {
        return context;
    }

    @Override public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return this;
    }

    @Override public String toString() {
        return "EmptyCoroutineContext";
    }
}
