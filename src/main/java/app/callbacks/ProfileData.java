/*
 * Plain mutable record of public fields with no logic; each field starts at Java's default value.
 */
package app.callbacks;

public final class ProfileData {
    public String title;
    public String author;
    public int level;
    public double score;
    public int index;
    public int likes;
    public int rank;
    public int width;
    public int height;
    public String label;
}
