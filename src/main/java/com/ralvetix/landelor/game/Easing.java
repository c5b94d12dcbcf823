package com.ralvetix.landelor.game;

/**
 * Easing curves: progress 0..1 in, eased progress out. The types follow the rows of
 * EditorConstants.easingNames; type 7 (custom) is a cubic bezier given by an event's points.
 */
public final class Easing {

    /// samples in a bezier lookup table, minus one
    private static final int LUT_STEPS = 64;

    static double ease(int type, double x) {
        switch (type) {
            case 1: return 1.0 - Math.cos(x * Math.PI / 2.0);
            case 2: return Math.sin(x * Math.PI / 2.0);
            case 3: return (1.0 - Math.cos(x * Math.PI)) / 2.0;
            case 4: return x * x;
            case 5: return 1.0 - (1.0 - x) * (1.0 - x);
            case 6: return x < 0.5 ? 2.0 * x * x : 1.0 - 2.0 * (1.0 - x) * (1.0 - x);
            default: return x;
        }
    }

    /**
     * The curve through (0,0), (x1,y1), (x2,y2), (1,1) for points {x1, y1, x2, y2}, as y sampled
     * at LUT_STEPS + 1 evenly spaced x in 0..1.
     */
    public static float[] buildBezierLut(float[] points) {
        float[] lut = new float[LUT_STEPS + 1];
        double x1 = points[0], y1 = points[1], x2 = points[2], y2 = points[3];
        for (int i = 0; i <= LUT_STEPS; i++) {
            double x = i / (double) LUT_STEPS;
            // Bisection on the curve parameter; x(s) rises for x1, x2 within 0..1.
            double lo = 0, hi = 1, s = x;
            for (int k = 0; k < 40; k++) {
                s = (lo + hi) / 2.0;
                if (bezier(s, x1, x2) < x) lo = s; else hi = s;
            }
            lut[i] = (float) bezier(s, y1, y2);
        }
        return lut;
    }

    /** y at x in 0..1 from a table of buildBezierLut. */
    static double sampleLut(float[] lut, double x) {
        double p = Math.max(0.0, Math.min(1.0, x)) * (lut.length - 1);
        int i = (int) Math.floor(p);
        if (i >= lut.length - 1) return lut[lut.length - 1];
        return lut[i] + (lut[i + 1] - lut[i]) * (p - i);
    }

    private static double bezier(double s, double p1, double p2) {
        double u = 1.0 - s;
        return 3.0 * u * u * s * p1 + 3.0 * u * s * s * p2 + s * s * s;
    }

    private Easing() {}
}
