package functions;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the function type of arity 4; hands on to kotlin.jvm.functions. */
public interface QueryRequest extends kotlin.jvm.functions.Function4<Object, Object, Object, Object, Object> {
}
