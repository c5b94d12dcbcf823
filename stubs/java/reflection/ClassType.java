package reflection;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: a class reference (kotlin.reflect.KClass). */
public interface ClassType extends kotlin.reflect.KClass<Object> {
}
