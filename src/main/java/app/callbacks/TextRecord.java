/*
 * Plain mutable holder of nine string fields, each null until assigned.
 */
package app.callbacks;

public final class TextRecord {
    public String author;
    public String avatar;
    public String note;
    public String coverUrl;
    public String subtitle;
    public String title;
    public String url;
    public String time;
    public String extra;
}
