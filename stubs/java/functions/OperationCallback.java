package functions;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the function type of arity 0; hands on to kotlin.jvm.functions. */
public interface OperationCallback extends kotlin.jvm.functions.Function0<Object> {
}
