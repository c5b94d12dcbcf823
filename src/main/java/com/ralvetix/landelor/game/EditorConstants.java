package com.ralvetix.landelor.game;

/**
 * The easing choices of the editor and how a choice is set on an event.
 */
public final class EditorConstants {

    /// rows of the easing spinner and of the MR preview; the index is the easing type, 7 is custom
    public static final String[] easingNames = {
            "线性", "正弦缓入", "正弦缓出", "正弦缓动", "二次缓入", "二次缓出", "二次缓动", "自定义"
    };

    /// bezier points a custom easing starts from: {x1, y1, x2, y2}
    public static final float[] DEFAULT_VALUE = {0.25f, 0.1f, 0.25f, 1f};

    /**
     * Sets the easing of the row uiIndex on a speed, move or line event. Colour and trigger
     * events have no easing and stay as they are.
     */
    public static void applyEasing(int uiIndex, Object event) {
        if (!(event instanceof TimedEvent)) return;
        if (uiIndex == 7) {
            applyValue(event, DEFAULT_VALUE);
            return;
        }
        TimedEvent e = (TimedEvent) event;
        e.easingType = uiIndex < 0 || uiIndex > 7 ? 0 : uiIndex;
        e.bezier = false;
        e.bezierLut = null;
    }

    /** Gives the event a custom bezier easing through the points (copied). */
    public static void applyValue(Object event, float[] points) {
        if (!(event instanceof TimedEvent)) return;
        TimedEvent e = (TimedEvent) event;
        e.easingType = 7;
        e.bezier = true;
        e.bezierPoints = points.clone();
        e.bezierLut = null;
    }

    private EditorConstants() {}
}
