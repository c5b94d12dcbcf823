package coroutines;

import kotlin.coroutines.CoroutineContext;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: a coroutine context. */
public interface ExecutionContext extends CoroutineContext {
}
