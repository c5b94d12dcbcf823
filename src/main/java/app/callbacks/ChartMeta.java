/*
 * Plain mutable record of a chart's title, author, subtitle, cover URL, note and approval flag.
 */
package app.callbacks;

public final class ChartMeta {
        public String title;
        public String author;
        public String subtitle;
        public String coverUrl;
        public String note;
        public boolean approved;
    }
