package collections;

import kotlin.collections.CollectionsKt;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib helper used by AppUtils.kt; hands on to kotlin's joinTo. */
public final class JoinUtils {
    private JoinUtils() {}

    public static StringBuilder joinLinesTo(Iterable<?> lines, StringBuilder builder) {
        return CollectionsKt.joinTo(lines, builder, "\n", "", "", -1, "...", null);
    }
}
