package functions;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the function type of arity 2; hands on to kotlin.jvm.functions. */
public interface SuspendBlock extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
