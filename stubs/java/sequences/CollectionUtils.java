package sequences;

import java.util.Collection;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib helper used by AppUtils.kt (collectionSizeOrDefault, internal in kotlin-stdlib). */
public final class CollectionUtils {
    private CollectionUtils() {}

    public static int sizeOrDefault(Iterable<?> items, int defaultSize) {
        return items instanceof Collection ? ((Collection<?>) items).size() : defaultSize;
    }
}
