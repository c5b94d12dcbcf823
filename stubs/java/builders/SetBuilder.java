package builders;

import java.util.AbstractSet;
import java.util.Iterator;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the set behind buildSet { }, kept as the keys of a MapBuilder. */
public final class SetBuilder extends AbstractSet<Object> {
    public static final SetBuilder EMPTY = new SetBuilder(MapBuilder.EMPTY);

    public final MapBuilder backing;

    public SetBuilder(MapBuilder backing) {
        this.backing = backing;
    }

    @Override public boolean add(Object element) {
        boolean added = !backing.containsKey(element);
        backing.put(element, Boolean.TRUE);
        return added;
    }

    @Override public Iterator<Object> iterator() {
        return backing.keySet().iterator();
    }

    @Override public int size() {
        return backing.getLength();
    }
}
