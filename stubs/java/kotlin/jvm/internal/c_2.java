package kotlin.jvm.internal;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: a class reference backed by a Java class (ClassBasedDeclarationContainer). */
public interface c_2 extends ClassBasedDeclarationContainer {
    default Class<?> a() {
        return getJClass();
    }
}
