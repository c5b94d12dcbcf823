package coroutines;

import kotlin.coroutines.CoroutineContext;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: one element of a coroutine context. */
public interface ContextElement extends ExecutionContext, CoroutineContext.Element {
}
