/*
 * Unlike the Kotlin stdlib MapBuilder, which turns read-only in build(), this one does so only
 * when callers set the public readOnly field.
 */
package builders;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the map behind buildMap { } and buildSet { }, read-only once built. */
public final class MapBuilder extends AbstractMap<Object, Object> {
    public static final MapBuilder EMPTY = new MapBuilder();
    static {
        EMPTY.readOnly = true;
    }

    private final LinkedHashMap<Object, Object> entries = new LinkedHashMap<>();
    public boolean readOnly;

    public int getLength() {
        return entries.size();
    }

    public void ensureMutable() {
        if (readOnly) throw new UnsupportedOperationException();
    }

    @Override public Object put(Object key, Object value) {
        ensureMutable();
        return entries.put(key, value);
    }

    @Override public Object remove(Object key) {
        ensureMutable();
        return entries.remove(key);
    }

    @Override public Set<Map.Entry<Object, Object>> entrySet() {
        return readOnly ? Collections.unmodifiableSet(entries.entrySet()) : entries.entrySet();
    }
}
