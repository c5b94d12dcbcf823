package functions;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the function type of arity 1; hands on to kotlin.jvm.functions. */
public interface ReadyNotifier extends kotlin.jvm.functions.Function1<Object, Object> {
}
