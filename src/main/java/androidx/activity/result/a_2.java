package androidx.activity.result;

/**
 * Small shared helpers: string joins and the math of the editor view.
 */
public final class a_2 {
    private a_2() {}

    /** The y of a point at angle ang (radians) on a circle of radius r around c. */
    public static double circleY(double ang, double r, float c) {
        return Math.sin(ang) * r + c;
    }

    /** Linear interpolation from min towards max by frac, plus base. */
    public static double interpolate(double max, double min, double frac, double base) {
        return (max - min) * frac + base;
    }

    /** Text baseline for a line centred on y, from the font's descent and ascent. */
    public static float textBaseline(float descent, float ascent, float k, float y) {
        return y - (descent + ascent) * k;
    }

    /** a + b. */
    public static String concat(String a, String b) {
        return a + b;
    }

    /** a + b + c. */
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** a + i. */
    public static String concat(String a, int i) {
        return a + i;
    }

    /** a + i + b. */
    public static String concat(String a, int i, String b) {
        return a + i + b;
    }

    /** Appends a and b to sb and returns the whole text. */
    public static String appendAll(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** A builder starting with a. */
    public static StringBuilder newBuilder(String a) {
        return new StringBuilder(a);
    }
}
