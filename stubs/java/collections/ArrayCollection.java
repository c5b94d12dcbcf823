package collections;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: a read-only collection view of an array. */
public final class ArrayCollection extends AbstractCollection<Object> {
    private final Object[] values;
    private final boolean isVarargs;

    public ArrayCollection(Object[] values, boolean isVarargs) {
        this.values = values;
        this.isVarargs = isVarargs;
    }

    @Override public int size() {
        return values.length;
    }

    @Override public Iterator<Object> iterator() {
        return new ArrayCursor(values);
    }

    /** A varargs array belongs to the caller already, so it is handed over without a copy. */
    @Override public Object[] toArray() {
        return isVarargs && values.getClass() == Object[].class ? values : Arrays.copyOf(values, values.length, Object[].class);
    }
}
