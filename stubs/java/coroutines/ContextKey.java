package coroutines;

import kotlin.coroutines.CoroutineContext;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the key of a coroutine context element. */
public interface ContextKey extends CoroutineContext.Key<CoroutineContext.Element> {
}
