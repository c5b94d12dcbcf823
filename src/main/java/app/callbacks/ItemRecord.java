/*
 * Mutable holder for one item's media fields, timestamp and selection flag.
 */
package app.callbacks;

public final class ItemRecord {
    public String album;
    public String artist;
    public boolean selected;
    public String title;
    public long timestamp;
    public String url;
}
