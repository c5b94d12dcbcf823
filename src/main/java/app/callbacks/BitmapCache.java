/*
 * Caches bitmaps in an LruCache whose maxSize is measured in bytes, since each entry weighs its
 * bitmap's byte count.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache {
    public BitmapCache(int maxSize) { super(maxSize); }

    @Override
    public final int sizeOf(Object key, Object value) {
        Long k = (Long) key;
        return ((Bitmap) value).getByteCount();
    }
}
