package kotlin.jvm.internal;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: a function that knows its arity (FunctionBase). */
public interface h_2 extends FunctionBase<Object> {
}
