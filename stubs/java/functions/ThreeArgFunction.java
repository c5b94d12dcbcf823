package functions;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the function type of arity 3; hands on to kotlin.jvm.functions. */
public interface ThreeArgFunction extends kotlin.jvm.functions.Function3<Object, Object, Object, Object> {
}
