package functions;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the function type of arity 6; hands on to kotlin.jvm.functions. */
public interface MultiplayerBridge extends kotlin.jvm.functions.Function6<Object, Object, Object, Object, Object, Object, Object> {
}
