/*
 * Unlike the Kotlin stdlib ListBuilder, which becomes read-only through build(), this one turns
 * read-only only when callers set the public readOnly field.
 */
package builders;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.RandomAccess;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the list behind buildList { }, read-only once built. */
public final class ListBuilder extends AbstractList<Object> implements RandomAccess {
    public static final ListBuilder EMPTY = new ListBuilder(0);
    static {
        EMPTY.readOnly = true;
    }

    private final ArrayList<Object> items;
    public boolean readOnly;

    public ListBuilder(int initialCapacity) {
        items = new ArrayList<>(initialCapacity);
    }

    public int getLength() {
        return items.size();
    }

    public void ensureMutable() {
        if (readOnly) throw new UnsupportedOperationException();
    }

    @Override public Object get(int index) {
        return items.get(index);
    }

    @Override public int size() {
        return items.size();
    }

    @Override public Object set(int index, Object element) {
        ensureMutable();
        return items.set(index, element);
    }

    @Override public void add(int index, Object element) {
        ensureMutable();
        items.add(index, element);
        modCount++;
    }

    @Override public Object remove(int index) {
        ensureMutable();
        modCount++;
        return items.remove(index);
    }
}
