package app.context;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/** Stand-in (stubs/java) for the renamed empty coroutine context; hands on to kotlin-stdlib. */
public final class Contexts {
    public static final CoroutineContext DEFAULT = EmptyCoroutineContext.INSTANCE;

    private Contexts() {}
}
