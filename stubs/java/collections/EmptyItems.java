package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib empty list used by AppUtils.kt; hands on to kotlin's emptyList(). */
public final class EmptyItems {
    public static final List<Object> INSTANCE = CollectionsKt.emptyList();

    private EmptyItems() {}
}
