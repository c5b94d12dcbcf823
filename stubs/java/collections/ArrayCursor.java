package collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: an iterator over an array. */
public final class ArrayCursor implements Iterator<Object> {
    private final Object[] array;
    private int index;

    public ArrayCursor(Object[] array) {
        this.array = array;
    }

    @Override public boolean hasNext() {
        return index < array.length;
    }

    @Override public Object next() {
        if (index >= array.length) throw new NoSuchElementException(Integer.toString(index));
        return array[index++];
    }
}
