package sequences;

import java.util.Collection;
import java.util.List;

import kotlin.collections.ArraysKt;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib helpers used by AppUtils.kt. */
public final class CollectionUtils {
    private CollectionUtils() {}

    public static <T> List<T> asList(T[] array) {
        return ArraysKt.asList(array);
    }

    public static int sizeOrDefault(Iterable<?> items, int defaultSize) {
        return items instanceof Collection ? ((Collection<?>) items).size() : defaultSize;
    }
}
