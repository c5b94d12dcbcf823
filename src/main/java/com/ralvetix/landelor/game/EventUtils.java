package com.ralvetix.landelor.game;

import java.util.List;

/**
 * Event values at a chart time t. Events are sorted by start time. Inside an event the value
 * goes from its start to its end value along the event's easing; between events the last end
 * value holds, and before the first event its start value.
 */
public final class EventUtils {

    /** x (start/end) of move or scale events at t; 0.5 when there are none. */
    public static double getMoveEventVal1(double t, List<MoveEvent> events, EventCursor cursor) {
        return valueAt(t, events, cursor, 1);
    }

    /** y (start2/end2) of move or scale events at t; 0.5 when there are none. */
    public static double getMoveEventVal2(double t, List<MoveEvent> events, EventCursor cursor) {
        return valueAt(t, events, cursor, 2);
    }

    /** Value of rotate, alpha or incline events at t; 0 when there are none. */
    public static double getEventVal(double t, List<LineEvent> events) {
        return valueAt(t, events, null, 3);
    }

    /** {r, g, b} of the colour events at t (linear), or null when there are none. */
    public static float[] getColorVal(double t, List<ColorEvent> events) {
        if (events == null || events.isEmpty()) return null;
        int i = find(t, events, null);
        if (i < 0) {
            ColorEvent e = events.get(0);
            return new float[]{e.startR, e.startG, e.startB};
        }
        ColorEvent e = events.get(i);
        if (t < e.endTime && e.endTime > e.startTime) {
            float f = (float) ((t - e.startTime) / (e.endTime - e.startTime));
            return new float[]{e.startR + (e.endR - e.startR) * f, e.startG + (e.endG - e.startG) * f,
                    e.startB + (e.endB - e.startB) * f};
        }
        return new float[]{e.endR, e.endG, e.endB};
    }

    /**
     * The speed integrated over t from 0 to t, the distance notes travel. With no speed events
     * the speed is 1.
     */
    public static double getFloorPosition(double t, List<SpeedEvent> events) {
        if (events == null || events.isEmpty()) return t;
        return integral(t, events) - integral(0.0, events);
    }

    /**
     * Eased progress 0..1 of an event at frac 0..1 of its span: its easing type or bezier
     * curve, cut to its easingLeft..easingRight window. Events without easing are linear.
     */
    public static double sampleEasing(double frac, Object event) {
        double f = frac > 0 ? Math.min(frac, 1.0) : 0.0;
        if (!(event instanceof TimedEvent)) return f;
        TimedEvent e = (TimedEvent) event;
        double l = e.easingLeft, r = e.easingRight;
        if (!(l >= 0 && r <= 1 && r > l)) {
            l = 0;
            r = 1;
        }
        if (l == 0 && r == 1) return curve(e, f);
        double c0 = curve(e, l), c1 = curve(e, r);
        return c1 == c0 ? f : (curve(e, l + (r - l) * f) - c0) / (c1 - c0);
    }

    private static double curve(TimedEvent e, double x) {
        if (e.bezier && e.bezierPoints != null && e.bezierPoints.length >= 4) {
            float[] lut = e.bezierLut;
            if (lut == null) e.bezierLut = lut = Easing.buildBezierLut(e.bezierPoints);
            return Easing.sampleLut(lut, x);
        }
        return Easing.ease(e.easingType, x);
    }

    private static double valueAt(double t, List<? extends TimedEvent> events, EventCursor cursor, int field) {
        if (events == null || events.isEmpty()) return field == 3 ? 0.0 : 0.5;
        int i = find(t, events, cursor);
        if (i < 0) return startValue(events.get(0), field);
        TimedEvent e = events.get(i);
        double a = startValue(e, field), b = endValue(e, field);
        if (t < e.endTime && e.endTime > e.startTime) {
            return a + (b - a) * sampleEasing((t - e.startTime) / (e.endTime - e.startTime), e);
        }
        return b;
    }

    private static double startValue(TimedEvent e, int field) {
        switch (field) {
            case 1: return ((MoveEvent) e).start;
            case 2: return ((MoveEvent) e).start2;
            case 3: return ((LineEvent) e).start;
            default: return ((SpeedEvent) e).value;
        }
    }

    private static double endValue(TimedEvent e, int field) {
        switch (field) {
            case 1: return ((MoveEvent) e).end;
            case 2: return ((MoveEvent) e).end2;
            case 3: return ((LineEvent) e).end;
            default: return ((SpeedEvent) e).endValue;
        }
    }

    private static double startTime(Object e) {
        return e instanceof ColorEvent ? ((ColorEvent) e).startTime : ((TimedEvent) e).startTime;
    }

    /** Index of the last event starting at or before t, or -1. */
    private static int find(double t, List<?> events, EventCursor cursor) {
        int n = events.size();
        if (cursor != null) {
            int c = cursor.index;
            if (c >= 0 && c < n && startTime(events.get(c)) <= t && (c + 1 >= n || startTime(events.get(c + 1)) > t)) {
                return c;
            }
        }
        int lo = 0, hi = n - 1, found = -1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (startTime(events.get(mid)) <= t) {
                found = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        if (cursor != null && found >= 0) cursor.index = found;
        return found;
    }

    /** The speed integrated from the first event's start to x. */
    private static double integral(double x, List<SpeedEvent> events) {
        SpeedEvent first = events.get(0);
        if (x <= first.startTime) return first.value * (x - first.startTime);
        double sum = 0;
        int n = events.size();
        for (int i = 0; i < n; i++) {
            SpeedEvent e = events.get(i);
            double next = i + 1 < n ? events.get(i + 1).startTime : Double.POSITIVE_INFINITY;
            double easedEnd = Math.min(e.endTime, next);
            double a = Math.min(x, easedEnd);
            if (a > e.startTime) sum += integrateEvent(e, e.startTime, a);
            double holdStart = Math.max(e.endTime, e.startTime);
            double b = Math.min(x, next);
            if (b > holdStart) sum += e.endValue * (b - holdStart);
            if (x <= next) break;
        }
        return sum;
    }

    /** ∫ speed over [a, b] inside the event's span (Simpson's rule, exact for linear and quadratic). */
    private static double integrateEvent(SpeedEvent e, double a, double b) {
        double dv = e.endValue - e.value;
        if (dv == 0) return e.value * (b - a);
        double dur = e.endTime - e.startTime;
        int n = 16;
        double h = (b - a) / n, sum = 0;
        for (int k = 0; k <= n; k++) {
            double x = a + k * h;
            double v = e.value + dv * sampleEasing((x - e.startTime) / dur, e);
            sum += v * (k == 0 || k == n ? 1 : (k % 2 == 1 ? 4 : 2));
        }
        return sum * h / 3.0;
    }

    private EventUtils() {}
}
