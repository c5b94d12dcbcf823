/*
 * Holds one chart list entry, with error message and error detail defaulting to empty strings.
 */
package app.callbacks;

public final class ChartEntry {
    public long timestamp;
    public String title;
    public String author;
    public String path;
    public boolean selected;

    public String coverPath;
    public boolean failed;
    public String errorMessage = "";
    public String errorDetail = "";
}
