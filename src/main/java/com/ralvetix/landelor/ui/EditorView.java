package com.ralvetix.landelor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import effects.HitEffect;

import com.ralvetix.landelor.game.Chart;
import com.ralvetix.landelor.game.ColorEvent;
import com.ralvetix.landelor.game.Easing;
import com.ralvetix.landelor.game.EditorConstants;
import com.ralvetix.landelor.game.EventCursor;
import com.ralvetix.landelor.game.EventUtils;
import com.ralvetix.landelor.game.JudgeLine;
import com.ralvetix.landelor.game.LineEvent;
import com.ralvetix.landelor.game.LineState;
import com.ralvetix.landelor.game.MoveEvent;
import com.ralvetix.landelor.game.Note;
import com.ralvetix.landelor.game.SpeedEvent;
import com.ralvetix.landelor.game.TimedEvent;
import com.ralvetix.landelor.game.TriggerEvent;

import bridge.ActivityRef;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.callbacks.ChartActionCallback;
import callbacks.ChartEditorCallback;
import callbacks.EditorCallback;
import app.callbacks.EditorViewTicker;
import app.callbacks.NoteComparator;
import app.callbacks.PositionUpdateRunnable;
import app.callbacks.PreviewHitListener;
import app.callbacks.TaggedValue;
import app.callbacks.TaskRunnable;
import app.callbacks.TrieNode;

/**
 * Events are held as plain Object and told apart with instanceof. SpeedEvent, MoveEvent, LineEvent
 * and ColorEvent carry a start time, an end time, a start value and an end value. TriggerEvent has
 * a single time, which the static accessors below return as both its start and its end, and it has
 * no value.
 */
public class EditorView extends View {
    // 事件轨道类型：1=速度 2=移动 3=旋转 4=显隐 5=缩放 6=倾斜 7=颜色 8=触发器
    public static final int[] EVENT_MODES = {1, 2, 3, 4, 5, 6, 7, 8};
    // 预览面板中可选的判定线颜色
    public static final int[] PREVIEW_COLORS = {-1, -10493728, -495247, -11870592, -278748, -5796870, -10443270, -28749};
    /**
     * Number of swatches; it sets both their layout in drawPreview and the range of indices that
     * the swatch tap test in onTouchEvent accepts.
     */
    public static final int PREVIEW_COLOR_COUNT = EditorView.PREVIEW_COLORS.length;
    /**
     * Dash pattern of 8px drawn and 6px gap. It is shared by the dashed lower edge of trivial
     * event bars and the dashed rotation ring in drawPreview.
     */
    public static final DashPathEffect DASH_PATH = new DashPathEffect(new float[]{8.0F, 6.0F}, 0.0F);
    // 预览背景封面
    public Bitmap previewCover;
    /**
     * Beat and position of the note or event grabbed when a group drag starts. During mode 8 and
     * mode 10 moves, the finger's snapped shift from these values is added to every stored origin.
     */
    public double anchorTime;
    public double anchorPosX;
    /**
     * Cast to ActivityRef, whose target activity receives setWizardStage(2) on entering the
     * preview and setWizardStage(0) in onLeavePreview.
     */
    public EditorCallback mrWizardListener;
    /**
     * Pending long press on empty space, posted by armLongPress. It is removed when the finger
     * moves far enough to create a note or an event, on release, and when a second finger lands.
     */
    public PositionUpdateRunnable dragScrollTask;
    /**
     * Delayed task posted in the preview when the finger lands on the rotation ring;
     * cancelLongPress removes it.
     */
    public Runnable holdTask;
    /**
     * Long press for a touched note or event point, posted 450ms after ACTION_DOWN. It is dropped
     * once the finger travels more than 10px or lifts.
     */
    public Runnable longPressTask;
    /**
     * Note being placed. It goes into the current note list only on ACTION_UP and is then set back
     * to null.
     */
    public Note newNote;
    /**
     * Beat difference between the grabbed object's time and the finger's beat at ACTION_DOWN.
     * Moves add it back, so the object keeps its distance from the finger instead of jumping under
     * it.
     */
    public double touchBeatOffset;
    /**
     * Same role as touchBeatOffset, for the horizontal note position.
     */
    public double touchPosOffset;
    // ── 外部监听 ──
    public ChartEditorCallback listener;
    // ── 谱面数据 ──
    public Chart chart;
    /**
     * Cast in processHits to ChartActionCallback, whose target activity supplies the SoundPool and
     * the sound ids. Without it, hit effects still spawn but no sound plays.
     */
    public PreviewHitListener previewHitListener;
    // 图标
    public Bitmap clickIcon;
    /**
     * Density samples drawn in the right-hand panel. The whole array covers the beats where beat ×
     * 1.875 / previewBpm runs from 0 up to previewScale.
     */
    public float[] previewCurve;
    public Bitmap holdIcon;
    public Bitmap dragIcon;
    public Bitmap flickIcon;
    /**
     * Note under edit, compared by identity when the selection corners are drawn.
     */
    public Note selectedNote;
    /**
     * Width of the left ruler in px. initPaints replaces this default with a value derived from
     * the screen density.
     */
    public int leftMargin = 36;
    /**
     * Index into chart.judgeLineList. getCurrentLine returns null when it is out of range, and
     * most methods then do nothing.
     */
    public int currentLine = 0;
    /**
     * Chooses notesAbove or notesBelow as the list that getCurrentNotes returns for hit tests,
     * placement, duplication and deletion.
     */
    public boolean editingAbove = true;
    /**
     * Track shown in the single-track curve editor: 0 means none, and 1..8 follow EVENT_MODES. It
     * also picks the list that getEventList returns and the class that createEvent builds, so code
     * that needs another track switches it for the duration of the call.
     */
    public int eventMode = 0;
    public int selectedType = 1;       // 1=TAP, 2=DRAG, 3=HOLD, 4=FLICK
    public double zoom = 20.0;         // 像素/拍
    /**
     * Horizontal spread factor for note positions. Pinching and setZoom scale it by the same ratio
     * as zoom and keep it within 0.5..12.
     */
    public double noteScale = 1.2;
    /**
     * Scroll offset in beats, never set below 0 by the scroll paths. The bottom of the grid area,
     * at y = height − 26, shows beat viewStartBeat − 8.
     */
    public double viewStartBeat = 0.0;
    /**
     * Grid steps per beat, used by snapBeat, the minimum hold length and the minimum event length.
     * setSubdivision keeps it at 1 or more.
     */
    public int subdivision = 4;
    /**
     * Beat of the playhead line. syncPlayhead moves it to the middle of the grid area after each
     * scroll or pinch step.
     */
    public double playheadBeat = 0.0;
    /**
     * When true, setPlayheadBeat also scrolls the view so the playhead keeps a fixed place on
     * screen.
     */
    public boolean autoFollow = false;
    /**
     * While true, each scroll drag step notifies the activity through onScrollWhilePlaying.
     */
    public boolean editPlaying = false;
    /**
     * Hit effects in spawn order, capped at 80 by dropping the oldest.
     */
    public final ArrayList<HitEffect> hitEffects = new ArrayList<>();
    public final HashSet<Note> passedNotes = new HashSet<>();  // 已播放过的音符
    public final HashSet<Note> passedHolds = new HashSet<>();  // 已播放过尾的 hold
    /**
     * Scale used when mapping beats onto previewCurve; setPreviewData replaces non-positive values
     * with 1.
     */
    public double previewScale = 1.0;
    /**
     * Tempo used for the density mapping and for turning playheadBeat into the time passed to
     * computeState for the guide; setPreviewData replaces non-positive values with 120.
     */
    public double previewBpm = 120.0;
    /**
     * Index of the selected event in its track's list, or −1. In the curve editor it marks the
     * point that is drawn larger.
     */
    public int selectedIndex = -1;
    /**
     * Selected event on the event layer, compared by identity; selectedMode holds its track.
     */
    public Object selectedObj = null;
    public int selectedMode = 0;
    /**
     * End value minus start value of the grabbed event. Mode 4 drags keep it constant while the
     * start value moves, so the event's slope is preserved.
     */
    public double dragOffset = 0.0;
    // 0=无 1=创建音符 2=移动音符 3=拉伸Hold 4=拖动事件点 5=双指缩放 6=滚动
    // 7=框选 8=移动框选音符 9=移动事件 10=移动框选事件 11=创建事件
    public int touchMode = 0;
    /**
     * Makes touches on empty space scroll instead of placing notes or arming event creation.
     * setBoxMode turns it off.
     */
    public boolean dragMode = false;
    /**
     * Makes touches on empty note space start a box selection (touchMode 7). It is checked before
     * dragMode in onTouchEvent, so it wins when both are set.
     */
    public boolean boxMode = false;
    /**
     * Switches onDraw and onTouchEvent to the multi-track event layer, with notes dimmed to alpha
     * 60 underneath.
     */
    public boolean eventLayerVisible = false;
    /**
     * Times of the boxSelection notes when a group drag starts, at the same indices as
     * boxSelection.
     */
    public final ArrayList<Double> originTimes = new ArrayList<>();
    /**
     * Positions of the boxSelection notes when a group drag starts, at the same indices as
     * boxSelection.
     */
    public final ArrayList<Double> originPositions = new ArrayList<>();
    /**
     * Set by a touch on empty note space. A move of more than 10px then turns it into a note that
     * follows the finger, and a release without such a move places a note at the release point.
     */
    public boolean createArmed = false;
    /**
     * Box selection corners in view px. Their order is normalized with min and max wherever they
     * are read.
     */
    public float boxStartX = 0.0F;
    public float boxStartY = 0.0F;
    public float boxEndX = 0.0F;
    public float boxEndY = 0.0F;
    /**
     * Notes picked by the box, taken from both notesAbove and notesBelow. Group drag, delete and
     * duplicate act on all of them.
     */
    public final ArrayList<Note> boxSelection = new ArrayList<>();
    /**
     * Defaults copied into each note created by a touch.
     */
    public double noteSpeed = 1.0;
    public float noteSize = 1.0F;
    public float noteAlpha = 1.0F;
    public float noteVisibleTime = -1.0F;
    public float noteYOffset = 0.0F;
    public boolean noteIsFake = false;
    /**
     * When set, ACTION_DOWN only reports the touched position and beat through showPickInfo and
     * starts no edit.
     */
    public boolean pickMode = false;
    /**
     * Track of events created by swiping up on the event layer. setCreateEventType replaces values
     * outside 1..8 with 2.
     */
    public int createEventType = 2;
    /**
     * Events picked by the box or produced by duplication; boxEventModes holds each one's track at
     * the same index.
     */
    public final ArrayList<Object> boxEventSelection = new ArrayList<>();
    public final ArrayList<Integer> boxEventModes = new ArrayList<>();
    /**
     * Start time of the event grabbed in mode 9; with origEnd it gives the length that a move
     * keeps.
     */
    public double origStart = 0.0;
    public double origEnd = 0.0;
    /**
     * Start and end times of boxEventSelection when a group drag starts, at the same indices as
     * the selection.
     */
    public final ArrayList<Double> boxEventStarts = new ArrayList<>();
    public final ArrayList<Double> boxEventEnds = new ArrayList<>();
    /**
     * Set when the finger lands on empty event-layer space. An upward swipe of more than 12px then
     * creates an event.
     */
    public boolean scrollPending = false;
    /**
     * Unsnapped beat of the landing point; the created event starts at its snapped value.
     */
    public double scrollStartBeat = 0.0;
    /**
     * Landing X, which gives the created event its initial value.
     */
    public double scrollStartX = 0.0;
    /**
     * True when ACTION_DOWN hit the event that was already selected; a release without dragging
     * then clears the selection.
     */
    public boolean reselected = false;
    /**
     * Set once a mode 9 drag moves more than 6px. It stops the release from opening the editor or
     * deselecting.
     */
    public boolean draggedEvent = false;
    /**
     * Makes touches on empty event-layer space scroll instead of arming creation, and stops the
     * editor from opening after event taps.
     */
    public boolean eventMoveMode = false;
    /**
     * Event being drawn by the swipe-up gesture (touchMode 11). It is already in its list, and
     * pendingEventMode holds its track.
     */
    public Object pendingEvent = null;
    public int pendingEventMode = 0;
    /**
     * When set, the next touch on a note or event first runs duplicateSelection, and the drag that
     * follows works on the resulting selection.
     */
    public boolean pastePending = false;
    public int mrStage = 0;  // 0=关闭, 1=等长条, 2=预览
    /**
     * Guards onLeavePreview, which does nothing while this is false; resetState clears it.
     */
    public boolean previewActive = false;
    /**
     * The line the free preview refers to (none in free preview), and whether the wizard is busy.
     */
    public Object mrRefLine = null;
    public boolean wizardBusy = false;
    /**
     * Event bar drawn in wizard stage 1. computeEventValues leaves it out, and resetState removes
     * it from the move and rotate lists.
     */
    public Object moveRefEvent = null;
    public double moveStartTime = 0.0;
    public double moveEndTime = 0.0;
    /**
     * Line X at moveStartTime, read from computeEventValues. X and Y are fractions of the view,
     * with Y counted up from the bottom, and the preview shows them plus the user's pan.
     */
    public double baseX = 0.0;
    public double baseY = 0.0;
    /**
     * Line rotation in degrees at moveStartTime; the preview adds previewRotation to it.
     */
    public double baseRotation = 0.0;
    /**
     * Offsets added by preview drags: pan values in view fractions, rotation in degrees.
     */
    public double previewPanX = 0.0;
    public double previewPanY = 0.0;
    public double previewRotation = 0.0;
    /**
     * Alpha at the bar's start, taken from the line's state.
     */
    public double previewFadeStart = 1.0;
    /**
     * End alpha chosen on the preview slider, 0..1.
     */
    public double previewFadeEnd = 1.0;
    /**
     * Chosen end color, one of PREVIEW_COLORS.
     */
    public int previewColor = -1;
    /**
     * Index into EditorConstants.easingNames picked in the preview list, 0..7.
     */
    public int previewLineIndex = 0;
    /**
     * Easing applied by createEvent to new events and preselected in the preview. setDefaultEasing
     * replaces values outside 0..7 with 0.
     */
    public int defaultEasingIndex = 0;
    /**
     * Last preview touch point. Each move adds the change since this point and then replaces it,
     * so pans build up step by step.
     */
    public float previewTouchDownX = 0.0F;
    public float previewTouchDownY = 0.0F;
    /**
     * Finger angle in degrees around the preview center at the last move, used to turn each move
     * into a small rotation step.
     */
    public float previewRotateAnchor = 0.0F;
    /**
     * 0 idle, 1 free pan, 2 pan X, 3 pan Y, 4 on the ring waiting to rotate, 5 rotating, 6 fade
     * slider, 7 swatch, 8 easing list; moves ignore modes 7 and 8.
     */
    public int previewTouchMode = 0;
    public float lastTouchX = 0.0F;
    public float lastTouchY = 0.0F;
    /**
     * Guards updateAutoScroll so longPressRunnable is posted only when the finger enters the top
     * band, not on every move inside it.
     */
    public boolean autoScrolling = false;
    /**
     * Task posted 16ms after the finger enters the top 100px while a hold is stretched or an event
     * is drawn. It is removed on leaving that band, on release and in resetState.
     */
    public final EditorViewTicker longPressRunnable = new EditorViewTicker(this, 0);
    /**
     * Finger distance at the previous pinch step. handlePinch scales from these pinch fields and
     * then updates them, so each step applies only the change since the last one.
     */
    public float pinchStartDist = 0.0F;
    /**
     * Scroll offset at the previous pinch step; it also serves as the base that touchMode 6 scroll
     * drags add to.
     */
    public double pinchStartViewStart = 0.0;
    public double pinchStartZoom = 42.0;
    public double pinchStartNoteScale = 1.2;
    // ── 画笔 ──
    public final Paint beatLinePaint = new Paint();    // 全拍线
    public final Paint subBeatPaint = new Paint();     // 细分线
    public final Paint centerPaint = new Paint();      // 中轴
    public final Paint notePaint = new Paint();        // 音符
    public final Paint labelPaint = new Paint();       // 文字标签
    public final Paint playheadPaint = new Paint();    // 播放头
    public final Paint borderPaint = new Paint();      // 边框
    /**
     * Fill drawn over the grid behind the event layer and behind the curve editor.
     */
    public final Paint panelFillPaint = new Paint();
    public final Paint boxSelectPaint = new Paint();   // 框选矩形
    public final Paint pointPaint = new Paint();       // 事件点
    /**
     * Stroke for the value curve in the single-track editor.
     */
    public final Paint curvePaint = new Paint();
    public final Paint accentPaint = new Paint();
    /**
     * Shared by the judge-line guide in onDraw and by the strokes in drawPreview, which change its
     * color, alpha, style, path effect and width.
     */
    public final Paint guidePaint = new Paint();
    /**
     * Draws the 1-based line number at one end of the guide.
     */
    public final Paint indexPaint = new Paint();
    public final Paint outlinePaint = new Paint();
    public final Paint bigTextPaint = new Paint();
    public final Paint smallTextPaint = new Paint();
    public final Paint strokePaint = new Paint();
    public final Paint plainPaint = new Paint();
    public final Paint eventItemPaint = new Paint();   // 事件条专用
    /**
     * Ruler paints. They are final without an initializer, so every constructor must create them.
     */
    public final Paint bgPaint;
    public final Paint gridPaint;
    public final Paint gridStrongPaint;
    public final Paint rulerTextPaint;
    /**
     * ACTION_DOWN point for single-finger gestures. The move thresholds of 6, 10 and 12px and the
     * scroll deltas are measured from it.
     */
    public float downX;
    public float downY;
    /**
     * Selects dark or light colors in updatePaints, drawRuler and the event layer.
     */
    public boolean darkTheme;

    /**
     * The paints must exist before initPaints runs, because initPaints styles them, reads
     * resources and loads assets; the other two constructors repeat the same steps.
     */
    public EditorView(Context ctx) {
        super(ctx);
        new Paint();
        new Paint();
        bgPaint = new Paint();
        gridPaint = new Paint();
        gridStrongPaint = new Paint();
        rulerTextPaint = new Paint();
        downX = 0.0F;
        downY = 0.0F;
        darkTheme = false;
        initPaints();
    }

    /**
     * A ColorEvent is reduced to its red channel, and triggers and unknown types give 0, so all
     * value-based code sees a color event through its red channel only.
     */
    public static double getEventEndValue(Object evt) {
        if (evt instanceof SpeedEvent) return ((SpeedEvent) evt).endValue;
        if (evt instanceof MoveEvent) return ((MoveEvent) evt).end;
        if (evt instanceof LineEvent) return ((LineEvent) evt).end;
        if (evt instanceof ColorEvent) return ((ColorEvent) evt).endR;
        return 0;
    }

    /**
     * A TriggerEvent has a single time, so setting its end time also moves its start; unknown
     * types are ignored.
     */
    public static void setEventEndTime(double v, Object evt) {
        if (evt instanceof SpeedEvent) ((SpeedEvent) evt).endTime = v;
        else if (evt instanceof MoveEvent) ((MoveEvent) evt).endTime = v;
        else if (evt instanceof LineEvent) ((LineEvent) evt).endTime = v;
        else if (evt instanceof ColorEvent) ((ColorEvent) evt).endTime = v;
        else if (evt instanceof TriggerEvent) ((TriggerEvent) evt).time = v;
    }

    /**
     * Triggers and unknown types are ignored. A ColorEvent gets only its red channel, narrowed to
     * float.
     */
    public static void setEventEndValue(double v, Object evt) {
        if (evt instanceof SpeedEvent) ((SpeedEvent) evt).endValue = v;
        else if (evt instanceof MoveEvent) ((MoveEvent) evt).end = v;
        else if (evt instanceof LineEvent) ((LineEvent) evt).end = v;
        else if (evt instanceof ColorEvent) ((ColorEvent) evt).endR = (float) v;
    }

    /**
     * For a TriggerEvent this writes the same time field as setEventEndTime.
     */
    public static void setEventStartTime(double v, Object evt) {
        if (evt instanceof SpeedEvent) ((SpeedEvent) evt).startTime = v;
        else if (evt instanceof MoveEvent) ((MoveEvent) evt).startTime = v;
        else if (evt instanceof LineEvent) ((LineEvent) evt).startTime = v;
        else if (evt instanceof ColorEvent) ((ColorEvent) evt).startTime = v;
        else if (evt instanceof TriggerEvent) ((TriggerEvent) evt).time = v;
    }

    /**
     * Mirrors setEventEndValue for the start value, with the same red-only handling of color
     * events.
     */
    public static void setEventStartValue(double v, Object evt) {
        if (evt instanceof SpeedEvent) ((SpeedEvent) evt).value = v;
        else if (evt instanceof MoveEvent) ((MoveEvent) evt).start = v;
        else if (evt instanceof LineEvent) ((LineEvent) evt).start = v;
        else if (evt instanceof ColorEvent) ((ColorEvent) evt).startR = (float) v;
    }

    /**
     * Returns 0 for unknown types, which isTrivialEvent then counts as starting at beat 0.
     */
    public static double getEventStartTime(Object evt) {
        if (evt instanceof SpeedEvent) return ((SpeedEvent) evt).startTime;
        if (evt instanceof MoveEvent) return ((MoveEvent) evt).startTime;
        if (evt instanceof LineEvent) return ((LineEvent) evt).startTime;
        if (evt instanceof ColorEvent) return ((ColorEvent) evt).startTime;
        if (evt instanceof TriggerEvent) return ((TriggerEvent) evt).time;
        return 0;
    }

    /**
     * Returns 0 for a TriggerEvent, which has no value.
     */
    public static double getEventStartValue(Object evt) {
        if (evt instanceof SpeedEvent) return ((SpeedEvent) evt).value;
        if (evt instanceof MoveEvent) return ((MoveEvent) evt).start;
        if (evt instanceof LineEvent) return ((LineEvent) evt).start;
        if (evt instanceof ColorEvent) return ((ColorEvent) evt).startR;
        return 0;
    }

    /**
     * Display names for tracks 1..8, empty for any other value; used in the event-layer labels and
     * the curve editor title.
     */
    public static String getEventModeName(int m) {
        switch (m) {
            case 1: return "速度";
            case 2: return "移动";
            case 3: return "旋转";
            case 4: return "显隐";
            case 5: return "缩放";
            case 6: return "倾斜";
            case 7: return "颜色";
            case 8: return "触发器";
            default: return "";
        }
    }

    /**
     * Value range for each track, used to map values to X in valueToX and back. Tracks outside
     * 1..7 fall back to 0..1. For example, track 3 maps −180 to the left end of the note area and
     * 180 to its right end.
     */
    public static double[] getEventModeRange(int m) {
        switch (m) {
            case 1: return new double[]{0.0, 4.0};
            case 2: return new double[]{-0.5, 1.5};
            case 3: return new double[]{-180.0, 180.0};
            case 4: return new double[]{-1.0, 1.0};
            case 5: return new double[]{0.0, 3.0};
            case 6: return new double[]{-90.0, 90.0};
            case 7: return new double[]{0.0, 1.0};
            default: return new double[]{0.0, 1.0};
        }
    }

    /**
     * Prints values within 1e-6 of a whole number without decimals and others with two decimals,
     * so 3.0000001 gives "3" and 1.5 gives "1.50"; Locale.US keeps the dot as the decimal
     * separator.
     */
    public static String formatValue(double v) {
        if (Math.abs(v - Math.round(v)) < 1e-6) return String.valueOf(Math.round(v));
        return String.format(Locale.US, "%.2f", v);
    }

    // 起点为 0 且持续极长（或无尽）的基础事件
    public static boolean isTrivialEvent(Object o) {
        if (o == null) return true;
        if (o instanceof TriggerEvent) return false;
        if (getEventStartTime(o) > 1e-06) return false;
        double endTime = getEventEndTime(o);
        // True when either test passes, provided the start was at most 1e-6. Start 0 with end 24
        // is trivial; start 0 with end 8 is not, and neither is start 1 with end 999999, which
        // already failed the start check.
        return !(endTime >= 999999.0) && !(endTime - getEventStartTime(o) >= 23.999999) ? false : true;
    }

    /**
     * Maps a touch X to 0..1 along the fade slider track in drawPreview, which runs from 16px
     * inside the panel's left edge to 16px inside its right edge. With w = 1000 the panel is 280px
     * wide and centered at 500, the track runs 376..624, and x = 500 gives 0.5; points beyond
     * either end clamp to 0 or 1.
     */
    public static double computeScaleRatio(float x, int w) {
        float fw = w;
        float panelWidthPx = Math.min(280.0F, 0.62F * fw);
        float mid = fw / 2.0F;
        float half = panelWidthPx / 2.0F;
        float left = mid - half + 16.0F;
        float r = (x - left) / (mid + half - 16.0F - left);
        if (r < 0.0F) {
            r = 0.0F;
        }
        return r > 1.0F ? 1.0F : r;
    }

    /**
     * Static access to the height, with the same fallback used before layout.
     */
    public static int heightOf(EditorView view) {
        return view.getHeightSafe();
    }

    /**
     * Static access to the width, with the same fallback used before layout.
     */
    public static int widthOf(EditorView view) {
        return view.getWidthSafe();
    }

    /**
     * Buzzes for 30ms through the "vibrator" system service; nothing happens when the service is
     * unavailable.
     */
    public static void vibrate(EditorView view) {
        Vibrator v = (Vibrator) view.getContext().getSystemService("vibrator");
        if (v != null) v.vibrate(30L);
    }

    /**
     * getHeight is 0 before layout, so 800 gives the beat mapping a usable height until the view
     * is measured.
     */
    private int getHeightSafe() { int h = getHeight(); return h <= 0 ? 800 : h; }

    /**
     * Same as getHeightSafe for the width, with 1000 as the fallback.
     */
    private int getWidthSafe() { int w = getWidth(); return w <= 0 ? 1000 : w; }

    /**
     * NaN fails both comparisons and is returned unchanged.
     */
    public static double clamp(double v, double min, double max) {
        if (v < min) {
            v = min;
        } else if (v > max) {
            v = max;
        }
        return v;
    }

    /**
     * Snaps a note position to the nearest 0.5 within ±8: 3.3 becomes round(6.6) × 0.5 = 3.5, and
     * 9.1 becomes 9.0, clamped to 8.0.
     */
    public static double snapValue(double v) {
        return clamp(Math.round(v / 0.5) * 0.5, -8.0, 8.0);
    }

    /**
     * Field-by-field copy; any other Note fields, such as master, stay as the constructor left
     * them. The copy is not added to any list here.
     */
    public static Note copyNote(Note note) {
        Note copy = new Note();
        copy.type = note.type;
        copy.time = note.time;
        copy.positionX = note.positionX;
        copy.holdTime = note.holdTime;
        copy.speed = note.speed;
        copy.size = note.size;
        copy.xScale = note.xScale;
        copy.alpha = note.alpha;
        copy.judgeArea = note.judgeArea;
        copy.visibleTime = note.visibleTime;
        copy.yOffset = note.yOffset;
        copy.isFake = note.isFake;
        copy.useOfficialSpeed = note.useOfficialSpeed;
        return copy;
    }

    /**
     * Scales the whole bitmap into a 48×48 square centered on (cx, cy) at the given alpha. A new
     * Paint is created on each call.
     */
    public static void drawIcon(Canvas canvas, Bitmap icon, float cx, float cy, int alpha) {
        Paint p = new Paint(); p.setAntiAlias(true); p.setAlpha(alpha);
        float half = (int) 24.0F;
        canvas.drawBitmap(icon,
                new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                new Rect((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half)),
                p);
    }

    /**
     * A trigger's single time counts as its end, so a trigger has zero length.
     */
    public static double getEventEndTime(Object evt) {
        if (evt instanceof SpeedEvent) return ((SpeedEvent) evt).endTime;
        if (evt instanceof MoveEvent) return ((MoveEvent) evt).endTime;
        if (evt instanceof LineEvent) return ((LineEvent) evt).endTime;
        if (evt instanceof ColorEvent) return ((ColorEvent) evt).endTime;
        if (evt instanceof TriggerEvent) return ((TriggerEvent) evt).time;
        return 0;
    }

    /**
     * Looks up an index in the current eventMode's list; gives null when there is no line, the
     * mode has no list or the index is out of range.
     */
    public final Object getEventAt(int idx) {
        List evts = getCurrentEvents();
        if (evts != null && idx >= 0 && idx < evts.size()) return evts.get(idx);
        return null;
    }

    // 事件条在轨道内的横向范围；基础事件按类型平分轨道
    public final float[] getEventSpan(Object o, int mode, int w, int left, int right) {
        if (isTrivialEvent(o)) {
            JudgeLine line = getCurrentLine();
            int slot = -1;
            int count = 0;
            for (int m = 0; m < 8; m++) {
                int trackMode = EVENT_MODES[m];
                if (trackMode != 8) {
                    List list;
                    if (line != null) {
                        list = getEventsOfType(trackMode);
                    } else {
                        list = null;
                    }
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            Object other = list.get(i);
                            // Only the first trivial event in a list is counted, because of the
                            // break, so each track adds at most 1 to count.
                            if (other != null && !(other instanceof TriggerEvent) && isTrivialEvent(other)) {
                                if (trackMode == mode) {
                                    slot = count;
                                }
                                count++;
                                break;
                            }
                        }
                    }
                }
            }
            float span = right - left;
            // If this track had no trivial event to count, slot stays −1 and the bar is centered,
            // with half width at most 18% of the track.
            if (count > 0 && slot >= 0) {
                float fc = count;
                float center = (slot + 0.5F) * span / fc + left;
                float half = Math.min(48.0F, span / fc * 0.4F);
                return new float[]{Math.max(center - half, left + 2), Math.min(center + half, right - 2)};
            }
            float center = (left + right) / 2.0F;
            float half = Math.min(48.0F, span * 0.18F);
            return new float[]{Math.max(center - half, left + 2), Math.min(center + half, right - 2)};
        }
        double[] range = getEventModeRange(mode);
        double startX = valueToX(getEventStartValue(o), w, range[0], range[1]);
        double endX = valueToX(getEventEndValue(o), w, range[0], range[1]);
        float x1 = (float) Math.min(startX, endX);
        float x2 = (float) Math.max(startX, endX);
        // A flat event, with equal start and end value, would give a zero-width bar; widening it
        // to 16px around its midpoint keeps it visible and tappable.
        if (x2 - x1 < 16.0F) {
            float mid = (x1 + x2) / 2.0F;
            x2 = mid + 8.0F;
            x1 = mid - 8.0F;
        }
        return new float[]{Math.max(x1, left + 2), Math.min(x2, right - 2)};
    }

    // ── 事件当前/范围 ──
    public final List getCurrentEvents() {
        // Goes through getEventList, so asking for events can create an empty list on the line for
        // the current eventMode.
        JudgeLine line = getCurrentLine(); if (line == null) return null;
        return getEventList(line);
    }

    /**
     * Fetches a given track's list through ChartEditorActivity.eventListOf for the current line,
     * whatever eventMode is set to.
     */
    public final List getEventsOfType(int mode) {
        return ChartEditorActivity.eventListOf(getCurrentLine(), mode);
    }

    // 框选结束：事件层按时间区间选事件，否则按矩形选音符
    public final void commitSelection() {
        float l = Math.min(boxStartX, boxEndX);
        float r = Math.max(boxStartX, boxEndX);
        float t = Math.min(boxStartY, boxEndY);
        float b = Math.max(boxStartY, boxEndY);
        JudgeLine line = getCurrentLine();
        if (eventLayerVisible) {
            boxEventSelection.clear();
            boxEventModes.clear();
            if (line != null) {
                for (int m = 0; m < 8; m++) {
                    int mode = EVENT_MODES[m];
                    List evts = getEventsOfType(mode);
                    if (evts == null) continue;
                    for (int i = 0; i < evts.size(); i++) {
                        Object o = evts.get(i);
                        if (o == null || isTrivialEvent(o)) continue;
                        float y1s, y2s;
                        if (o instanceof TriggerEvent) { y1s = (float) beatToY(((TriggerEvent) o).time); y2s = y1s; }
                        else { y1s = (float) beatToY(getEventStartTime(o)); y2s = (float) beatToY(getEventEndTime(o)); }
                        float top = Math.min(y1s, y2s);
                        // Overlap test: the event's lower screen edge is at or below the box top,
                        // and its upper edge is at or above the box bottom.
                        if (Math.max(y1s, y2s) >= t && top <= b) {
                            boxEventSelection.add(o);
                            boxEventModes.add(mode);
                        }
                    }
                }
            }
            selectedObj = null; selectedIndex = -1;
            if (listener != null) {
                if (boxEventSelection.isEmpty()) ((ChartEditorActivity) listener).showEventTrackHint();
                else ((ChartEditorActivity) listener).showMultiSelection(getBoxEventRefs());
            }
            invalidate();
            return;
        }
        boxSelection.clear();
        if (line != null) {
            collectNotesInRect(line.notesAbove, l, r, t, b);
            collectNotesInRect(line.notesBelow, l, r, t, b);
        }
        selectedNote = null;
        if (listener != null) {
            if (boxSelection.isEmpty()) ((ChartEditorActivity) listener).showEventTrackHint();
            else ((ChartEditorActivity) listener).showEventSelection(new ArrayList<>(boxSelection));
        }
    }

    // ── 多指缩放：以两指中点为锚缩放 ──
    public final void handlePinch(MotionEvent event) {
        // The first pinch step records the start values. Later steps compare against the values
        // saved at the end of the step before.
        if (touchMode != 5) {
            touchMode = 5;
            pinchStartDist = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            pinchStartViewStart = viewStartBeat;
            pinchStartZoom = zoom;
            pinchStartNoteScale = noteScale;
        }
        float dist = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        float firstY = event.getY(0);
        float midY = (event.getY(1) + firstY) / 2.0F;
        float startDist = pinchStartDist;
        if (startDist > 0.0F) {
            // A start distance of 0, with both fingers on one point, skips the zoom change but
            // still runs the scroll correction below.
            double ratio = dist / startDist;
            zoom = clamp(pinchStartZoom * ratio, 16.0, 600.0);
            noteScale = clamp(pinchStartNoteScale * ratio, 0.5, 12.0);
        }
        double mid = midY;
        // Keeps the beat under the fingers' midpoint fixed. With height 800 and midY 374 the
        // midpoint is 400px above the grid bottom; at zoom 20 and viewStartBeat 0 it shows beat
        // 400 / 20 − 8 = 12. After zooming to 40, viewStartBeat becomes 20 + 0 − 10 = 10, and the
        // midpoint still shows 400 / 40 + 10 − 8 = 12. The clamp to 0 below can shift it.
        viewStartBeat = (getHeightSafe() - 26 - mid) / pinchStartZoom + pinchStartViewStart - (getHeightSafe() - 26 - midY) / zoom;
        if (viewStartBeat < 0.0) {
            viewStartBeat = 0.0;
        }
        syncPlayhead();
        // Rebasing here makes each MotionEvent apply only its own change in distance.
        pinchStartDist = dist;
        pinchStartViewStart = viewStartBeat;
        pinchStartZoom = zoom;
        pinchStartNoteScale = noteScale;
        invalidate();
    }

    /**
     * Hit test for the curve editor: the closest event start point within 26px of the touch,
     * measured in a straight line. Returns −1 when nothing is that close or when no track is
     * shown.
     */
    public final int findNearestEvent(float x, float y) {
        if (eventMode == 0) return -1;
        List evts = getCurrentEvents();
        if (evts == null) return -1;
        double[] range = getEventModeRange(eventMode);
        float bestDist = 26f;
        int bestIdx = -1;
        for (int i = 0; i < evts.size(); i++) {
            Object evt = evts.get(i);
            if (evt == null) continue;
            double startVal = getEventStartValue(evt);
            float d = (float) Math.hypot((float) valueToX(startVal, getWidthSafe(), range[0], range[1]) - x,
                    (float) beatToY(getEventStartTime(evt)) - y);
            if (d < bestDist) { bestDist = d; bestIdx = i; }
        }
        return bestIdx;
    }

    // 事件层点击命中：扫描所有轨道，取纵向离中点最近的事件
    public final TrieNode findEventAt(float x, float y) {
        // Touches left of the track (with 6px slack) or right of width − 60 miss. A hit needs Y
        // within 8px of a bar; a trigger also needs X within 12px of the track center, and other
        // events need X within their getEventSpan plus 6px. The first hit is kept, and a later one
        // replaces it only when its vertical center is closer than the best so far, which starts
        // at 22px. The result carries the event in children, its track in size and its index in
        // value.
        JudgeLine line = getCurrentLine();
        TrieNode hit = null;
        if (line == null) return null;
        int w = getWidthSafe();
        int areaRight = w - 66;
        int areaLeft = leftMargin;
        if (!(x < areaLeft - 6)) {
            w -= 60;
            if (!(x > w)) {
                float bestDist = 22f;
                for (int m = 0; m < 8; m++) {
                    int mode = EVENT_MODES[m];
                    List evts = getEventsOfType(mode);
                    if (evts == null) continue;
                    for (int i = 0; i < evts.size(); i++) {
                        Object o = evts.get(i); if (o == null) continue;
                        boolean trivial = isTrivialEvent(o);
                        boolean isTrigger = o instanceof TriggerEvent;
                        float y1, y2;
                        if (isTrigger) {
                            y1 = (float) beatToY(((TriggerEvent) o).time);
                            y2 = y1;
                        } else if (trivial) {
                            y1 = (float) beatToY(getEventStartTime(o));
                            // Trivial events are drawn 24 beats long on the event layer, so their
                            // hit area matches the drawn bar.
                            y2 = (float) beatToY(getEventStartTime(o) + 24.0);
                        } else {
                            y1 = (float) beatToY(getEventStartTime(o));
                            y2 = (float) beatToY(getEventEndTime(o));
                        }
                        float top = Math.min(y1, y2);
                        float bot = Math.max(y1, y2);
                        if (!(y < top - 8.0F) && !(y > bot + 8.0F)) {
                            if (isTrigger) {
                                if (Math.abs(x - (areaLeft + areaRight) / 2f) > 12f) continue;
                            } else {
                                float[] span = getEventSpan(o, mode, getWidthSafe(), areaLeft, areaRight);
                                if (x < span[0] - 6.0F || x > span[1] + 6.0F) continue;
                            }
                            float yd = Math.abs(y - (top + bot) / 2f);
                            if (hit == null || yd < bestDist) {
                                hit = new TrieNode(0);
                                hit.children = o; hit.size = mode; hit.value = i;
                                bestDist = yd;
                            }
                        }
                    }
                }
            }
        }
        return hit;
    }

    /**
     * Returns the note whose head, or whose tail for a hold, is nearest to the touch within 34px.
     * Both ends of a hold compete with all other notes for the same best distance.
     */
    public final Note findNoteAt(float x, float y) {
        List notes = getCurrentNotes();
        Note best = null;
        if (notes == null) return null;
        float bestDist = 34.0F;
        for (Note note : (List<Note>) notes) {
            if (note == null) continue;
            float nx = (float) beatToX(note.positionX);
            float ny = (float) beatToY(note.time);
            double dx = nx - x;
            float d = (float) Math.hypot(dx, ny - y);
            if (d < bestDist) {
                best = note;
                bestDist = d;
            }
            if (note.type == 3) {
                float dEnd = (float) Math.hypot(dx, (float) beatToY(note.time + note.holdTime) - y);
                if (dEnd < bestDist) {
                    best = note;
                    bestDist = dEnd;
                }
            }
        }
        return best;
    }

    // ═══════════════════════════════
    // 初始化
    // ═══════════════════════════════
    public final void initPaints() {
        // Base colors. updatePaints later overwrites several of them for the chosen theme, so
        // theme colors belong there.
        beatLinePaint.setColor(-2498842);
        beatLinePaint.setStrokeWidth(1f);
        subBeatPaint.setColor(-1249550);
        subBeatPaint.setStrokeWidth(1f);
        centerPaint.setColor(-5656129);
        centerPaint.setStrokeWidth(2f);
        notePaint.setAntiAlias(true);
        labelPaint.setColor(-10853262);
        labelPaint.setTextSize(20);
        labelPaint.setAntiAlias(true);
        playheadPaint.setColor(-1750963);
        playheadPaint.setStrokeWidth(2f);
        borderPaint.setColor(-1841429);
        borderPaint.setStrokeWidth(1f);
        panelFillPaint.setColor(-855051);

        pointPaint.setAntiAlias(true);

        curvePaint.setColor(-12877066);
        curvePaint.setStrokeWidth(2.5f);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeCap(Paint.Cap.ROUND);
        curvePaint.setStrokeJoin(Paint.Join.ROUND);
        curvePaint.setAntiAlias(true);

        accentPaint.setColor(-15921388);

        guidePaint.setColor(1726019583);
        guidePaint.setStrokeWidth(3f);
        guidePaint.setAntiAlias(true);

        outlinePaint.setColor(872415231);
        outlinePaint.setStrokeWidth(2f);
        outlinePaint.setStyle(Paint.Style.STROKE);

        bigTextPaint.setColor(-1);
        bigTextPaint.setTextSize(54);
        bigTextPaint.setAntiAlias(true);
        bigTextPaint.setTextAlign(Paint.Align.CENTER);
        bigTextPaint.setFakeBoldText(true);

        smallTextPaint.setColor(-855638017);
        smallTextPaint.setTextSize(15);
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);

        // 左侧标尺宽度随屏幕密度，最小 28
        if ((leftMargin = (int) (getResources().getDisplayMetrics().density * 34.0F)) < 28) {
            // Density 2 gives 68px; density 0.75 gives 25, which is raised to 28 here.
            leftMargin = 28;
        }
        bgPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(1f);
        gridStrongPaint.setStrokeWidth(1f);
        rulerTextPaint.setAntiAlias(true);
        rulerTextPaint.setTextAlign(Paint.Align.RIGHT);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        plainPaint.setAntiAlias(true);

        // Applies the theme colors, which also sets the view's background.
        updatePaints();

        // 加载音符图标
        clickIcon = loadAsset("click.png");
        holdIcon = loadAsset("hold.png");
        dragIcon = loadAsset("drag.png");
        flickIcon = loadAsset("flick.png");
        loadAsset("hit_fx.png");
    }

    /**
     * Half the width between the left ruler and the 66px right panel, minus 8, and at least 1.
     * With w = 1000 and leftMargin 36 it is 898 / 2 − 8 = 441. Position ±8 at noteScale 1, and a
     * track's min and max values, land this far from the center.
     */
    public final int computeNoteWidth(int w) {
        int lw = (w - 66 - leftMargin) / 2 - 8;
        return lw <= 0 ? 1 : lw;
    }

    /**
     * Gives null when there is no chart, no line list, or currentLine is out of range; callers
     * test for null.
     */
    public final JudgeLine getCurrentLine() {
        Chart c = this.chart;
        if (c != null) {
            List<JudgeLine> judgeLineList = c.judgeLineList;
            if (judgeLineList != null) {
                int index = this.currentLine;
                if (index >= 0 && index < judgeLineList.size()) {
                    return this.chart.judgeLineList.get(this.currentLine);
                }
            }
        }
        return null;
    }

    // ═══════════════════════════════
    // 图标辅助
    // ═══════════════════════════════
    public final Bitmap loadAsset(String name) {
        // Reads "res/<name>" from the APK assets. Any failure, including a missing file, yields
        // null.
        try (InputStream is = getContext().getAssets().open("res/".concat(name))) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) { return null; }
    }

    // 拖动 Hold 或创建事件时，手指靠近顶部则自动滚动
    public final void updateAutoScroll(float touchY) {
        // Only a hold-length drag (mode 3 on a hold) or event drawing (mode 11 with a pending
        // event) within 100px of the top qualifies. Every other case stops the auto scroll, which
        // is how leaving the band or changing mode cancels it.
        int mode = touchMode;
        Note note;
        if ((mode == 3 && (note = selectedNote) != null && note.type == 3 || mode == 11 && pendingEvent != null) && touchY < 100f) {
            if (!autoScrolling) {
                autoScrolling = true;
                postDelayed(longPressRunnable, 16L);
            }
            return;
        }
        autoScrolling = false;
        removeCallbacks(longPressRunnable);
    }

    /**
     * True only for a hold whose tail lies within 32px of the touch. ACTION_DOWN uses it to choose
     * stretching (mode 3) over moving (mode 2).
     */
    public final boolean isHoldNoteAt(Note n, float x, float y) {
        if (n.type != 3) return false;
        float yEnd = (float) beatToY(n.time + n.holdTime);
        return Math.hypot((float) beatToX(n.positionX) - x, yEnd - y) < 32.0;
    }

    // 按当前 eventMode 创建一条默认事件，并套用默认缓动
    public final Object createEvent(double startTime) {
        // Each event spans one beat from startTime. Defaults: speed 1→1, move 0.5 on both axes,
        // tracks 3, 4 and 6 at 0, scale 1 on both axes, and 1.0 for all six color components; a
        // trigger gets only its time. Unknown modes return null, which copyEvent checks.
        switch (eventMode) {
            case 1: {
                SpeedEvent event = new SpeedEvent();
                event.startTime = startTime;
                event.endTime = startTime + 1.0;
                event.value = 1.0;
                event.endValue = 1.0;
                EditorConstants.applyEasing(defaultEasingIndex, event);
                return event;
            }
            case 2: {
                MoveEvent event = new MoveEvent();
                event.startTime = startTime;
                event.endTime = startTime + 1.0;
                event.start = 0.5;
                event.end = 0.5;
                event.start2 = 0.5;
                event.end2 = 0.5;
                EditorConstants.applyEasing(defaultEasingIndex, event);
                return event;
            }
            case 3:
            case 4:
            case 6: {
                LineEvent event = new LineEvent();
                event.startTime = startTime;
                event.endTime = startTime + 1.0;
                event.start = 0.0;
                event.end = 0.0;
                EditorConstants.applyEasing(defaultEasingIndex, event);
                return event;
            }
            case 5: {
                MoveEvent event = new MoveEvent();
                event.startTime = startTime;
                event.endTime = startTime + 1.0;
                event.start = 1.0;
                event.end = 1.0;
                event.start2 = 1.0;
                event.end2 = 1.0;
                EditorConstants.applyEasing(defaultEasingIndex, event);
                return event;
            }
            case 7: {
                ColorEvent event = new ColorEvent();
                event.startTime = startTime;
                event.endTime = startTime + 1.0;
                event.startR = 1.0F;
                event.startG = 1.0F;
                event.startB = 1.0F;
                event.endR = 1.0F;
                event.endG = 1.0F;
                event.endB = 1.0F;
                EditorConstants.applyEasing(defaultEasingIndex, event);
                return event;
            }
            case 8: {
                TriggerEvent trigger = new TriggerEvent();
                trigger.time = startTime;
                EditorConstants.applyEasing(defaultEasingIndex, trigger);
                return trigger;
            }
            default:
                return null;
        }
    }

    /**
     * Null when there is no current line; otherwise the live list for the side being edited.
     */
    public final List getCurrentNotes() {
        JudgeLine line = getCurrentLine(); if (line == null) return null;
        return editingAbove ? line.notesAbove : line.notesBelow;
    }

    // 创建事件拖动中：纵向定结束拍，横向定数值
    public final void applyDragValue(float x, float y) {
        // The finger's snapped beat becomes the end, kept at least one grid step after the start:
        // with subdivision 4 and start 2, dragging down to beat 1.5 gives end 2.25. The finger's X
        // sets both the start and the end value, so a newly drawn event is flat until edited. A
        // trigger just moves to the finger's beat.
        if (pendingEvent == null) return;
        double endBeat = snapBeat(yToBeat(y));
        Object evt = pendingEvent;
        if (evt instanceof TriggerEvent) {
            ((TriggerEvent) evt).time = endBeat;
        } else {
            double start = getEventStartTime(evt);
            double end = Math.max(1.0 / subdivision + start, endBeat);
            setEventStartTime(start, pendingEvent);
            setEventEndTime(end, pendingEvent);
            double[] range = getEventModeRange(pendingEventMode);
            double value = clamp(xToBeatScaled(x, getWidthSafe(), range[0], range[1]), range[0], range[1]);
            setEventStartValue(value, pendingEvent);
            setEventEndValue(value, pendingEvent);
        }
    }

    /**
     * Maps a note position to view X around the note area's center. With w 1000, leftMargin 36 and
     * noteScale 1.2, the center is 485 and the note width 441, so position 4 lands at 4 / 8 × 441
     * × 1.2 + 485 = 749.6.
     */
    public final double beatToX(double posX) {
        int w = getWidthSafe();
        int centerX = (w - 66 + leftMargin) / 2;
        return posX / 8.0 * computeNoteWidth(w) * noteScale + centerX;
    }

    /**
     * Length from the head to the finger, rounded to the grid and at least one step. With
     * subdivision 4, a pull of 0.1 beats gives round(0.4) = 0, which is raised to 0.25; dragging
     * below the head also gives one step.
     */
    public final void updateHoldLength(float y) {
        if (selectedNote == null) return;
        double len = yToBeat(y) - selectedNote.time;
        double step = 1.0 / subdivision;
        double snapped = Math.round(len / step) * step;
        selectedNote.holdTime = !(snapped < step) ? snapped : step;
    }

    /**
     * Takes the wizard's bar out of the move list and the rotate list, whichever holds it, and
     * then forgets it.
     */
    public final void removeMoveRefEvent() {
        if (moveRefEvent == null) return;
        JudgeLine line = getCurrentLine();
        if (line != null) {
            if (line.judgeLineMoveEvents != null) line.judgeLineMoveEvents.remove(moveRefEvent);
            if (line.judgeLineRotateEvents != null) line.judgeLineRotateEvents.remove(moveRefEvent);
        }
        moveRefEvent = null;
    }

    /**
     * Only these paints and the background depend on the theme here; drawRuler and the event layer
     * pick their theme colors while drawing.
     */
    public final void updatePaints() {
        boolean dark = darkTheme;
        beatLinePaint.setColor(dark ? 1509949439 : -2498842);
        subBeatPaint.setColor(dark ? 536870911 : -1249550);
        centerPaint.setColor(dark ? -1929379841 : -5656129);
        labelPaint.setColor(dark ? -1446153 : -10853262);
        borderPaint.setColor(dark ? 872415231 : -1841429);
        panelFillPaint.setColor(dark ? -1341321194 : -855051);
        setBackgroundColor(dark ? 0 : -1);
    }

    // 计算判定线在某拍的 X、Y、旋转、显隐（排除正在编辑的参照事件）
    public final double[] computeEventValues(double beat) {
        // Values used when there is no line: x 0, y 0, rotation 0, alpha 1.
        double[] values = {0.0, 0.0, 0.0, 1.0};
        JudgeLine line = getCurrentLine();
        if (line == null) {
            return values;
        }
        // Copying the lists lets moveRefEvent be left out without touching the chart.
        ArrayList<MoveEvent> moveEvents = new ArrayList<>();
        if (line.judgeLineMoveEvents != null) {
            moveEvents.addAll(line.judgeLineMoveEvents);
        }
        if (moveRefEvent != null) {
            moveEvents.remove(moveRefEvent);
        }
        ArrayList<LineEvent> rotateEvents = new ArrayList<>();
        if (line.judgeLineRotateEvents != null) {
            rotateEvents.addAll(line.judgeLineRotateEvents);
        }
        if (moveRefEvent != null) {
            rotateEvents.remove(moveRefEvent);
        }
        EventCursor cursorX = new EventCursor();
        EventCursor cursorY = new EventCursor();
        double x = EventUtils.getMoveEventVal1(beat, moveEvents, cursorX);
        double y = EventUtils.getMoveEventVal2(beat, moveEvents, cursorY);
        double rotation = EventUtils.getEventVal(beat, rotateEvents);
        // Non-finite results are replaced by neutral values: 0 for position and rotation, and 1
        // for alpha below.
        if (!Double.isFinite(rotation)) {
            rotation = 0.0;
        }
        if (line.invertRotation) {
            rotation = -rotation;
        }
        if (!Double.isFinite(x)) {
            x = 0.0;
        }
        if (!Double.isFinite(y)) {
            y = 0.0;
        }
        double alpha;
        if (line.judgeLineDisappearEvents != null && !line.judgeLineDisappearEvents.isEmpty()) {
            alpha = EventUtils.getEventVal(beat, line.judgeLineDisappearEvents);
        } else {
            alpha = 1.0;
        }
        if (!Double.isFinite(alpha)) {
            alpha = 1.0;
        }
        // Alpha is clamped to 0..1, so −0.3 gives 0 and 1.4 gives 1.
        double clamped = 0.0;
        if (!(alpha < 0.0)) {
            clamped = alpha;
        }
        double fade = !(clamped > 1.0) ? clamped : 1.0;
        values[0] = x;
        values[1] = y;
        values[2] = rotation;
        values[3] = fade;
        return values;
    }

    /**
     * Beats grow upward on screen. With height 800, zoom 20 and viewStartBeat 0, beat 0 is at y
     * 614 and beat 10 at y 414; yToBeat is the inverse.
     */
    public final double beatToY(double beat) {
        return getHeightSafe() - 26 - (beat - viewStartBeat + 8.0) * zoom;
    }

    // 记下框选起点，并在 420ms 后触发空白处长按
    public final void armLongPress(float x, float y) {
        // Any earlier pending long press is removed first, so only one is ever queued. It is also
        // cancelled by an upward swipe, a drag past 10px, a second finger and release.
        if (dragScrollTask != null) {
            removeCallbacks(dragScrollTask);
        }
        // Both box corners start at the touch point.
        boxStartX = x;
        boxStartY = y;
        boxEndX = x;
        boxEndY = y;
        postDelayed(dragScrollTask = new PositionUpdateRunnable(this, x, y), 420L);
    }

    /**
     * Pairs each box-selected event with its track; a missing track entry becomes 0. The list is
     * new, but the events in it are the live chart objects.
     */
    public List<TaggedValue> getBoxEventRefs() {
        ArrayList<TaggedValue> refs = new ArrayList<>();
        for (int i = 0; i < boxEventSelection.size(); i++) {
            int m = i < boxEventModes.size() ? boxEventModes.get(i) : 0;
            TaggedValue ref = new TaggedValue();
            ref.value = boxEventSelection.get(i);
            ref.index = m;
            refs.add(ref);
        }
        return refs;
    }

    /**
     * Removes only the preview's holdTask; the note and empty-space long presses are held in other
     * fields.
     */
    public final void cancelLongPress() {
        if (holdTask != null) {
            removeCallbacks(holdTask);
            holdTask = null;
        }
    }

    /**
     * Posts the note's long press 450ms out. ACTION_DOWN has already removed any earlier task
     * before this replaces the field.
     */
    public final void scheduleNoteLongPress(Note note) {
        postDelayed(longPressTask = new TaskRunnable(0, this, note), 450L);
    }

    /**
     * Acts only while previewActive is true. It resets all edit state, which also deletes the
     * wizard's bar, and sets the wizard back to stage 0.
     */
    public final void onLeavePreview() {
        if (!previewActive) return;
        resetState();
        if (mrWizardListener != null) {
            ChartEditorActivity activity = (ChartEditorActivity) ((ActivityRef) mrWizardListener).target;
            activity.setWizardStage(0);
        }
        invalidate();
    }

    // 播放头跟随视图中部
    public final void syncPlayhead() {
        // Puts the playhead in the middle of the area above the 26px bottom band. Height 800, zoom
        // 20 and viewStartBeat 0 give 774 / 40 − 8 = 11.35, which beatToY maps to y 387. Beats
        // below 0 are raised to 0. Through setPlayheadBeat, autoFollow can also move
        // viewStartBeat.
        int h = getHeightSafe();
        if (h > 0) {
            double z = zoom;
            if (!(z <= 0.0)) {
                double bottomBeat = viewStartBeat - 8.0;
                h -= 26;
                double beat = h / (z * 2.0) + bottomBeat;
                setPlayheadBeat(!(beat < 0.0) ? beat : 0.0);
            }
        }
    }

    // ── 重置状态 ──
    public final void resetState() {
        // Cancels pending tasks and leaves the preview wizard. removeMoveRefEvent runs first, so
        // the bar drawn for the wizard is deleted from the line before moveRefEvent is cleared.
        // Selections and the chart itself are left as they are.
        removeMoveRefEvent();
        cancelLongPress();
        autoScrolling = false;
        removeCallbacks(longPressRunnable);
        previewTouchMode = 0;
        previewActive = false;
        mrStage = 0;
        moveRefEvent = null;
        previewRotation = 0.0;
        previewPanY = 0.0;
        previewPanX = 0.0;
        previewFadeStart = 1.0;
        previewFadeEnd = 1.0;
        touchMode = 0;
        scrollPending = false;
    }

    /**
     * All selections are dropped, because they refer to objects of the previous chart.
     */
    public final void setChart(Chart chart, int index) {
        resetState();
        this.chart = chart;
        this.currentLine = index;
        selectedNote = null;
        selectedIndex = -1;
        selectedObj = null;
        selectedMode = 0;
        boxSelection.clear();
        boxEventSelection.clear();
        boxEventModes.clear();
        if (listener != null) {
            ((ChartEditorActivity) listener).showEventTrackHint();
        }
        invalidate();
    }

    // 播放中经过的音符：生成打击特效并播放音效
    public final void processHits(List notes, double fromBeat, double toBeat, long timeNanos) {
        // A note fires when its time lies in (fromBeat, toBeat] and it is not yet in passedNotes,
        // so frames whose bounds meet fire each note once; fake notes are skipped. A hold fires a
        // second, hold-flagged effect at its tail, tracked in passedHolds.
        if (notes == null) return;
        for (Note note : (List<Note>) notes) {
            if (note != null && !note.isFake) {
                double time = note.time;
                if (!passedNotes.contains(note) && fromBeat < time && time <= toBeat) {
                    spawnHitEffect(note, timeNanos, false);
                    passedNotes.add(note);
                    PreviewHitListener hitListener = this.previewHitListener;
                    if (hitListener != null) {
                        int type = note.type;
                        ChartEditorActivity activity = (ChartEditorActivity) ((ChartActionCallback) hitListener).target;
                        SoundPool pool = activity.soundPool;
                        if (pool != null) {
                            // Sound by type: 2 uses the drag sound, 4 the flick sound, and every
                            // other type the tap sound. Ids of 0 or below are skipped.
                            int soundId = type != 2 ? type != 4 ? activity.tapSoundId : activity.flickSoundId : activity.dragSoundId;
                            if (soundId > 0) {
                                try {
                                    // Play failures are ignored so that one sound problem does not
                                    // stop the hit loop.
                                    pool.play(soundId, 0.6F, 0.6F, 1, 0, 1.0F);
                                } catch (Exception e) {}
                            }
                        }
                    }
                }
                if (note.type == 3) {
                    double end = note.time + note.holdTime;
                    if (!passedHolds.contains(note) && fromBeat < end && end <= toBeat) {
                        spawnHitEffect(note, timeNanos, true);
                        passedHolds.add(note);
                    }
                }
            }
        }
    }

    /**
     * Non-positive or NaN scale and tempo fall back to 1 and 120, which keeps the curve mapping in
     * onDraw from dividing by zero.
     */
    public final void setPreviewData(float[] curve, double scale, double bpm) {
        previewCurve = curve;
        previewScale = !(scale > 0.0) ? 1.0 : scale;
        previewBpm = !(bpm > 0.0) ? 120.0 : bpm;
        invalidate();
    }

    /**
     * Rounds to the nearest 1/subdivision: with subdivision 4, 2.37 gives round(9.48) / 4 = 2.25.
     */
    public final double snapBeat(double beat) {
        double sub = subdivision;
        return Math.round(beat * sub) / sub;
    }

    /**
     * Drops the event selection and its flags; selectedNote and boxSelection are kept.
     */
    public final void clearSelection() {
        selectedObj = null;
        selectedMode = 0;
        selectedIndex = -1;
        boxEventSelection.clear();
        boxEventModes.clear();
        reselected = false;
        draggedEvent = false;
    }

    /**
     * Triggers are copied field by field. Other events are built by createEvent with eventMode
     * switched to the given track for that one call, so the copy gets the right class. It then
     * takes the source's times, values, easing, bezier and loop fields and, for move and color
     * events, the second axis or the G and B channels. The copy is not added to any list here.
     */
    public final Object copyEvent(int mode, Object src) {
        if (src == null) return null;
        if (src instanceof TriggerEvent) {
            TriggerEvent s = (TriggerEvent) src;
            TriggerEvent c = new TriggerEvent();
            c.time = s.time; c.tier = s.tier; c.extra = s.extra;
            return c;
        }
        int prevMode = eventMode;
        eventMode = mode;
        Object evt = createEvent(getEventStartTime(src));
        eventMode = prevMode;
        if (evt == null) return null;
        setEventStartTime(getEventStartTime(src), evt);
        setEventEndTime(getEventEndTime(src), evt);
        setEventStartValue(getEventStartValue(src), evt);
        setEventEndValue(getEventEndValue(src), evt);
        if (src instanceof TimedEvent && evt instanceof TimedEvent) {
            TimedEvent s = (TimedEvent) src, c = (TimedEvent) evt;
            c.easingType = s.easingType; c.easingLeft = s.easingLeft; c.easingRight = s.easingRight;
            c.bezier = s.bezier; c.bezierPoints = s.bezierPoints; c.loop = s.loop; c.loopLength = s.loopLength;
        }
        if (src instanceof MoveEvent && evt instanceof MoveEvent) {
            MoveEvent s = (MoveEvent) src, c = (MoveEvent) evt;
            c.start2 = s.start2; c.end2 = s.end2;
        } else if (src instanceof ColorEvent && evt instanceof ColorEvent) {
            ColorEvent s = (ColorEvent) src, c = (ColorEvent) evt;
            c.startG = s.startG; c.startB = s.startB; c.endG = s.endG; c.endB = s.endB;
            c.loop = s.loop; c.loopLength = s.loopLength;
        }
        return evt;
    }

    /**
     * Sorts in place with NoteComparator in mode 1. Callers sort after each add, so list order
     * follows the comparator.
     */
    public final void sortEvents(List list) {
        Collections.sort(list, new NoteComparator(this, 1));
    }

    // 按判定线当前位置/角度计算音符命中点，生成打击特效
    public final void spawnHitEffect(Note note, long timeNanos, boolean isHold) {
        // Fits a 16:9 frame into the view. A 1000×800 view would need a 1422px wide frame at full
        // height, which is too wide, so the frame becomes 1000×563 and starts at y 118.
        JudgeLine master = note.master;
        float[] pos = null;
        if (master != null) {
            int w = getWidthSafe();
            int h = getHeightSafe();
            int frameW = Math.round(h * 1.7777778F);
            int offsetX;
            int offsetY;
            if (frameW <= w) {
                offsetX = (w - frameW) / 2;
                offsetY = 0;
            } else {
                int frameH = Math.round(w / 1.7777778F);
                offsetY = (h - frameH) / 2;
                h = frameH;
                frameW = w;
                offsetX = 0;
            }
            int[] frame = {offsetX, offsetY, frameW, h};
            int left = frame[0];
            int top = frame[1];
            int width = frame[2];
            int height = frame[3];
            float fw = width;
            float fh = height;
            double bpm = master.bpm;
            // The time passed to computeState is beat × 1.875 / bpm, with 120 used when bpm is not
            // positive; beat 16 at 120 gives 0.25.
            LineState state = master.computeState(null, 1.875 / (!(bpm > 0.0) ? 120.0 : bpm) * note.time, fw / fh);
            if (state != null) {
                float cx = state.x * fw + left;
                float cy = state.y * fh + top;
                double angle = Math.toRadians(state.angle);
                float dx = (float) Math.cos(angle);
                float dy = (float) Math.sin(angle);
                // The hit point sits along the line's direction, at the note position times a
                // fixed fraction of the frame width from the line's center.
                float offset = (float) (note.positionX * 0.05624999850988388 * width);
                pos = new float[]{dx * offset + cx, offset * dy + cy};
            }
        }
        // Without a master line or a state there is no point to draw at, so no effect is added.
        if (pos == null) {
            return;
        }
        hitEffects.add(new HitEffect(pos[0], pos[1], timeNanos, isHold));
        // Cap of 80 effects; the oldest is dropped first.
        if (hitEffects.size() > 80) {
            hitEffects.remove(0);
        }
    }

    // ═══════════════════════════════
    // 绘制
    // ═══════════════════════════════
    @Override
    public final void onDraw(Canvas canvas) {
        // Draws back to front: cover, grid, center axis, right panel and density strip, judge-line
        // guide, then the notes with either the event layer or the curve editor, then playhead,
        // box, wizard overlay, and the left ruler on top of everything.
        super.onDraw(canvas);
        int w = getWidthSafe(), h = getHeightSafe();

        // 有封面时铺满绘制并盖半透明层
        if (previewCover != null) {
            int cw = previewCover.getWidth(), ch = previewCover.getHeight();
            if (cw > 0 && ch > 0) {
                float fw = w, fcw = cw, fh0 = h, fch = ch;
                // Center-crop: the larger of the two scales fills the view. A 1920×1080 cover in a
                // 1000×800 view scales by 0.741 to 1422×800 and is shifted 211px to the left.
                float scale = Math.max(fw / fcw, fh0 / fch);
                float rw = fcw * scale, rh = fch * scale;
                float l = (fw - rw) / 2f, t = (fh0 - rh) / 2f;
                canvas.drawBitmap(previewCover, null, new RectF(l, t, rw + l, rh + t), null);
            }
            canvas.drawColor(-1945300970);
        } else if (darkTheme) {
            canvas.drawColor(-1945300970);
        }

        // ── 全屏拍线和细分线 ──
        double beatMin = yToBeat(0);
        double hd = h;
        double beatMax = yToBeat(hd);
        double bMin = Math.min(beatMin, beatMax);
        double bMax = Math.max(beatMin, beatMax);

        // 全拍线
        for (int b = (int) Math.floor(bMin); b <= (int) Math.ceil(bMax); b++) {
            if (b < 0) continue;
            // Full-width beat lines appear only every 4 beats; the other whole beats are drawn as
            // subdivision lines.
            if (b % 4 == 0) {
                float lineY = (float) beatToY(b);
                canvas.drawLine(0, lineY, w, lineY, beatLinePaint);
            }
        }

        // 细分线
        double subInterval = 1.0 / subdivision;
        // Subdivision lines are drawn only when they are at least 5px apart: zoom 20 with
        // subdivision 4 gives 5px and draws, zoom 16 gives 4px and skips.
        if (zoom * subInterval >= 5) {
            // Stepping by a fraction builds up float error, so the loop bound and the
            // multiple-of-4 check both allow 1e-9.
            for (double b = Math.floor(bMin / subInterval) * subInterval; b <= bMax + 1e-9; b += subInterval) {
                if (b < 0) continue;
                long rounded = Math.round(b);
                if (Math.abs(b - rounded) < 1e-9 && rounded % 4 == 0) continue; // 跳过全拍线
                float lineY = (float) beatToY(b);
                if (lineY < -2 || lineY > h + 2) continue;
                canvas.drawLine(0, lineY, w, lineY, subBeatPaint);
            }
        }
        // 垂直线
        double verticalMin = xToBeat(0);
        double verticalMax = xToBeat(w);
        double vMin = Math.floor(verticalMin / 1.0) * 1.0;
        double vMax = Math.ceil(verticalMax / 1.0) * 1.0;
        // Vertical lines at each whole position. The 0.1 tolerances absorb float error, and
        // multiples of 4 use the stronger paint.
        for (double pos = vMin; pos <= vMax + 0.1; pos += 1.0) {
            float lineX = (float) beatToX(pos);
            if (lineX < -2 || lineX > w + 2) continue;
            double rem = Math.abs(pos % 4.0);
            Paint vPaint = !(rem < 0.1) && !(rem > 3.9) ? subBeatPaint : beatLinePaint;
            canvas.drawLine(lineX, 0, lineX, h, vPaint);
        }

        // 中轴
        float centerXPos = (float) beatToX(0);
        float fh = h;
        canvas.drawLine(centerXPos, 0, centerXPos, fh, centerPaint);

        // ── 右侧标尺 ──
        Paint rp = borderPaint;
        // borderPaint is reused for the right panel here with other colors.
        rp.setColor(579903669);
        rp.setStrokeWidth(1f);
        float rL = w - 65;
        float bottom = h - 1;
        canvas.drawLine(rL, 26f, rL, bottom, rp);
        rp.setColor(346994370);
        float panelLeft = w - 64;
        canvas.drawRect(panelLeft, 26f, w - 8, bottom, rp);

        // 密度曲线（填充面板）
        if (previewCurve != null && previewCurve.length != 0) {
            // Strip width for a sample value of 1: 56 × 0.48 ≈ 26.9px.
            double pw = 56 * 0.48;
            double barsPerBeat = 1.875 / previewBpm;
            rp.setColor(-1724153098);
            rp.setStrokeWidth(1.5f);
            for (int y = 26; y < h; y += 2) {
                double beatOffset = yToBeat(y);
                if (beatOffset < 0) continue;
                // Each 2px row reads previewCurve at beat × 1.875 / previewBpm / previewScale of
                // its length. At 120 bpm, scale 1 and 100 samples, beat 32 reads index 50, while
                // beat 64 would read index 100, which is out of range and skipped.
                double barPos = beatOffset * barsPerBeat / previewScale;
                int idx = (int) (barPos * previewCurve.length);
                if (idx < 0 || idx >= previewCurve.length) continue;
                float bW = (float) (previewCurve[idx] * pw);
                canvas.drawLine(panelLeft, y, panelLeft + bW, y, rp);
            }
            rp.setStrokeWidth(1f);
            rp.setColor(-1841429);
        } else {
            rp.setColor(-1841429);
        }

        // 判定线参考线
        JudgeLine judgeLine = getCurrentLine();
        // The guide needs a note area at least 1px wide.
        if (judgeLine != null && w - 66 > leftMargin) {
            float cxl = leftMargin;
            float cxr = w - 66;
            double bpm = !(previewBpm > 0) ? 120.0 : previewBpm;
            // State at the playhead time, using the same conversion as spawnHitEffect and a 16:9
            // aspect. The guide's X follows the line's X across the note area, and its Y is the
            // playhead.
            LineState lineState = judgeLine.computeState(null, playheadBeat * 1.875 / bpm, 1.7777778F);
            if (!lineState.invalid) {
                float lineAlpha = Float.isNaN(lineState.alpha) || lineState.alpha < 0 ? 0 : lineState.alpha;
                if (lineAlpha > 1) lineAlpha = 1;
                float trackW = cxr - cxl;
                float centerX = lineState.x * trackW + cxl;
                float centerY = (float) beatToY(playheadBeat);
                double angle = lineState.angle * Math.PI / 180.0;
                float dx = (float) Math.cos(angle);
                float dy = (float) Math.sin(angle);
                float halfLen = trackW * 0.46f;
                guidePaint.setAntiAlias(true);
                guidePaint.setColor(-10493728);
                guidePaint.setStrokeWidth(3f);
                // Maps line opacity 0..1 to alpha 30..200, so a hidden line stays faintly visible.
                guidePaint.setAlpha((int) (lineAlpha * 170 + 30));
                // 序号
                if (chart != null && chart.judgeLineList != null && currentLine >= 0 && currentLine < chart.judgeLineList.size()) {
                    String idxStr = String.valueOf(currentLine + 1);
                    indexPaint.setColor(-10493728);
                    indexPaint.setTextSize(15f);
                    indexPaint.setAntiAlias(true);
                    indexPaint.setFakeBoldText(true);
                    indexPaint.setTextAlign(Paint.Align.LEFT);
                    Paint.FontMetrics fm = indexPaint.getFontMetrics();
                    // The number sits near the guide's starting end, offset 6px right and 6px up.
                    canvas.drawText(idxStr, centerX - dx * halfLen + 6f,
                            androidx.activity.result.a_2.textBaseline(fm.descent, fm.ascent, 0.35F, centerY - dy * halfLen - 6f), indexPaint);
                }
                float hx = dx * halfLen;
                float hy = dy * halfLen;
                canvas.drawLine(centerX - hx, centerY - hy, centerX + hx, centerY + hy, guidePaint);
            }
        }

        // The event layer draws the dimmed notes first, then covers them with the panel fill and
        // draws the tracks on top.
        if (eventLayerVisible) {
            drawEvents(canvas);
            int rulerBoundary = w - 66;
            // The layer is drawn only when the track area is at least 16px wide.
            if (rulerBoundary - leftMargin >= 16) {
                // ── 面板填充 ──
                float sl = leftMargin, sr = rulerBoundary;
                canvas.drawRect(sl, 0, sr, fh, panelFillPaint);
                // ── 拍线（画在填充之上）──
                double bMin2 = yToBeat(0), bMax2 = yToBeat(hd);
                double bStart = Math.min(bMin2, bMax2), bEnd = Math.max(bMin2, bMax2);
                for (int b = (int) Math.floor(bStart); b <= (int) Math.ceil(bEnd); b++) {
                    if (b < 0) continue;
                    float ly = (float) beatToY(b);
                    beatLinePaint.setColor(darkTheme ? 872415231 : 855638016);
                    canvas.drawLine(sl, ly, sr, ly, beatLinePaint);
                }
                double si2 = 1.0 / subdivision;
                if (zoom * si2 >= 5) {
                    for (double b = Math.floor(bStart / si2) * si2; b <= bEnd + 1e-9; b += si2) {
                        if (b < 0) continue;
                        long r = Math.round(b);
                        if (Math.abs(b - r) < 1e-9 && r % 4 == 0) continue;
                        float ly = (float) beatToY(b);
                        if (ly < -2 || ly > h + 2) continue;
                        subBeatPaint.setColor(darkTheme ? 419430399 : 402653184);
                        canvas.drawLine(sl, ly, sr, ly, subBeatPaint);
                    }
                }
                labelPaint.setColor(-6642510);
                labelPaint.setTextSize(11f);
                canvas.drawText("事件层 · 创建:".concat(getEventModeName(createEventType)),
                        leftMargin + 6, 16, labelPaint);
                // One color per track, matched through the index m into EVENT_MODES.
                int[] colors8 = {-12877066, -14498466, -680437, -5745161, -1292135, -15419226, -1096636, -7035976};

                for (int m = 0; m < 8; m++) {
                    int mode = EVENT_MODES[m];
                    List mEvts = getEventsOfType(mode);
                    if (mEvts == null) continue;
                    int color = colors8[m];
                    for (int i = 0; i < mEvts.size(); i++) {
                        Object o = mEvts.get(i);
                        if (o == null) continue;
                        if (o instanceof TriggerEvent) {
                            float py = (float) beatToY(((TriggerEvent) o).time);
                            boolean sel = (o == selectedObj || boxEventSelection.contains(o));
                            eventItemPaint.setColor(sel ? -1750963 : color);
                            eventItemPaint.setAlpha(230);
                            eventItemPaint.setStyle(Paint.Style.FILL);
                            // Triggers are dots on the track center, larger when selected.
                            canvas.drawCircle((leftMargin + rulerBoundary) / 2f, py, sel ? 8f : 6f, eventItemPaint);
                            eventItemPaint.setAlpha(255);
                        } else {
                            boolean trivial = isTrivialEvent(o);
                            double st = getEventStartTime(o);
                            // Trivial events show as 24-beat bars with a dashed lower edge,
                            // because their real end is very far away or at least 24 beats out.
                            double et = trivial ? st + 24 : getEventEndTime(o);
                            float y1 = (float) beatToY(st);
                            float y2 = (float) beatToY(et);
                            float top = Math.min(y1, y2), bot = Math.max(y1, y2);
                            float[] span = getEventSpan(o, mode, w, leftMargin, rulerBoundary);
                            float x1 = span[0], x2 = span[1];
                            boolean sel = (o == selectedObj || boxEventSelection.contains(o));
                            eventItemPaint.setColor(sel ? -1750963 : color);
                            // Opacity: 210 when selected, 70 for trivial events, 150 for the rest.
                            eventItemPaint.setAlpha(sel ? 210 : (trivial ? 70 : 150));
                            eventItemPaint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(x1, top, x2, bot, eventItemPaint);
                            eventItemPaint.setAlpha(trivial ? 130 : 255);
                            eventItemPaint.setColor(sel ? -1750963 : color);
                            canvas.drawLine(x1, top, x2, top, eventItemPaint);
                            if (!trivial) {
                                canvas.drawLine(x1, bot, x2, bot, eventItemPaint);
                            } else {
                                eventItemPaint.setPathEffect(DASH_PATH);
                                canvas.drawLine(x1, bot, x2, bot, eventItemPaint);
                                eventItemPaint.setPathEffect(null);
                            }
                            eventItemPaint.setAlpha(255);
                            // 基础事件标签：显示初值
                            labelPaint.setColor(sel ? -1 : -4668204);
                            labelPaint.setTextSize(11f);
                            String lbl = trivial
                                    ? getEventModeName(mode) + " 基础 " + formatValue(getEventStartValue(o)) + (getEventEndTime(o) >= 999999 ? "→∞" : "→" + formatValue(getEventEndTime(o)))
                                    : getEventModeName(mode) + " " + formatValue(getEventStartValue(o)) + "→" + formatValue(getEventEndValue(o));
                            canvas.drawText(lbl, x1 + 4, top + 13, labelPaint);
                        }
                    }
                }
            }
        } else {
            drawEvents(canvas);
            // Single-track curve editor: the panel fill covers the whole view, notes included.
            if (eventMode != 0) {
                canvas.drawRect(0, 0, w, fh, panelFillPaint);
                if (eventMode == 8) {
                    // 触发器模式
                    canvas.drawText("触发器", 10, 24, labelPaint);
                    List evts = getCurrentEvents();
                    if (evts != null) {
                        int c = w / 2;
                        for (int i = 0; i < evts.size(); i++) {
                            Object o = evts.get(i);
                            if (!(o instanceof TriggerEvent)) continue;
                            TriggerEvent p = (TriggerEvent) o;
                            float py = (float) beatToY(p.time);
                            // Selection here is by index, since the triggers come from the current
                            // eventMode's list.
                            boolean sel = (i == selectedIndex);
                            int col;
                            switch (p.tier) {
                                case 1:
                                    col = -11930;
                                    break;
                                case 2:
                                    col = -1095825;
                                    break;
                                case 3:
                                    col = -16329056;
                                    break;
                                default:
                                    col = -11744769;
                                    break;
                            }

                            canvas.drawLine(c - 16, py, c + 16, py, centerPaint);
                            float sz = sel ? 11 : 8;
                            Path diamond = new Path();
                            diamond.moveTo(c, py - sz);
                            diamond.lineTo(c + sz, py);
                            diamond.lineTo(c, py + sz);
                            diamond.lineTo(c - sz, py);
                            diamond.close();
                            Paint tp = new Paint();
                            tp.setColor(col);
                            tp.setStyle(Paint.Style.FILL);
                            canvas.drawPath(diamond, tp);
                        }
                    }
                } else {
                    // 归一化曲线绘制
                    double[] range = getEventModeRange(eventMode);
                    // Vertical guides at the track's minimum and maximum values.
                    float y0x = (float) valueToX(range[0], w, range[0], range[1]);
                    float y1x = (float) valueToX(range[1], w, range[0], range[1]);
                    canvas.drawLine(y0x, 0, y0x, fh, centerPaint);
                    canvas.drawLine(y1x, 0, y1x, fh, centerPaint);
                    List evts = getCurrentEvents();
                    if (evts != null) {
                        canvas.drawText(getEventModeName(eventMode), 10, 24, labelPaint);
                        if (evts.size() != 0) {
                            double[] range2 = getEventModeRange(eventMode);
                            Path curve = new Path();
                            boolean started = false;
                            for (int i = 0; i < evts.size(); i++) {
                                Object o = evts.get(i);
                                if (o == null) continue;
                                if (o instanceof SpeedEvent) {
                                    SpeedEvent sp = (SpeedEvent) o;
                                    // Bezier lookup tables are built on first draw and stored on
                                    // the event for reuse.
                                    if (sp.bezier && sp.bezierLut == null && sp.bezierPoints != null)
                                        sp.bezierLut = Easing.buildBezierLut(sp.bezierPoints);
                                } else if (o instanceof MoveEvent) {
                                    MoveEvent m = (MoveEvent) o;
                                    if (m.bezier && m.bezierLut == null && m.bezierPoints != null)
                                        m.bezierLut = Easing.buildBezierLut(m.bezierPoints);
                                } else if (o instanceof LineEvent) {
                                    LineEvent l = (LineEvent) o;
                                    if (l.bezier && l.bezierLut == null && l.bezierPoints != null)
                                        l.bezierLut = Easing.buildBezierLut(l.bezierPoints);
                                }
                                double t1 = getEventStartTime(o), t2 = getEventEndTime(o);
                                double v1 = getEventStartValue(o), v2 = getEventEndValue(o);
                                float x1 = (float) valueToX(v1, w, range2[0], range2[1]);
                                float y1 = (float) beatToY(t1);
                                // All events are joined into one path, each starting with a
                                // straight segment from the previous event's end.
                                if (!started) {
                                    curve.moveTo(x1, y1);
                                    started = true;
                                } else curve.lineTo(x1, y1);
                                double dur = t2 - t1;
                                // Events longer than 1e-6 beats that change value are sampled at
                                // 22 steps through their easing; the others go straight to their
                                // end point.
                                if (!(dur <= 1e-6)) {
                                    double dv = v2 - v1;
                                    if (!(Math.abs(dv) < 1e-9)) {
                                        for (int s = 1; s <= 22; s++) {
                                            double frac = s / 22.0;
                                            curve.lineTo((float) valueToX(EventUtils.sampleEasing(frac, o) * dv + v1, w, range2[0], range2[1]),
                                                    (float) beatToY(dur * frac + t1));
                                        }
                                        continue;
                                    }
                                }
                                curve.lineTo((float) valueToX(v2, w, range2[0], range2[1]), (float) beatToY(t2));
                            }
                            if (started) canvas.drawPath(curve, curvePaint);
                        }
                        // Start points are drawn over the curve; these are the points
                        // findNearestEvent hits.
                        for (int i = 0; i < evts.size(); i++) {
                            Object o = evts.get(i);
                            if (o == null) continue;
                            double t1 = getEventStartTime(o);
                            float x1 = (float) valueToX(getEventStartValue(o), w, range[0], range[1]);
                            float y1 = (float) beatToY(t1);
                            boolean sel = (i == selectedIndex);
                            pointPaint.setColor(sel ? -1750963 : -12877066);
                            pointPaint.setStyle(Paint.Style.FILL);
                            canvas.drawCircle(x1, y1, sel ? 9f : 6f, pointPaint);
                        }
                    }
                }
            }
        }

        // 播放头（全屏）
        float phY = (float) beatToY(playheadBeat);
        // The playhead is drawn only while it lies within 2px of the visible height.
        if (!(phY < -2) && !(phY > getHeightSafe() + 2)) {
            canvas.drawLine(0, phY, w, phY, playheadPaint);
        }

        // 框选矩形
        if (touchMode == 7) {
            float l = Math.min(boxStartX, boxEndX), t = Math.min(boxStartY, boxEndY);
            float r = Math.max(boxStartX, boxEndX), b = Math.max(boxStartY, boxEndY);
            Paint bp = boxSelectPaint;
            bp.setStyle(Paint.Style.FILL);
            bp.setColor(870664269);
            canvas.drawRect(l, t, r, b, bp);
            bp.setStyle(Paint.Style.STROKE);
            bp.setColor(-1750963);
            bp.setStrokeWidth(2f);
            canvas.drawRect(l, t, r, b, bp);
        }

        // Stage 1 shows a prompt over the grid; stage 2 draws the preview over everything but the
        // ruler.
        if (mrStage == 1) {
            labelPaint.setColor(-1);
            labelPaint.setTextSize(20f);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("请先绘制事件长条，这决定了开始拍与结束拍", w / 2f, 42f, labelPaint);
            labelPaint.setTextAlign(Paint.Align.LEFT);
        }
        if (mrStage == 2) drawPreview(canvas, w, h);
        // 标尺（始终绘制在最顶层）
        drawRuler(canvas, h);
    }

    // ═══════════════════════════════
    // 触摸控制
    // ═══════════════════════════════
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Order of checks: the preview stage first, then any event with two or more pointers as a
        // pinch, then single-finger MOVE, UP/CANCEL and DOWN. DOWN picks touchMode, MOVE applies
        // it, and UP commits and sets it back to 0.
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();

        // ═══ MR 预览模式 ═══
        if (mrStage == 2) {
            int w = getWidthSafe(), h = getHeightSafe();
            // Preview center in view px. Y is flipped because base and pan values count up from
            // the bottom.
            float cx = (float) ((baseX + previewPanX) * w);
            float cy = (float) ((1.0 - (baseY + previewPanY)) * h);
            if (action == MotionEvent.ACTION_DOWN) {
                float x = event.getX(), y = event.getY();
                previewTouchDownX = x; previewTouchDownY = y;
                cancelLongPress();
                float fw = w;
                float midX = fw / 2f;
                int count = PREVIEW_COLOR_COUNT;
                // Swatches are 40px apart and centered on the view: with width 1000 and 8 colors
                // the first is at 360, so x 445 rounds to index 2.
                float startX = midX - (count - 1) * 40f / 2f;
                // 颜色色块
                if (y >= 156 && y <= 192) {
                    int idx = Math.round((x - startX) / 40f);
                    if (idx >= 0 && idx < count) { previewColor = PREVIEW_COLORS[idx]; previewTouchMode = 7; invalidate(); return true; }
                }
                // 右侧缓动列表
                float lineRight = fw - 18f;
                if (x >= lineRight - 86 && x <= lineRight + 4 && y >= 116 && y <= 376) {
                    // Rows are 32px apart from y 134, so y 200 gives round(2.06) = 2.
                    int idx = Math.round((y - 134) / 32f);
                    if (idx >= 0 && idx < 8) { previewLineIndex = idx; previewTouchMode = 8; invalidate(); return true; }
                }
                float dx = x - cx, dy = y - cy, dist = (float) Math.hypot(dx, dy);
                float r = Math.min(w, h) * 0.28f;
                float halfPanel = Math.min(280f, fw * 0.62f) / 2f;
                // Zone order matters: the slider panel first, then a 48px center, then the ring
                // ±44px, then the two crosshair lines within 24px; anything else pans freely.
                if (x >= midX - halfPanel - 14 && x <= midX + halfPanel + 14 && y >= 68 && y <= 146) { previewTouchMode = 6; previewFadeEnd = computeScaleRatio(x, w); }
                else if (dist < 48f) previewTouchMode = 1;
                else if (Math.abs(dist - r) <= 44f) {
                    previewTouchMode = 4; cancelLongPress();
                    // Landing on the ring only arms rotation; moving more than 12px then switches
                    // to rotating.
                    postDelayed(holdTask = new EditorViewTicker(this, 1), 300L);
                }
                else if (Math.abs(dx) <= 24) previewTouchMode = 2;
                else if (Math.abs(dy) <= 24) previewTouchMode = 3;
                else previewTouchMode = 1;
                invalidate();
            } else if (action == MotionEvent.ACTION_MOVE) {
                float mx = event.getX(), my = event.getY();
                if (previewTouchMode == 4 && Math.hypot(mx - previewTouchDownX, my - previewTouchDownY) > 12) {
                    cancelLongPress();
                    previewTouchMode = 5;
                    // The anchor angle is taken at the switch, so rotation starts from where the
                    // finger is.
                    previewRotateAnchor = (float) Math.toDegrees(Math.atan2(my - cy, mx - cx));
                }
                if (previewTouchMode == 5) {
                    float angle = (float) Math.toDegrees(Math.atan2(my - cy, mx - cx));
                    float d = angle - previewRotateAnchor;
                    while (d > 180) d -= 360;
                    while (d < -180) d += 360;
                    previewRotation += d; previewRotateAnchor = angle;
                } else if (previewTouchMode == 2) previewPanX += (mx - previewTouchDownX) / w;
                else if (previewTouchMode == 3) previewPanY += -(my - previewTouchDownY) / h;
                else if (previewTouchMode == 6) previewFadeEnd = computeScaleRatio(mx, w);
                else if (previewTouchMode == 1) { previewPanX += (mx - previewTouchDownX) / w; previewPanY += -(my - previewTouchDownY) / h; }
                // The base point moves each step, so pans add up small changes.
                previewTouchDownX = mx; previewTouchDownY = my;
                invalidate();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                cancelLongPress(); previewTouchMode = 0; invalidate();
            }
            return true;
        }

        // ── 多指缩放 ──
        if (pointerCount >= 2) {
            // Two or more pointers always go to pinch, before any single-finger mode handling. A
            // second finger going down cancels the first one's pending note and long press.
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                createArmed = false;
                removeCallbacks(longPressTask);
                removeCallbacks(dragScrollTask);
            }
            handlePinch(event);
            return true;
        }

        float x = event.getX(), y = event.getY();

        if (action == MotionEvent.ACTION_MOVE) {
            // Moving more than 10px from the down point cancels the long press on a note or event
            // point.
            if (Math.hypot(x - downX, y - downY) > 10) {
                if (longPressTask != null) removeCallbacks(longPressTask);
                longPressTask = null;
            }
            lastTouchX = x; lastTouchY = y;
            int mode = touchMode;

            if (mode == 7) {
                boxEndX = x; boxEndY = y;
                invalidate();
                return true;
            }

            // ── 空白处长按后上滑：创建事件 ──
            if (scrollPending && mode != 11 && downY - y > 12f) {
                if (dragScrollTask != null) removeCallbacks(dragScrollTask);
                dragScrollTask = null;
                JudgeLine curLine = getCurrentLine();
                if (curLine != null && createEventType >= 1 && createEventType <= 8) {
                    // eventMode is switched because createEvent and getEventList both read it;
                    // afterwards it is set to the new event's track for editing.
                    int savedMode = eventMode;
                    eventMode = createEventType;
                    Object evt = createEvent(snapBeat(scrollStartBeat));
                    List list = getEventList(curLine);
                    eventMode = savedMode;
                    if (list != null) {
                        list.add(evt);
                        sortEvents(list);
                        double[] range = getEventModeRange(createEventType);
                        // Initial value from the landing X, so the new event starts flat.
                        double initVal = clamp(xToBeatScaled(scrollStartX, getWidthSafe(), range[0], range[1]), range[0], range[1]);
                        setEventStartValue(initVal, evt);
                        setEventEndValue(initVal, evt);
                        pendingEvent = evt;
                        int type = createEventType;
                        pendingEventMode = type;
                        selectedObj = evt; selectedMode = type; eventMode = type;
                        touchMode = 11;
                        if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
                        invalidate();
                    }
                }
                return true;
            }

            // ── 创建音符 ──
            if (createArmed && mode != 1) {
                // A move of more than 10px turns the armed tap into a note drag; the note follows
                // the finger and is inserted on release.
                if (Math.hypot(x - downX, y - downY) > 10) {
                    if (dragScrollTask != null) removeCallbacks(dragScrollTask);
                    dragScrollTask = null;
                    touchMode = 1;
                    if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
                    newNote = new Note();
                    newNote.type = selectedType;
                    newNote.time = snapBeat(yToBeat(y));
                    newNote.positionX = snapValue(xToBeat(x));
                    // Holds start one grid step long.
                    newNote.holdTime = (selectedType == 3) ? (1.0 / subdivision) : 0;
                    newNote.speed = noteSpeed; newNote.size = noteSize; newNote.alpha = noteAlpha;
                    newNote.visibleTime = noteVisibleTime; newNote.yOffset = noteYOffset; newNote.isFake = noteIsFake;
                    selectedNote = newNote;
                    if (listener != null) ((ChartEditorActivity) listener).showNoteEditor(newNote);
                    invalidate();
                }
                return true;
            }

            if (mode == 1 && newNote != null) {
                newNote.time = snapBeat(yToBeat(y));
                newNote.positionX = snapValue(xToBeat(x));
                invalidate();
            } else if (mode == 2 && selectedNote != null) {
                // The offsets stored at DOWN keep the grab point under the finger.
                selectedNote.time = snapBeat(yToBeat(y) + touchBeatOffset);
                selectedNote.positionX = snapValue(xToBeat(x) + touchPosOffset);
                invalidate();
            } else if (mode == 3 && selectedNote != null) {
                updateHoldLength(y);
            } else if (mode == 4 && selectedIndex >= 0) {
                Object evt = getEventAt(selectedIndex);
                if (evt != null) {
                    // Moves the event's start to the finger's beat and keeps its length. X sets
                    // the start value, and the end value stays dragOffset above it, clamped to the
                    // range.
                    double dur = getEventEndTime(evt) - getEventStartTime(evt);
                    double startBeat = snapBeat(yToBeat(y));
                    setEventStartTime(startBeat, evt);
                    setEventEndTime(startBeat + dur, evt);
                    double[] range = getEventModeRange(eventMode);
                    double yStart = clamp(xToBeatScaled(x, getWidthSafe(), range[0], range[1]), range[0], range[1]);
                    setEventStartValue(yStart, evt);
                    setEventEndValue(clamp(yStart + dragOffset, range[0], range[1]), evt);
                    invalidate();
                }
            } else if (mode == 6) {
                if (editPlaying && listener != null) {
                    ((ChartEditorActivity) listener).onScrollWhilePlaying();
                }
                // Content follows the finger: dragging 100px down at zoom 20 adds 5 beats to
                // viewStartBeat.
                double dt = (y - downY) / zoom;
                viewStartBeat = Math.max(0, pinchStartViewStart + dt);
                syncPlayhead();
                invalidate();
            } else if (mode == 8) {
                // Only the anchor is snapped, and every note moves by the anchor's shift, so the
                // group keeps its shape: if the anchor goes from beat 4 to 5.25, each note's time
                // grows by 1.25.
                double beat = snapBeat(yToBeat(y) + touchBeatOffset);
                double pos = snapValue(xToBeat(x) + touchPosOffset);
                double dt = beat - anchorTime;
                double dx1 = pos - anchorPosX;
                for (int i = 0; i < boxSelection.size(); i++) {
                    Note n = boxSelection.get(i);
                    if (n == null) continue;
                    n.time = originTimes.get(i) + dt; n.positionX = originPositions.get(i) + dx1;
                }
                invalidate();
            } else if (mode == 9 && selectedObj != null) {
                if (Math.hypot(x - downX, y - downY) > 6) draggedEvent = true;
                // Trivial events keep their time; only the selection and release handling apply to
                // them.
                if (!isTrivialEvent(selectedObj)) {
                    double bs = snapBeat(yToBeat(y));
                    double origDur = origEnd - origStart;
                    setEventStartTime(bs, selectedObj);
                    setEventEndTime(bs + origDur, selectedObj);
                }
                invalidate();
            } else if (mode == 10) {
                // Each event moves by the grabbed event's snapped shift, applied to the start and
                // end times saved at DOWN.
                double dt = snapBeat(yToBeat(y) + touchBeatOffset) - anchorTime;
                for (int i = 0; i < boxEventSelection.size(); i++) {
                    Object o = boxEventSelection.get(i);
                    if (o == null) continue;
                    setEventStartTime(boxEventStarts.get(i) + dt, o);
                    setEventEndTime(boxEventEnds.get(i) + dt, o);
                }
                invalidate();
            } else if (mode == 11 && pendingEvent != null) {
                applyDragValue(x, y);
                invalidate();
            }
            // Runs after every single-finger move, so leaving the top band or changing mode stops
            // the auto scroll.
            updateAutoScroll(y);
            return true;
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Release first cancels the note or point long press, the auto scroll and the
            // empty-space long press, whatever the mode.
            if (longPressTask != null) removeCallbacks(longPressTask);
            longPressTask = null;
            autoScrolling = false;
            removeCallbacks(longPressRunnable);
            if (dragScrollTask != null) removeCallbacks(dragScrollTask);
            dragScrollTask = null;
            int mode = touchMode;

            if (mode == 7) {
                commitSelection();
                touchMode = 0; createArmed = false;
                invalidate();
                return true;
            }
            if (mode == 8) {
                if (listener != null) ((ChartEditorActivity) listener).refreshCopyButton();
                touchMode = 0;
                invalidate();
                return true;
            }
            if (mode == 9 && selectedObj != null) {
                if (listener != null) ((ChartEditorActivity) listener).refreshCopyButton();
                Object sel = selectedObj;
                int stype = selectedMode;
                int idx = -1;
                // Index of the event in its own track's list, found by identity.
                if (sel != null) { List nl = getEventsOfType(stype); if (nl != null) idx = nl.indexOf(sel); }
                selectedIndex = idx;
                // Tapping the already-selected event without dragging deselects it; a fresh tap
                // without dragging opens its editor unless eventMoveMode is on.
                if (reselected && !draggedEvent) {
                    clearSelection();
                    if (listener != null) {
                        ChartEditorActivity activity = (ChartEditorActivity) listener;
                        activity.panelMode = 0;
                        activity.refreshPanel();
                    }
                } else if (!draggedEvent && !eventMoveMode) {
                    if (listener != null) ((ChartEditorActivity) listener).showEventEditor(selectedMode, idx);
                }
                touchMode = 0;
                invalidate();
                return true;
            }
            if (mode == 10) {
                if (listener != null) ((ChartEditorActivity) listener).refreshCopyButton();
                touchMode = 0;
                invalidate();
                return true;
            }
            if (mode == 11 && pendingEvent != null) {
                // Wizard stage 1: the drawn bar becomes moveRefEvent, and the preview starts from
                // the line's state at the bar's start beat, with pan and rotation at 0 and the end
                // alpha equal to the start alpha.
                if (mrStage == 1) {
                    // MR 模式：事件长条画好后直接进入预览
                    moveRefEvent = pendingEvent;
                    moveStartTime = getEventStartTime(pendingEvent);
                    moveEndTime = getEventEndTime(pendingEvent);
                    double[] vals = computeEventValues(moveStartTime);
                    baseX = vals[0]; baseY = vals[1]; baseRotation = vals[2];
                    previewFadeEnd = previewFadeStart = vals[3];
                    previewColor = -1; previewLineIndex = defaultEasingIndex;
                    previewRotation = 0; previewPanY = 0; previewPanX = 0;
                    pendingEvent = null;
                    mrStage = 2;
                    touchMode = 0; scrollPending = false;
                    if (listener != null) {
                        ChartEditorActivity activity = (ChartEditorActivity) listener;
                        activity.panelMode = 0;
                        activity.refreshPanel();
                    }
                    if (mrWizardListener != null) {
                        ChartEditorActivity activity = (ChartEditorActivity) ((ActivityRef) mrWizardListener).target;
                        activity.setWizardStage(2);
                    }
                    invalidate();
                    return true;
                }
                // Ordinary creation ends by selecting the new event in its track.
                int idx = -1;
                if (getCurrentLine() != null) {
                    List nl = getEventsOfType(pendingEventMode);
                    if (nl != null) idx = nl.indexOf(pendingEvent);
                }
                selectedIndex = idx;
                selectedObj = pendingEvent;
                int pm = pendingEventMode;
                selectedMode = pm;
                eventMode = pm;
                pendingEvent = null;
                if (listener != null) {
                    if (!eventMoveMode) ((ChartEditorActivity) listener).showEventEditor(pm, idx);
                    ((ChartEditorActivity) listener).refreshCopyButton();
                }
                touchMode = 0;
                invalidate();
                return true;
            }
            if (mode == 2 || mode == 3) {
                if (listener != null) ((ChartEditorActivity) listener).refreshCopyButton();
            }
            // Re-reads touchMode, which the branches above did not change.
            int mode2 = touchMode;
            // A dragged note is inserted, and the list re-sorted, only now.
            if (mode2 == 1 && newNote != null) {
                List cl = getCurrentNotes();
                if (cl != null) { cl.add(newNote); Collections.sort(cl, new NoteComparator(this, 0)); }
                selectedNote = newNote;
                if (listener != null) ((ChartEditorActivity) listener).refreshCopyButton();
            } else if (mode2 == 4) {
                if (listener != null) ((ChartEditorActivity) listener).refreshCopyButton();
            } else if (createArmed && newNote == null) {
                // 轻点空白处：直接放置音符
                if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
                newNote = new Note();
                newNote.type = selectedType;
                newNote.time = snapBeat(yToBeat(y));
                newNote.positionX = snapValue(xToBeat(x));
                newNote.holdTime = (selectedType == 3) ? (1.0 / subdivision) : 0;
                newNote.speed = noteSpeed; newNote.size = noteSize; newNote.alpha = noteAlpha;
                newNote.visibleTime = noteVisibleTime; newNote.yOffset = noteYOffset; newNote.isFake = noteIsFake;
                List cl = getCurrentNotes();
                if (cl != null) { cl.add(newNote); Collections.sort(cl, new NoteComparator(this, 0)); }
                selectedNote = newNote;
                if (listener != null) {
                    ((ChartEditorActivity) listener).showNoteEditor(newNote);
                    ((ChartEditorActivity) listener).refreshCopyButton();
                }
            }
            // Clearing these ends the gesture.
            createArmed = false; newNote = null;
            scrollPending = false; touchMode = 0; invalidate();
            return true;
        }

        // Other actions are not handled here.
        if (action != MotionEvent.ACTION_DOWN) {
            return false;
        }

        downX = x; downY = y;
        lastTouchX = x; lastTouchY = y;
        // A new touch drops any long press left from the previous one.
        if (longPressTask != null) removeCallbacks(longPressTask);
        longPressTask = null;
        scrollPending = false;

        // ── 拾取模式——最高优先 ──
        if (pickMode) {
            // The reported position is clamped to ±8 and the time to at least 0, both unsnapped.
            double pickBeat = clamp(xToBeat(x), -8, 8);
            double pickTime = Math.max(0, yToBeat(y));
            if (listener != null) ((ChartEditorActivity) listener).showPickInfo(pickBeat, pickTime);
            touchMode = 0; createArmed = false; scrollPending = false;
            return true;
        }

        if (!eventLayerVisible) {
            if (eventMode != 0) {
                // 只有命中事件点才进入拖动，空白处滚动
                int hitIdx = findNearestEvent(x, y);
                if (hitIdx >= 0) {
                    selectedIndex = hitIdx;
                    touchMode = 4;
                    Object hitEvent = getEventAt(hitIdx);
                    // dragOffset keeps the event's value slope during the drag.
                    dragOffset = hitEvent != null ? getEventEndValue(hitEvent) - getEventStartValue(hitEvent) : 0;
                    if (listener != null) ((ChartEditorActivity) listener).showEventEditor(eventMode, hitIdx);
                    // Holding the point for 450ms runs a task built with the point's index.
                    postDelayed(longPressTask = new com.google.android.material.datepicker.h_2(this, hitIdx, 2), 450L);
                } else {
                    touchMode = 6;
                    pinchStartViewStart = viewStartBeat;
                }
                invalidate();
                return true;
            }
            Note hit = findNoteAt(x, y);
            if (hit != null) {
                selectedNote = hit;
                selectedIndex = -1;
                selectedObj = null;
                selectedMode = 0;
                boxEventSelection.clear(); boxEventModes.clear();

                // Grabbing a box-selected note drags the whole box.
                if (!boxSelection.isEmpty() && boxSelection.contains(hit)) {
                    // 拖动整个框选
                    touchMode = 8;
                    anchorTime = hit.time;
                    anchorPosX = hit.positionX;
                    // Offsets are taken before duplicateSelection, so they also apply to the
                    // copies, which start with the originals' values.
                    touchBeatOffset = anchorTime - yToBeat(y);
                    touchPosOffset = hit.positionX - xToBeat(x);
                    if (pastePending) {
                        pastePending = false;
                        duplicateSelection();
                    }
                    // Origins are read after duplication, from the notes that will actually move.
                    originTimes.clear();
                    originPositions.clear();
                    for (Note n : boxSelection) {
                        originTimes.add(n.time);
                        originPositions.add(n.positionX);
                    }
                    if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
                } else {
                    boxSelection.clear();
                    if (pastePending) {
                        pastePending = false;
                        selectedNote = hit;
                        duplicateSelection();
                        if (selectedNote != null) {
                            hit = selectedNote;
                        }
                    }
                    if (listener != null) ((ChartEditorActivity) listener).showNoteEditor(hit);
                    // Touching a hold's tail stretches it; touching elsewhere moves the note.
                    if (isHoldNoteAt(hit, x, y)) {
                        touchMode = 3;
                        if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
                    } else {
                        touchMode = 2;
                        touchBeatOffset = hit.time - yToBeat(y);
                        touchPosOffset = hit.positionX - xToBeat(x);
                        if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
                    }
                    selectedNote = hit;
                }
                scheduleNoteLongPress(hit);
                invalidate();
            } else if (boxMode) {
                // Empty space in box mode starts a selection rectangle.
                touchMode = 7;
                boxStartX = x; boxStartY = y;
                boxEndX = x; boxEndY = y;
                createArmed = false;
                invalidate();
            } else if (dragMode) {
                touchMode = 6;
                pinchStartViewStart = viewStartBeat;
                invalidate();
            } else {
                // A plain touch on empty space arms note creation and the empty-space long press.
                createArmed = true;
                touchMode = 0;
                armLongPress(x, y);
                invalidate();
            }
            return true;
        }

        // While wizard stage 1 waits for a bar, event hit testing is skipped, so a touch on an
        // existing event still starts a bar, or scrolls in drag or move mode.
        if (mrStage != 1) {
            TrieNode hit = findEventAt(x, y);
            if (hit != null) {
                selectedNote = null;
                Object prev = selectedObj;
                Object hitObj = hit.children;
                // Compared before selectedObj changes, for the rule that a second tap deselects.
                reselected = prev == hitObj;
                draggedEvent = false;
                selectedIndex = hit.value;
                selectedObj = hitObj;
                eventMode = selectedMode = hit.size;
                dragOffset = getEventEndValue(hitObj) - getEventStartValue(hit.children);
                // Grabbing a box-selected event drags the whole group.
                if (boxEventSelection.contains(hit.children)) {
                    // 拖动整组框选事件
                    touchMode = 10;
                    anchorTime = getEventStartTime(hit.children);
                    touchBeatOffset = getEventStartTime(hit.children) - yToBeat(y);
                    if (pastePending) {
                        pastePending = false;
                        duplicateSelection();
                    }
                    boxEventStarts.clear();
                    boxEventEnds.clear();
                    for (Object o : boxEventSelection) {
                        boxEventStarts.add(getEventStartTime(o));
                        boxEventEnds.add(getEventEndTime(o));
                    }
                    if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
                } else {
                    touchMode = 9;
                    boxEventSelection.clear();
                    boxEventModes.clear();
                    if (pastePending) {
                        pastePending = false;
                        duplicateSelection();
                    }
                    // Falls back to the hit event if the selection became empty.
                    if (selectedObj == null) {
                        selectedObj = hit.children;
                    }
                    origStart = getEventStartTime(selectedObj);
                    origEnd = getEventEndTime(selectedObj);
                    if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
                }
                invalidate();
            } else {
                // A miss clears the event selection and resets the panel if something was
                // selected.
                boolean hadSelection = selectedObj != null;
                selectedObj = null;
                selectedMode = 0;
                selectedIndex = -1;
                selectedNote = null;
                if (hadSelection && listener != null) {
                    ChartEditorActivity activity = (ChartEditorActivity) listener;
                    activity.panelMode = 0;
                    activity.refreshPanel();
                }
                if (!dragMode && !eventMoveMode) {
                    scrollPending = true;
                    scrollStartBeat = yToBeat(y);
                    scrollStartX = x;
                    touchMode = 0;
                    armLongPress(x, y);
                } else {
                    touchMode = 6;
                    pinchStartViewStart = viewStartBeat;
                }
                invalidate();
            }
            return true;
        }
        // Stage 1 path: clear the selection and go straight to bar drawing or scrolling.
        selectedObj = null;
        selectedMode = 0;
        selectedIndex = -1;
        selectedNote = null;
        if (!dragMode && !eventMoveMode) {
            scrollPending = true;
            scrollStartBeat = yToBeat(y);
            scrollStartX = x;
            touchMode = 0;
            armLongPress(x, y);
        } else {
            touchMode = 6;
            pinchStartViewStart = viewStartBeat;
        }
        invalidate();
        return true;
    }

    /**
     * Adds the notes whose head lies inside the rectangle, edges included; holds are matched by
     * their head only. It appends without clearing, so callers clear boxSelection first.
     */
    public final void collectNotesInRect(List notes, float left, float right, float top, float bottom) {
        if (notes == null) return;
        for (Note note : (List<Note>) notes) {
            if (note == null) continue;
            float nx = (float) beatToX(note.positionX);
            float ny = (float) beatToY(note.time);
            if (nx >= left && nx <= right && ny >= top && ny <= bottom) {
                boxSelection.add(note);
            }
        }
    }

    // 屏幕 X → 事件数值
    public final double xToBeatScaled(double x, int w, double min, double max) {
        // Builds the same fraction valueToX starts from: 0 at center − note width and 1 at center
        // + note width (44 and 926 with w 1000 and leftMargin 36). It passes that fraction with
        // min and max to the interpolate helper; callers clamp the result to the range.
        int nw = computeNoteWidth(w);
        return androidx.activity.result.a_2.interpolate(max, min, ((x - (w - 66 + leftMargin) / 2) / (nw <= 0 ? 1 : nw) + 1.0) / 2.0, min);
    }

    public final void deleteSelection() {
        // Deletes one kind of selection, by priority: box notes from both sides, then the selected
        // note, then the event at selectedIndex in the current eventMode's list. A snapshot is
        // taken even when nothing is selected.
        JudgeLine line = getCurrentLine();
        if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
        // 优先处理框选的音符
        if (!boxSelection.isEmpty()) {
            List<Note> above = line != null ? line.notesAbove : null;
            List<Note> below = line != null ? line.notesBelow : null;
            for (Note n : boxSelection) {
                if (above != null) above.remove(n);
                if (below != null) below.remove(n);
            }
            boxSelection.clear();
            if (listener != null) {
                ((ChartEditorActivity) listener).refreshCopyButton();
                ((ChartEditorActivity) listener).showEventTrackHint();
            }
            invalidate(); return;
        }
        if (selectedNote != null) {
            List cl = getCurrentNotes();
            if (cl != null) cl.remove(selectedNote);
            selectedNote = null;
            if (listener != null) {
                ((ChartEditorActivity) listener).refreshCopyButton();
                ((ChartEditorActivity) listener).showEventTrackHint();
            }
            invalidate(); return;
        }
        if (selectedIndex >= 0) {
            List cl = getCurrentEvents();
            if (cl != null && selectedIndex < cl.size()) cl.remove(selectedIndex);
            selectedIndex = -1;
            if (listener != null) {
                ((ChartEditorActivity) listener).refreshCopyButton();
                ((ChartEditorActivity) listener).showEventTrackHint();
            }
            invalidate();
        }
    }

    // 事件数值 → 屏幕 X
    public final double valueToX(double val, int w, double min, double max) {
        // Maps min to center − note width and max to center + note width. Track 3 (−180..180) with
        // value 90 and w 1000 gives (270 / 360 × 2 − 1) × 441 + 485 = 705.5. A range under 1e-9
        // gives the center.
        int nw = computeNoteWidth(w);
        int c = (w - 66 + leftMargin) / 2;
        if (nw <= 0) nw = 1;
        double range = max - min;
        if (range < 1e-09) return c;
        return ((val - min) / range * 2.0 - 1.0) * nw + c;
    }

    // ── 无图标时的音符绘制 ──
    public final void drawNote(Canvas canvas, Note note, float x, float y, int alpha) {
        // Fallback shapes for a missing icon: a diamond for type 2, a circle with a two-segment
        // mark for type 4, and a circle for the others, with an inner ring for holds. notePaint is
        // left in fill style at full alpha.
        int col;
        switch (note.type) {
            case 2: col = -15681151; break;
            case 3: col = -680437; break;
            case 4: col = -5745161; break;
            default: col = -12877066; break;
        }
        Paint p = notePaint;
        p.setColor(col);
        p.setAlpha(alpha);
        p.setStyle(Paint.Style.FILL);

        if (note.type == 2) {
            Path path = new Path();
            path.moveTo(x, y - 26); path.lineTo(x + 26, y);
            path.lineTo(x, y + 26); path.lineTo(x - 26, y);
            path.close();
            canvas.drawPath(path, p);
        } else if (note.type == 4) {
            canvas.drawCircle(x, y, 26, p);
            p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(3);
            canvas.drawLine(x + 7.8f, y - 18.199999f, x + 33.8f, y - 5.2000003f, p);
            canvas.drawLine(x + 33.8f, y - 5.2000003f, x + 10.400001f, y + 13, p);
            p.setStyle(Paint.Style.FILL);
        } else {
            canvas.drawCircle(x, y, 26, p);
            if (note.type == 3) {
                p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(2.5f);
                canvas.drawCircle(x, y, 13.5199995f, p);
                p.setStyle(Paint.Style.FILL);
            }
        }
        p.setAlpha(255);
    }

    /**
     * Inverse of beatToX: with the numbers used there, x 749.6 gives 264.6 / 441 / 1.2 × 8 = 4.
     * The center uses integer division, as in beatToX.
     */
    public final double xToBeat(double x) {
        int w = getWidthSafe();
        return (x - (w - 66 + leftMargin) / 2) / computeNoteWidth(w) / noteScale * 8.0;
    }

    // ═══════════════════════════════════════════════════════════
    // 预览窗口
    // ═══════════════════════════════════════════════════════════
    public final void drawPreview(Canvas canvas, int w, int h) {
        // Dims the view, then draws the crosshair at the line's current center, the dashed
        // rotation ring with a handle at the current angle, the rotated line, the fade slider, the
        // color swatches and the easing list. These positions match the hit zones in the preview
        // branch of onTouchEvent.
        canvas.drawColor(-1945300970);
        float cx = (float) ((baseX + previewPanX) * w);
        float cy = (float) ((1.0 - (baseY + previewPanY)) * h);
        Object[] args = new Object[5];
        float rotation = (float) (baseRotation + previewRotation);
        float radius = Math.min(w, h) * 0.28F;
        Paint p = guidePaint;
        p.setStrokeWidth(2.0F);
        p.setAlpha(200);
        p.setColor(-11870592);
        canvas.drawLine(cx, 0.0F, cx, h, p);
        p.setColor(-495247);
        float fw = w;
        canvas.drawLine(0.0F, cy, fw, cy, p);
        p.setAlpha(255);
        p.setColor(-3155741);
        Paint.Style stroke = Paint.Style.STROKE;
        p.setStyle(stroke);
        p.setStrokeWidth(2.0F);
        p.setPathEffect(DASH_PATH);
        canvas.drawCircle(cx, cy, radius, p);
        p.setPathEffect(null);
        // The handle sits on the ring at the line's angle.
        double angle = rotation * Math.PI / 180.0;
        double r = radius;
        float handleX = (float) (Math.cos(angle) * r + cx);
        float handleY = (float) androidx.activity.result.a_2.circleY(angle, r, cy);
        Paint.Style fill = Paint.Style.FILL;
        p.setStyle(fill);
        canvas.drawCircle(handleX, handleY, 9.0F, p);
        canvas.save();
        canvas.translate(cx, cy);
        canvas.rotate(rotation);
        p.setColor(-10493728);
        p.setStrokeWidth(4.0F);
        p.setStyle(stroke);
        // The line is drawn long enough to cross the whole view from any center.
        canvas.drawLine(-w, 0.0F, w * 2, 0.0F, p);
        p.setStyle(fill);
        canvas.drawCircle(0.0F, 0.0F, 10.0F, p);
        canvas.restore();
        // 显隐滑条
        float panelW = Math.min(280.0F, 0.62F * fw);
        float midX = fw / 2.0F;
        float half = panelW / 2.0F;
        float left = midX - half;
        float right = midX + half;
        p.setAlpha(255);
        p.setStyle(stroke);
        p.setStrokeWidth(2.0F);
        p.setColor(-1996488705);
        canvas.drawRect(left, 74.0F, right, 120.0F, p);
        float trackL = left + 16.0F;
        float trackR = right - 16.0F;
        p.setColor(1442840575);
        canvas.drawLine(trackL, 97.0F, trackR, 97.0F, p);
        // The knob sits at previewFadeEnd along the same track that computeScaleRatio maps touches
        // back from.
        float knobX = (float) (previewFadeEnd * (trackR - trackL) + trackL);
        p.setColor(-278748);
        p.setStyle(fill);
        canvas.drawCircle(knobX, 97.0F, 13.0F, p);
        Paint label = labelPaint;
        label.setColor(-6510408);
        label.setTextSize(15.0F);
        Paint.Align center = Paint.Align.CENTER;
        label.setTextAlign(center);
        Locale locale = Locale.US;
        canvas.drawText("调整结束时显隐值  "
                + String.format(locale, "%.2f", Double.valueOf(previewFadeEnd)), midX, 142.0F, label);
        label.setColor(-1);
        label.setTextSize(21.0F);
        label.setTextAlign(center);
        canvas.drawText("拖绿线左右移 · 拖红线上下移 · 圈圈上长按旋转 · 上方滑条调显隐 · 点完成生成",
                midX, 42.0F, label);
        args[0] = rotation;
        args[1] = baseX + previewPanX;
        args[2] = baseY + previewPanY;
        args[3] = previewFadeStart;
        args[4] = previewFadeEnd;
        canvas.drawText(String.format(locale, "旋转 %.1f°   X %.3f   Y %.3f   显隐 %.2f→%.2f",
                args), midX, 72.0F, label);
        // 颜色色块
        int count = PREVIEW_COLOR_COUNT;
        float startX = midX - (count - 1) * 40.0F / 2.0F;
        for (int i = 0; i < count; i++) {
            float sx = i * 40.0F + startX;
            int[] colors = PREVIEW_COLORS;
            if (colors[i] == previewColor) {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(3.0F);
                p.setColor(-1);
                canvas.drawCircle(sx, 174.0F, 19.0F, p);
            }
            p.setStyle(Paint.Style.FILL);
            p.setColor(colors[i]);
            canvas.drawCircle(sx, 174.0F, 15.0F, p);
        }
        label.setColor(-6510408);
        label.setTextSize(14.0F);
        label.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("结束时判定线颜色", midX, 207.0F, label);
        // 缓动列表
        float listRight = fw - 18.0F;
        for (int i = 0; i < 8; i++) {
            float ly = i * 32.0F + 134.0F;
            boolean sel = i == previewLineIndex;
            label.setColor(sel ? -7351297 : -6510408);
            label.setTextSize(sel ? 17.0F : 15.0F);
            label.setTextAlign(Paint.Align.RIGHT);
            String[] names = EditorConstants.easingNames;
            // An out-of-range index would fall back to the first name.
            canvas.drawText(i >= 0 && i < 8 ? names[i] : names[0], listRight, ly + 4.0F, label);
            if (sel) {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(2.0F);
                p.setColor(-7351297);
                float underlineY = ly - 9.0F;
                canvas.drawLine(listRight - 78.0F, underlineY, listRight - 4.0F, underlineY, p);
            }
        }
        label.setColor(-6510408);
        label.setTextSize(14.0F);
        label.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("曲线", listRight, 116.0F, label);
        label.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Inverse of beatToY: with height 800, zoom 20 and viewStartBeat 0, y 614 gives (774 − 614) /
     * 20 − 8 = 0.
     */
    public final double yToBeat(double y) {
        int h = getHeightSafe();
        double viewBottom = viewStartBeat - 8.0;
        return (h - 26 - y) / zoom + viewBottom;
    }

    /**
     * Sets each box-selected event's end to its start plus dur, with negative dur raised to 0;
     * triggers are left alone.
     */
    public void setBoxEventsDuration(double dur) {
        if (boxEventSelection.isEmpty()) return;
        if (dur < 0) dur = 0;
        if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
        for (Object o : boxEventSelection) {
            if (o == null || o instanceof TriggerEvent) continue;
            setEventEndTime(getEventStartTime(o) + dur, o);
        }
        if (listener != null) ((ChartEditorActivity) listener).refreshCopyButton();
        invalidate();
    }

    /**
     * Flattens each box-selected event to val at both ends. Triggers are skipped, and val is not
     * clamped to the track range.
     */
    public void setBoxEventsValue(double val) {
        if (boxEventSelection.isEmpty()) return;
        if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
        for (Object o : boxEventSelection) {
            if (o == null || o instanceof TriggerEvent) continue;
            setEventStartValue(val, o);
            setEventEndValue(val, o);
        }
        if (listener != null) ((ChartEditorActivity) listener).refreshCopyButton();
        invalidate();
    }

    /**
     * Enabling box mode clears drag mode; in onTouchEvent box mode is checked first anyway.
     */
    public void setBoxMode(boolean v) { boxMode = v; if (v) dragMode = false; invalidate(); }

    /**
     * Same reset as setChart, without changing the chart.
     */
    public void setCurrentLine(int index) {
        resetState(); currentLine = index; selectedNote = null; selectedIndex = -1; selectedObj = null; selectedMode = 0;
        boxSelection.clear(); boxEventSelection.clear(); boxEventModes.clear();
        if (listener != null) ((ChartEditorActivity) listener).showEventTrackHint();
        invalidate();
    }

    /**
     * Does nothing when the theme is unchanged.
     */
    public void setDarkTheme(boolean dark) {
        if (darkTheme == dark) return;
        darkTheme = dark; updatePaints(); invalidate();
    }

    public void setDragMode(boolean v) { dragMode = v; invalidate(); }

    public void setEditPlaying(boolean playing) {
        this.editPlaying = playing;
        invalidate();
    }

    /**
     * Clears all selections when switching sides.
     */
    public void setEditingAbove(boolean above) {
        editingAbove = above; selectedNote = null; selectedIndex = -1; selectedObj = null; selectedMode = 0;
        boxSelection.clear(); boxEventSelection.clear(); boxEventModes.clear();
        invalidate();
    }

    public void setEventLayerVisible(boolean v) { eventLayerVisible = v; invalidate(); }

    /**
     * Clears selections; the hint is shown only when leaving the curve editor (mode 0).
     */
    public void setEventMode(int mode) {
        this.eventMode = mode;
        selectedIndex = -1; selectedObj = null; selectedMode = 0;
        boxSelection.clear(); boxEventSelection.clear(); boxEventModes.clear();
        if (mode == 0 && listener != null) ((ChartEditorActivity) listener).showEventTrackHint();
        invalidate();
    }

    /**
     * Turning it on also cancels pending creation and clears the event selection.
     */
    public void setEventMoveMode(boolean v) {
        eventMoveMode = v;
        if (v) {
            scrollPending = false;
            clearSelection();
            if (listener != null) {
                ChartEditorActivity activity = (ChartEditorActivity) listener;
                activity.panelMode = 0;
                activity.refreshPanel();
            }
        }
        invalidate();
    }

    public void setListener(ChartEditorCallback listener) {
        this.listener = listener;
    }

    public void setMrWizardListener(EditorCallback listener) { mrWizardListener = listener; }

    public void setPickMode(boolean v) {
        pickMode = v;
        invalidate();
    }

    /**
     * With autoFollow on, viewStartBeat becomes beat − 0.35 × height / zoom, at least 0: height
     * 800, zoom 20 and beat 20 give 20 − 14 = 6.
     */
    public void setPlayheadBeat(double beat) {
        this.playheadBeat = beat;
        if (autoFollow) {
            viewStartBeat = beat - getHeightSafe() / zoom * 0.35;
            if (viewStartBeat < 0) viewStartBeat = 0;
        }
        invalidate();
    }

    public void setPreviewCover(Bitmap bitmap) {
        previewCover = bitmap;
        invalidate();
    }

    public void setPreviewHitListener(PreviewHitListener listener) { this.previewHitListener = listener; }

    public void setSelectedType(int type) { selectedType = type; invalidate(); }

    /**
     * At least 1, so snapBeat and 1 / subdivision stay defined.
     */
    public void setSubdivision(int sub) { subdivision = Math.max(1, sub); invalidate(); }

    /**
     * Negative values are raised to 0, as in scrolling and pinching.
     */
    public void setViewStartBeat(double beat) { viewStartBeat = Math.max(0, beat); invalidate(); }

    /**
     * Note scale follows the zoom ratio: going from zoom 20 to 40 doubles noteScale from 1.2 to
     * 2.4, within 0.5..12. A non-positive old zoom is treated as 42.
     */
    public void setZoom(double z) {
        double oldZoom = zoom > 0 ? zoom : 42;
        this.zoom = clamp(z, 16, 600);
        double scaleFactor = zoom / oldZoom;
        this.noteScale = clamp(noteScale * scaleFactor, 0.5, 12.0);
        invalidate();
    }

    /**
     * A hold draws a 24px wide body stretched from head to tail when it is over 2px tall, then its
     * head with the tap icon. Selected notes get four corner dots, and box-selected ones a ring.
     */
    public final void drawNotes(Canvas canvas, List notes, int alpha) {
        if (notes == null) return;
        for (Note note : (List<Note>) notes) {
            if (note == null) continue;
            float x = (float) beatToX(note.positionX);
            float y = (float) beatToY(note.time);
            boolean sel = note == selectedNote;
            if (note.type == 3) {
                float yEnd = (float) beatToY(note.time + note.holdTime);
                int t1 = (int) Math.min(y, yEnd), t2 = (int) Math.max(y, yEnd);
                if (holdIcon != null && t2 - t1 > 2) {
                    Paint hp = new Paint(); hp.setAntiAlias(true); hp.setAlpha(alpha);
                    canvas.drawBitmap(holdIcon,
                            new Rect(0, 0, holdIcon.getWidth(), holdIcon.getHeight()),
                            new Rect((int) (x - 12), t1, (int) (x + 12), t2),
                            hp);
                }
                // Hold 头部使用 click 图标
                if (clickIcon != null) drawIcon(canvas, clickIcon, x, y, alpha);
                else drawNote(canvas, note, x, y, alpha);
            } else {
                Bitmap icon;
                switch (note.type) {
                    case 1: icon = clickIcon; break;
                    case 2: icon = dragIcon; break;
                    case 3: icon = holdIcon; break;
                    case 4: icon = flickIcon; break;
                    default: icon = clickIcon; break;
                }
                if (icon != null) drawIcon(canvas, icon, x, y, alpha);
                else drawNote(canvas, note, x, y, alpha);
            }
            Paint p = this.notePaint;
            if (sel) {
                p.setStyle(Paint.Style.FILL);
                p.setColor(-1750963);
                // 四角标记
                canvas.drawCircle(x - 31, y - 31, 2.6f, p);
                canvas.drawCircle(x + 31, y - 31, 2.6f, p);
                canvas.drawCircle(x - 31, y + 31, 2.6f, p);
                canvas.drawCircle(x + 31, y + 31, 2.6f, p);
            }
            // 框选高亮
            if (!sel && boxSelection.contains(note)) {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(2.6f);
                p.setColor(-1750963);
                canvas.drawCircle(x, y, 30f, p);
                p.setStyle(Paint.Style.FILL);
            }
        }
    }

    /**
     * Draws the current line's notes: those above the line, plus those below when that side is
     * being edited, at alpha 60 under the event layer.
     */
    public final void drawEvents(Canvas canvas) {
        JudgeLine line = getCurrentLine(); if (line == null) return;
        int alpha = eventLayerVisible ? 60 : 255;
        drawNotes(canvas, line.notesAbove, alpha);
        if (!editingAbove) drawNotes(canvas, line.notesBelow, alpha);
    }

    // ═══════════════════════════════════════════════════════
    // 标尺绘制
    // ═══════════════════════════════════════════════════════
    public final void drawRuler(Canvas canvas, int h) {
        // Left ruler strip, leftMargin wide, drawn last so it covers the grid. Each visible whole
        // beat from 0 gets a 9px tick, and every fourth one a full-width line with its number, in
        // text sized 0.42 × leftMargin.
        int left = leftMargin;
        boolean dark = darkTheme;
        int bgColor = dark ? -15921130 : -1;
        int borderColor = dark ? 872415231 : 855638016;
        int minorColor = dark ? 872415231 : 855638016;
        int majorColor = dark ? 1728053247 : 1711276032;
        int textColor = dark ? -5656129 : -10853262;
        bgPaint.setColor(bgColor);
        float fl = left;
        float fh = h;
        canvas.drawRect(0.0F, 0.0F, fl, fh, bgPaint);
        gridPaint.setColor(borderColor);
        canvas.drawLine(fl, 0.0F, fl, fh, gridPaint);
        double beatTop = yToBeat(0.0);
        double beatBottom = yToBeat(h);
        int b = (int) Math.floor(Math.min(beatTop, beatBottom));
        int bEnd = (int) Math.ceil(Math.max(beatTop, beatBottom));
        for (; b <= bEnd; b++) {
            if (b >= 0) {
                float ly = (float) beatToY(b);
                if (!(ly < -2.0F) && !(ly > h + 2)) {
                    boolean major = b % 4 == 0;
                    gridPaint.setColor(major ? majorColor : minorColor);
                    int startX = major ? 0 : left - 9;
                    canvas.drawLine(startX, ly, fl, ly, gridPaint);
                    if (major) {
                        rulerTextPaint.setColor(textColor);
                        rulerTextPaint.setTextAlign(Paint.Align.RIGHT);
                        rulerTextPaint.setTextSize(0.42F * fl);
                        Paint.FontMetrics fm = rulerTextPaint.getFontMetrics();
                        canvas.drawText(String.valueOf(b), left - 4,
                                androidx.activity.result.a_2.textBaseline(fm.descent, fm.ascent, 0.35F, ly), rulerTextPaint);
                    }
                }
            }
        }
        rulerTextPaint.setColor(darkTheme ? -1716932161 : -1722129294);
        rulerTextPaint.setTextAlign(Paint.Align.LEFT);
        rulerTextPaint.setTextSize(0.3F * fl);
        canvas.drawText("拍", 3.0F, fl * 0.55F, rulerTextPaint);
    }

    // 复制当前选择（框选事件 / 框选音符 / 单个音符 / 单个事件）并选中副本
    public final void duplicateSelection() {
        // Needs a current line. Copies are appended to their lists, the lists re-sorted and the
        // selection moved to the copies, so a drag that follows moves them; events are copied here
        // only while the event layer is shown.
        if (getCurrentLine() == null) return;
        if (eventLayerVisible && !boxEventSelection.isEmpty()) {
            if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
            ArrayList<Object> copies = new ArrayList<>();
            ArrayList<Integer> copyModes = new ArrayList<>();
            for (int i = 0; i < boxEventSelection.size(); i++) {
                Object o = boxEventSelection.get(i);
                int mode = i < boxEventModes.size() ? boxEventModes.get(i) : 0;
                Object copy = copyEvent(mode, o);
                if (copy != null) {
                    List list = getEventsOfType(mode);
                    if (list != null) {
                        list.add(copy);
                        copies.add(copy);
                        copyModes.add(mode);
                    }
                }
            }
            // All eight tracks are re-sorted, since the copies may be spread over several of them.
            for (int i = 0; i < 8; i++) {
                List list = getEventsOfType(EVENT_MODES[i]);
                if (list != null) sortEvents(list);
            }
            boxEventSelection.clear();
            boxEventModes.clear();
            boxEventSelection.addAll(copies);
            boxEventModes.addAll(copyModes);
            if (listener != null) {
                ((ChartEditorActivity) listener).refreshCopyButton();
                if (!copies.isEmpty()) {
                    ((ChartEditorActivity) listener).showMultiSelection(getBoxEventRefs());
                }
            }
            invalidate();
            return;
        }
        if (!boxSelection.isEmpty()) {
            if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
            ArrayList<Note> copies = new ArrayList<>();
            for (Note note : boxSelection) {
                if (note == null) continue;
                copies.add(copyNote(note));
            }
            List notes = getCurrentNotes();
            if (notes != null) {
                notes.addAll(copies);
                Collections.sort(notes, new NoteComparator(this, 0));
            }
            boxSelection.clear();
            boxSelection.addAll(copies);
            if (listener != null) {
                ((ChartEditorActivity) listener).refreshCopyButton();
                if (!copies.isEmpty()) {
                    ((ChartEditorActivity) listener).showEventSelection(new ArrayList<>(boxSelection));
                }
            }
            invalidate();
            return;
        }
        if (selectedNote != null) {
            if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
            Note copy = copyNote(selectedNote);
            List notes = getCurrentNotes();
            if (notes != null) {
                notes.add(copy);
                Collections.sort(notes, new NoteComparator(this, 0));
            }
            selectedNote = copy;
            if (listener != null) {
                ((ChartEditorActivity) listener).showNoteEditor(copy);
                ((ChartEditorActivity) listener).refreshCopyButton();
            }
            invalidate();
            return;
        }
        if (selectedObj != null) {
            if (listener != null) ((ChartEditorActivity) listener).snapshotChart();
            Object copy = copyEvent(selectedMode, selectedObj);
            List list = getEventsOfType(selectedMode);
            if (copy != null && list != null) {
                list.add(copy);
                sortEvents(list);
                selectedObj = copy;
                // The index is found after sorting, since the copy's place in the list may differ
                // from the original's.
                int idx = selectedIndex = list.indexOf(copy);
                if (listener != null) {
                    ((ChartEditorActivity) listener).showEventEditor(selectedMode, idx);
                    ((ChartEditorActivity) listener).refreshCopyButton();
                }
            }
            invalidate();
        }
    }

    // 当前 eventMode 对应的事件列表，不存在则创建
    public final List getEventList(JudgeLine line) {
        // Creates a missing list on the line and returns the stored one, so additions reach the
        // chart; modes outside 1..8 give null. The line must not be null.
        switch (eventMode) {
            case 1:
                if (line.speedEvents == null) line.speedEvents = new ArrayList<>();
                return line.speedEvents;
            case 2:
                if (line.judgeLineMoveEvents == null) line.judgeLineMoveEvents = new ArrayList<>();
                return line.judgeLineMoveEvents;
            case 3:
                if (line.judgeLineRotateEvents == null) line.judgeLineRotateEvents = new ArrayList<>();
                return line.judgeLineRotateEvents;
            case 4:
                if (line.judgeLineDisappearEvents == null) line.judgeLineDisappearEvents = new ArrayList<>();
                return line.judgeLineDisappearEvents;
            case 5:
                if (line.judgeLineScaleEvents == null) line.judgeLineScaleEvents = new ArrayList<>();
                return line.judgeLineScaleEvents;
            case 6:
                if (line.judgeLineInclineEvents == null) line.judgeLineInclineEvents = new ArrayList<>();
                return line.judgeLineInclineEvents;
            case 7:
                if (line.judgeLineColorEvents == null) line.judgeLineColorEvents = new ArrayList<>();
                return line.judgeLineColorEvents;
            case 8:
                if (line.triggerEvents == null) line.triggerEvents = new ArrayList<>();
                return line.triggerEvents;
            default:
                return null;
        }
    }

    /**
     * Same setup as the one-argument constructor.
     */
    public EditorView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        new Paint();
        new Paint();
        bgPaint = new Paint();
        gridPaint = new Paint();
        gridStrongPaint = new Paint();
        rulerTextPaint = new Paint();
        downX = 0.0F;
        downY = 0.0F;
        darkTheme = false;
        initPaints();
    }

    /**
     * Same setup as the one-argument constructor.
     */
    public EditorView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        new Paint();
        new Paint();
        bgPaint = new Paint();
        gridPaint = new Paint();
        gridStrongPaint = new Paint();
        rulerTextPaint = new Paint();
        downX = 0.0F;
        downY = 0.0F;
        darkTheme = false;
        initPaints();
    }

    // Getters
    public List<Integer> getBoxEventModes() { return boxEventModes; }

    /**
     * Returns the view's own list, so changes made by callers affect selection and drawing.
     */
    public List<Object> getBoxEventSelection() { return boxEventSelection; }

    public List<Note> getBoxSelection() { return boxSelection; }

    public int getCreateEventType() { return createEventType; }

    public int getEventMode() { return eventMode; }

    public int getMrStage() { return mrStage; }

    public double getPlayheadBeat() { return playheadBeat; }

    public int getSelectedEventIndex() { return selectedIndex; }

    public int getSelectedEventMode() { return selectedMode; }

    public Object getSelectedEventObj() { return selectedObj; }

    public Note getSelectedNote() { return selectedNote; }

    public double getViewStartBeat() { return viewStartBeat; }

    public double getZoom() { return zoom; }

    public void setAutoFollow(boolean v) { this.autoFollow = v; }

    /**
     * Values outside 1..8 fall back to 2, the move track.
     */
    public void setCreateEventType(int type) {
        if (type >= 1 && type <= 8) createEventType = type;
        else createEventType = 2;
    }

    /**
     * Indices outside 0..7 fall back to 0.
     */
    public void setDefaultEasing(int index) {
        defaultEasingIndex = index < 0 || index >= 8 ? 0 : index;
    }

    public void setPreviewTimeSec(double sec) {
    }
}
