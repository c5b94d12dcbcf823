package coroutines;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: a continuation (kotlin.coroutines.Continuation). */
public interface CoroutineContinuation extends kotlin.coroutines.Continuation<Object> {
}
