/*
 * Runs the chart editor screen: onCreate finds the panels, wires every button and chip to listener
 * objects that carry numeric action codes, builds the parameter and inspector rows in code, then
 * opens a new, loaded or blank chart. The chart, the selected line, bpm, offset and the panel
 * flags are public fields that the editor view and the callback classes read and write directly.
 * Edits are bracketed by snapshotChart and pushUndoSnapshot, which keep chart JSON on the undo and
 * redo stacks, and loadChartFromJson restores one. Chart loading, music copy, pack import,
 * waveform and cover decoding, and play-test start run on worker threads and post numbered task
 * objects back through runOnUiThread. notifyReady ends a busy phase, and startGame and exitGame
 * build and drop the GameRenderer and NativeAudioEngine state.
 */
package com.ralvetix.landelor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.AudioAttributes;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.impl.c_2;

import app.callbacks.BackgroundAudioTask;
import app.callbacks.BoolCallback;
import app.callbacks.ChartActionCallback;
import app.callbacks.ChartColorListener;
import app.callbacks.ChartEditorButtonListener;
import app.callbacks.ChartEditorFocusListener;
import app.callbacks.ChartEditorTask;
import app.callbacks.ChartFieldWatcher;
import app.callbacks.ChartInputHandler;
import app.callbacks.ChartInputListener;
import app.callbacks.ChartInputListener2;
import app.callbacks.ChartLoadTask;
import app.callbacks.ChartShiftClickListener;
import app.callbacks.ChartSpinnerListener;
import app.callbacks.ChartSwitchListener;
import app.callbacks.ChartTypeChangeListener;
import app.callbacks.ChartValueCallback2;
import app.callbacks.ChartValueListener;
import app.callbacks.ChartValueListener2;
import app.callbacks.EditorActionListener;
import app.callbacks.LoopSettingListener;
import app.callbacks.MediaPickLongClickListener;
import app.callbacks.MultiCallback;
import app.callbacks.NoteFieldListener;
import app.callbacks.NoteOffsetListener;
import app.callbacks.PlaySession;
import app.callbacks.PlayheadClickListener;
import app.callbacks.ResultCallback;
import app.callbacks.SpinnerSelectionListener;
import app.callbacks.TaggedValue;
import app.callbacks.TextChangedWatcher;
import app.core.DrawableRes;
import app.core.LayoutIds;
import app.core.RawIds;
import app.core.ViewIds;

import bridge.ActivityRef;
import callbacks.ChartEditorCallback;

import com.ralvetix.landelor.audio.NativeAudioEngine;
import com.ralvetix.landelor.game.Chart;
import com.ralvetix.landelor.game.ChartLoader;
import com.ralvetix.landelor.game.ChartParams;
import com.ralvetix.landelor.game.ColorEvent;
import com.ralvetix.landelor.game.EditorConstants;
import com.ralvetix.landelor.game.GameGLSurfaceView;
import com.ralvetix.landelor.game.GameRenderer;
import com.ralvetix.landelor.game.JudgeLine;
import com.ralvetix.landelor.game.LineEvent;
import com.ralvetix.landelor.game.MoveEvent;
import com.ralvetix.landelor.game.Note;
import com.ralvetix.landelor.game.SpeedEvent;
import com.ralvetix.landelor.game.TimedEvent;
import com.ralvetix.landelor.util.ChartSaver;
import com.ralvetix.landelor.util.InfoFileUtils;
import com.ralvetix.landelor.util.ZipPackUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * The chart editor: hosts EditorView and its panels, keeps the chart, the music preview, undo and
 * redo, and the files of the chart (charts_make/&lt;name&gt;/chart.json + music + illustration).
 */
public class ChartEditorActivity extends AppCompatActivity implements ChartEditorCallback {
    /** Read by the editor's listeners and tasks; the value is not used. */
    public static int DEFAULT_INDEX;

    /**
     * The drawing and touch view; the activity registers itself as its listener in onCreate and
     * pushes the chart, the selected line and preview data into it.
     */
    public EditorView editorView;
    /**
     * Replaced as a whole by loading, import and undo or redo, so other code should not keep a
     * reference to an old Chart across those calls.
     */
    public Chart chart;
    /**
     * New lines take this value in createDefaultLine; refreshLineFields overwrites it with the
     * current line's bpm whenever that is above 0.
     */
    public double bpm = 120.0;
    /** Seconds. */
    public double offset;
    /**
     * Seconds, from the prepared MediaPlayer's milliseconds: 95000 ms gives 95.0.
     */
    public double audioDuration;
    /**
     * Seconds into the music where a play-test starts; startGame seeks the native engine there and
     * copies it to the session's timeOffset.
     */
    public double audioSkip;
    public double playbackEndBeat;
    /** Seconds; the waveform decoder's fallback length when the audio has none. */
    public double chartDuration;
    public double lineInterval;
    /**
     * Index into chart.judgeLineList; currentLine returns null when it is out of range, and
     * loadChartFromJson clamps it after a restore.
     */
    public int selectedLine;
    /**
     * showEventEditor and showMultiSelection force this to 1 so the inspector is visible before
     * they fill it.
     */
    public int panelMode;
    /**
     * Kept so that a line-list click and refreshPanel can show the same tab again after
     * rebuilding.
     */
    public int currentTab;
    /**
     * Sample ids returned by soundPool.load in onCreate; SoundPool loads them asynchronously.
     */
    public int tapSoundId, dragSoundId, flickSoundId;
    /** Spinner position of the event type spinner -> event mode. */
    public final int[] eventTypes = EditorView.EVENT_MODES;
    /**
     * busy is cleared by notifyReady; gameLaunching is cleared in startGame's finally block;
     * gameRunning is true from a successful startGame until exitGame or onDestroy;
     * restoringSnapshot is true only while loadChartFromJson runs.
     */
    public boolean audioPlaying, boxMode, dragMode, busy, gameLaunching, gameRunning, restoringSnapshot,
            lineIntervalEnabled;
    public ImageButton boxModeButton;
    public TextView bpmText;
    /**
     * An empty coverPath means no cover and a null musicPath means no music; chartName also names
     * the chart folder through chartDirFor.
     */
    public String chartName = "mychart", coverPath = "", musicPath, composer = "",
            charter = "", difficulty = "";
    /**
     * The file that request 1003 copies into the document the user picked.
     */
    public File exportFile;
    public FrameLayout gameStage;
    public LinearLayout gameStageHost, panelHost;
    public GameGLSurfaceView gameView;
    public GameRenderer renderer;
    /**
     * Bound to the main looper; progressRunnable is posted on it, and pausePlayback and onDestroy
     * remove it.
     */
    public Handler handler;
    public Runnable progressRunnable;
    public MediaPlayer musicPlayer;
    public long playStartMillis;
    public ProgressDialog progressDialog;
    /**
     * Each entry is the chart's JSON from before an edit, with the newest on top; redoStack is
     * cleared whenever a new snapshot is pushed.
     */
    public final Stack<String> undoStack = new Stack<>();
    public final Stack<String> redoStack = new Stack<>();
    public SoundPool soundPool;
    /**
     * Waveform samples handed to editorView.setPreviewData by refreshLineFields; null until the
     * waveform thread has filled it.
     */
    public float[] waveData;

    /**
     * Panels looked up in onCreate; wireControls and the show methods add rows to them, so the
     * lookups must come first.
     */
    public LinearLayout inspector, lineList, paramPanel, leftPanel, rightPanel, eventAddBar, eventAddChips,
            mrWizardBar, topLeftBar, topRightBar;
    public EditText bpmInput, offsetInput;
    /** The parameter panel's difficulty, composer and charter fields. */
    public final EditText[] infoInputs = new EditText[3];
    /**
     * The chart refreshLineFields last showed, compared by identity to tell a newly loaded chart
     * from the same one.
     */
    private Chart shownChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_chart_editor);
        // Worker threads post their results through runOnUiThread; this handler drives the
        // playback progress runnable on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        editorView = findViewById(ViewIds.editor_view);
        // The activity receives the editor view's callbacks through ChartEditorCallback.
        editorView.setListener(this);
        editorView.setPreviewHitListener(new ChartActionCallback(this, 0));
        editorView.setMrWizardListener(new ActivityRef(this, 0));

        // At most 8 hit sounds can play at once; later ones follow SoundPool's stream priority
        // rules.
        soundPool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        // The three samples are loaded once here, and the ids are kept for playback during
        // editing.
        tapSoundId = soundPool.load(this, RawIds.tap, 1);
        dragSoundId = soundPool.load(this, RawIds.drag, 1);
        flickSoundId = soundPool.load(this, RawIds.flick, 1);

        gameStage = findViewById(ViewIds.gameStage);
        gameStageHost = findViewById(ViewIds.gameStageHost);
        panelHost = findViewById(ViewIds.splitContainer);
        inspector = findViewById(ViewIds.inspector);
        lineList = findViewById(ViewIds.lineList);
        paramPanel = findViewById(ViewIds.paramPanel);
        leftPanel = findViewById(ViewIds.leftPanel);
        rightPanel = findViewById(ViewIds.rightPanel);
        eventAddBar = findViewById(ViewIds.eventAddBar);
        eventAddChips = findViewById(ViewIds.eventAddChips);
        mrWizardBar = findViewById(ViewIds.mrWizardBar);
        topLeftBar = findViewById(ViewIds.topLeftBar);
        topRightBar = findViewById(ViewIds.topRightBar);
        // Has to run after the panel lookups and before the intent branch, because setChartInfo
        // writes into infoInputs and refreshLineFields writes into bpmText and bpmInput, all
        // created there.
        wireControls();

        Intent in = getIntent();
        String chartPath = in.getStringExtra("chart_path");
        // Three starts: a new chart from the creation dialog's extras, an existing chart file
        // loaded in the background, or a blank chart with one default line.
        if (in.getBooleanExtra("new_chart", false)) {
            chartName = in.getStringExtra("chart_name") != null ? in.getStringExtra("chart_name") : chartName;
            bpm = in.getDoubleExtra("chart_bpm", 120.0);
            offset = in.getDoubleExtra("chart_offset", 0.0);
            // Missing extras become empty text through nz; setText also fires the field watchers,
            // so the difficulty, composer and charter fields are filled through them.
            setChartInfo(in.getStringExtra("chart_difficulty"), in.getStringExtra("chart_composer"), in.getStringExtra("chart_charter"));
            coverPath = nz(in.getStringExtra("chart_cover_path"));
            chart = new Chart();
            // The chart carries the typed offset, so the first refreshLineFields, which copies
            // chart.offset for a chart it has not shown yet, keeps the same value.
            chart.offset = offset;
            // createDefaultLine reads bpm, which has just been set from the extra.
            chart.judgeLineList.add(createDefaultLine());
            // First call for this chart: it records shownChart, takes the offset and fills the bpm
            // and offset fields.
            refreshLineFields();
            editorView.setChart(chart, 0);
            // The cover is decoded on its own thread only when the path exists.
            loadCover();
            rebuildLineList();
            showPlaceHint();
        } else if (chartPath != null) {
            // The chart's folder name is the default name when no chart_name extra is given; a
            // path with no parent keeps "mychart".
            File dir = new File(chartPath).getParentFile();
            if (dir != null) chartName = in.getStringExtra("chart_name") != null ? in.getStringExtra("chart_name") : dir.getName();
            String music = in.getStringExtra("music_path");
            // Music is only used when the file exists; prepareMusic prepares synchronously on this
            // thread and the waveform is decoded in the background.
            if (music != null && new File(music).exists()) {
                musicPath = music;
                prepareMusic();
                decodeWaveform(new File(music));
            }
            // The task with code 1 and a message text is posted first, in the same form as before
            // the audio copy and the pack import; the chart is read by the code 0 task on the
            // "chart-load" thread.
            runOnUiThread(new ChartLoadTask(this, "正在载入谱面...", 1));
            new Thread(new ChartLoadTask(this, chartPath, 0), "chart-load").start();
        } else {
            // Blank start: offset stays 0 and there is no music.
            chart = new Chart();
            chart.judgeLineList.add(createDefaultLine());
            editorView.setChart(chart, 0);
            rebuildLineList();
            showPlaceHint();
        }
        ((EditText) findViewById(ViewIds.etChartName)).setText(chartName);
        ((EditText) findViewById(ViewIds.etChartName)).addTextChangedListener(new ChartFieldWatcher(this, 0));
        // The label depends on musicPath, which the branches above may have set.
        updateAudioButton();
        // panelMode starts at 0, so the right panel is hidden at first.
        updatePanelVisibility();
    }

    private void wireControls() {
        // Parallel arrays: ids[i] gets EditorActionListener code actions[i], e.g. btnUndo at index
        // 4 gets 10; both arrays hold 22 entries and must stay the same length and order.
        int[] ids = {ViewIds.btnAboveBelow, ViewIds.btnAddLine, ViewIds.btnAudio, ViewIds.btnDelete, ViewIds.btnUndo,
                ViewIds.btnRedo, ViewIds.btnSave, ViewIds.btnExport, ViewIds.btnTest, ViewIds.btnExitPlay,
                ViewIds.btnZoomIn, ViewIds.btnZoomOut, ViewIds.btnToggleEventLayer, ViewIds.btnMrWizard,
                ViewIds.btnMrFinish, ViewIds.btnMrCancel, ViewIds.btnPickCover, ViewIds.btnTabNote, ViewIds.btnTabAttr,
                ViewIds.btnNoteIcon, ViewIds.btnLineIcon, ViewIds.btnParamIcon};
        int[] actions = {22, 23, 3, 2, 10, 11, 4, 5, 6, 7, 8, 9, 12, 14, 15, 16, 17, 19, 20, 24, 25, 28};
        for (int i = 0; i < ids.length; i++) findViewById(ids[i]).setOnClickListener(new EditorActionListener(this, actions[i]));
        // The audio button also has a long-click action, separate from its click code 3.
        findViewById(ViewIds.btnAudio).setOnLongClickListener(new MediaPickLongClickListener(this, 0));
        // Note types are i + 1, so Tap is 1 and Flick is 4, the same numbering showNoteEditor uses
        // to index its type names.
        int[] typeIds = {ViewIds.btnTap, ViewIds.btnDrag, ViewIds.btnHold, ViewIds.btnFlick};
        for (int i = 0; i < 4; i++) {
            final int type = i + 1;
            // A click clears the selected state on all four buttons and then marks only the
            // clicked one.
            findViewById(typeIds[i]).setOnClickListener(v -> {
                editorView.setSelectedType(type);
                for (int id : typeIds) findViewById(id).setSelected(false);
                v.setSelected(true);
            });
        }
        ImageButton dragButton = findViewById(ViewIds.btnDragMode);
        boxModeButton = findViewById(ViewIds.btnBoxMode);
        ImageButton pick = findViewById(ViewIds.btnPick);
        ImageButton copy = findViewById(ViewIds.btnCopy);
        ImageButton more = findViewById(ViewIds.btnMoreIcon);
        // ChartEditorButtonListener codes 0 to 4 choose the behaviour; each gets the activity and
        // the button passed here.
        copy.setOnClickListener(new ChartEditorButtonListener(this, copy, 0));
        dragButton.setOnClickListener(new ChartEditorButtonListener(this, dragButton, 1));
        boxModeButton.setOnClickListener(new ChartEditorButtonListener(this, dragButton, 2));
        pick.setOnClickListener(new ChartEditorButtonListener(this, pick, 3));
        more.setOnClickListener(new ChartEditorButtonListener(this, more, 4));

        // 参数面板：BPM、偏移、谱面信息、网格、默认曲线、判定线间隔
        bpmText = new TextView(this);
        // bpmText goes to index 0 and the fields to indexes 1 to 5, so they sit above the views
        // the layout already puts in the parameter panel.
        paramPanel.addView(bpmText, 0);
        // fmt shows whole numbers without ".0": bpm 120.0 shows as "120".
        bpmInput = field(paramPanel, 1, "BPM", fmt(bpm), null);
        bpmInput.addTextChangedListener(new ChartInputListener2(this, 0));
        // Offset is kept in seconds but typed in milliseconds: 0.25 s shows as "250".
        offsetInput = field(paramPanel, 2, "偏移(ms)", fmt(offset * 1000), null);
        offsetInput.addTextChangedListener(new ChartInputListener2(this, 1));
        String[] info = {"难度", "曲师", "画师"};
        // infoInputs[0..2] hold difficulty, composer and charter, with ChartFieldWatcher codes 1
        // to 3; code 0 is the chart name field and code 4 the line interval.
        for (int i = 0; i < 3; i++) (infoInputs[i] = field(paramPanel, 3 + i, info[i], "", null)).addTextChangedListener(new ChartFieldWatcher(this, i + 1));
        Spinner grid = findViewById(ViewIds.spGrid);
        ArrayAdapter<String> gridAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{"1", "2", "4", "8", "16", "32"});
        grid.setAdapter(gridAdapter);
        // Position 2 selects "4" from the grid list.
        grid.setSelection(2);
        grid.setOnItemSelectedListener(new SpinnerSelectionListener(1, this, gridAdapter));
        Spinner curve = findViewById(ViewIds.spDefaultCurve);
        curve.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, EditorConstants.easingNames));
        curve.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The position is passed as the easing index, in the order of
            // EditorConstants.easingNames.
            @Override public void onItemSelected(AdapterView<?> p, View v, int position, long id) { editorView.setDefaultEasing(position); }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });
        EditText interval = findViewById(ViewIds.etLineInterval);
        interval.addTextChangedListener(new ChartFieldWatcher(this, 4));
        ((CheckBox) findViewById(ViewIds.cbLineInterval)).setOnCheckedChangeListener(new ChartSwitchListener(1, this, interval));

        // 事件层：全选拖动 + 8 种事件
        TextView all = chip("拖动选中");
        // This chip has no tag; updateSelectAllChip relies on that to show eventMoveMode on it.
        all.setOnClickListener(new EditorActionListener(this, 18));
        // One chip per event mode, tagged with its mode so updateSelectAllChip can match it
        // against createEventType.
        for (int m : EditorView.EVENT_MODES) {
            TextView c = chip(EditorView.getEventModeName(m));
            c.setTag(m);
            c.setOnClickListener(v -> {
                editorView.setCreateEventType(m);
                updateSelectAllChip();
            });
        }
    }

    /**
     * Every chip is added to eventAddChips, wrapping its text with 6 px margins.
     */
    private TextView chip(String text) {
        TextView c = new TextView(this);
        c.setText(text);
        c.setTextColor(0xFFFFFFFF);
        c.setPadding(18, 10, 18, 10);
        c.setBackgroundResource(DrawableRes.bg_chip);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(6, 6, 6, 6);
        eventAddChips.addView(c, lp);
        return c;
    }

    /**
     * Null becomes "" so setText and library fields never receive null.
     */
    private static String nz(String s) { return s != null ? s : ""; }

    private static String fmt(double v) {
        // Integral values print without a fraction: 120.0 gives "120" and 0.5 gives "0.5".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    // ── 检视面板的输入行 ──
    private EditText field(LinearLayout parent, int index, String label, String value, ResultCallback cb) {
        LinearLayout row = new LinearLayout(this);
        TextView tv = new TextView(this);
        tv.setText(label);
        tv.setMinWidth(160);
        EditText et = new EditText(this);
        et.setText(value);
        et.setTextSize(13);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setOnFocusChangeListener(new ChartEditorFocusListener(this));
        row.addView(tv);
        // Zero width with weight 1 lets the edit fill whatever the label (at least 160 px) leaves.
        row.addView(et, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        if (index < 0) parent.addView(row); else parent.addView(row, index);
        // Without a callback the field is read later, as in the bulk-edit panels.
        if (cb != null) et.addTextChangedListener(new TextChangedWatcher() {
            @Override public void onTextUpdated(String text) { cb.onResult(text); }
        });
        return et;
    }

    private EditText field(String label, String value, ResultCallback cb) { return field(inspector, -1, label, value, cb); }

    private void toggle(String label, boolean checked, BoolCallback cb) {
        Switch s = new Switch(this);
        s.setText(label);
        s.setChecked(checked);
        // Listener code 0 forwards the checked state to the BoolCallback.
        s.setOnCheckedChangeListener(new ChartSwitchListener(0, this, cb));
        inspector.addView(s);
    }

    private Button button(LinearLayout parent, String text, View.OnClickListener l) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(l);
        parent.addView(b);
        return b;
    }

    private void title(String text) {
        // Every inspector view starts with title, so the inspector holds one editor at a time.
        inspector.removeAllViews();
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(14);
        inspector.addView(tv);
    }

    // ── 静态工具 ──

    /** Makes sure the line has a speed event list with a base event (0 → 999999, speed 1). */
    public static void ensureSpeedEvents(JudgeLine line) {
        // A null list is replaced; a non-empty list is left as it is, even if its first event does
        // not start at 0.
        if (line.speedEvents == null) line.speedEvents = new ArrayList<>();
        if (line.speedEvents.isEmpty()) {
            SpeedEvent e = new SpeedEvent();
            e.startTime = 0;
            e.endTime = 999999;
            e.value = e.endValue = 1.0;
            line.speedEvents.add(e);
        }
    }

    /** The latest end (time + hold) of the notes, 0 for none. */
    public static double notesDuration(List<Note> notes) {
        double max = 0;
        // Null notes are skipped; a note at 8 with hold 4 ends at 12.
        if (notes != null) for (Note n : notes) if (n != null) max = Math.max(max, n.time + n.holdTime);
        return max;
    }

    public static void copyFile(File from, File to) throws IOException {
        // Without this check, opening the FileOutputStream would truncate the file before it is
        // read when source and destination are the same file.
        if (from.getCanonicalPath().equals(to.getCanonicalPath())) return;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    /** The music file in dir: one named music* first, else any audio file; null when there is none. */
    public static String findMusicFile(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory.
        if (files == null) return null;
        File found = null;
        for (File f : files) {
            String lower = f.getName().toLowerCase(Locale.ROOT);
            // Names are lowercased, so both the extension test and the prefix test ignore case;
            // folders are skipped.
            if (!f.isFile() || !ZipPackUtils.hasExt(lower, ZipPackUtils.AUDIO)) continue;
            // A music* file returns at once; otherwise the first audio file in listFiles order,
            // which the platform does not sort, is kept.
            if (lower.startsWith("music")) return f.getAbsolutePath();
            if (found == null) found = f;
        }
        return found != null ? found.getAbsolutePath() : null;
    }

    /** The cover in dir: an illustration* image first, else the last image not named music*, line*. */
    public static File findCoverImage(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return null;
        File found = null;
        for (File f : files) {
            String lower = f.getName().toLowerCase(Locale.ROOT);
            if (!f.isFile() || !ZipPackUtils.hasExt(lower, ZipPackUtils.IMAGES)) continue;
            // An illustration* image returns at once; any other image replaces found, so the last
            // one in listing order wins.
            if (lower.startsWith("illustration")) return f;
            if (!lower.startsWith("music") && !lower.startsWith("line")) found = f;
        }
        return found;
    }

    public static String sanitizeFileName(String name) {
        // Runs of slashes, colons, stars, question marks, quotes, angle brackets, pipes and
        // whitespace become one underscore: "My Song: v2" gives "My_Song_v2"; a null or blank name
        // gives "chart".
        String s = name == null ? "" : name.trim().replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        return s.isEmpty() ? "chart" : s;
    }

    /** An imported pack's chart name: the one its info file gives, else the picked document's, less ".zip". */
    public static String packName(Context context, ZipPackUtils.DetectedPack pack, Uri uri) {
        // readInfoFile's result is only used when it names the chart.
        InfoFileUtils.Info info = pack.infoFile != null ? InfoFileUtils.readInfoFile(pack.infoFile) : null;
        if (info != null && !info.name.isEmpty()) return info.name;
        String name = uri.getLastPathSegment();
        // Any failure while querying the display name is swallowed, and the URI's last path
        // segment is kept.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (Exception ignored) {
        }
        // The suffix test ignores case, so "Pack.ZIP" gives "Pack"; a null name stays null.
        return name != null && name.toLowerCase(Locale.ROOT).endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
    }

    /** The audio length in seconds, 0 when there is no file or it can't be read. */
    public static double probeAudioDuration(String path) {
        if (path == null || !new File(path).exists()) return 0;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever reports milliseconds as text: "185500" gives 185.5 s.
            return d != null ? Long.parseLong(d) / 1000.0 : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            // Released in finally so a failed setDataSource does not keep the retriever open.
            try { r.release(); } catch (Exception ignored) {}
        }
    }

    /** The chart's length in seconds: the latest note end on any line, at that line's bpm. */
    public static double chartDuration(Chart chart) {
        double max = 0;
        if (chart != null && chart.judgeLineList != null) {
            for (JudgeLine l : chart.judgeLineList) {
                if (l == null) continue;
                double t = Math.max(notesDuration(l.notesAbove), notesDuration(l.notesBelow));
                // Example: a latest note end of 64 on a 120 bpm line gives 64 × 1.875 / 120 = 1.0;
                // a line whose bpm is not above 0 is counted at 120.
                max = Math.max(max, t * 1.875 / (l.bpm > 0 ? l.bpm : 120.0));
            }
        }
        return max;
    }

    /** The number in the field, 0 when it is blank or not a number. */
    public static double parseInput(EditText et) {
        try {
            // Surrounding spaces are trimmed, so " 12.5 " gives 12.5; an empty field throws and
            // gives 0.
            return Double.parseDouble(et.getText().toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The line's event list of the mode (1..8), null for any other mode. */
    public static List eventListOf(JudgeLine line, int mode) {
        // Modes follow the order of the cases: 1 speed, 2 move, 3 rotate, 4 disappear, 5 scale, 6
        // incline, 7 color, 8 trigger.
        if (line == null) return null;
        switch (mode) {
            case 1: return line.speedEvents;
            case 2: return line.judgeLineMoveEvents;
            case 3: return line.judgeLineRotateEvents;
            case 4: return line.judgeLineDisappearEvents;
            case 5: return line.judgeLineScaleEvents;
            case 6: return line.judgeLineInclineEvents;
            case 7: return line.judgeLineColorEvents;
            case 8: return line.triggerEvents;
            default: return null;
        }
    }

    // ── 文件 ──

    public File chartDirFor(String name) {
        // The chart's folder under the editor library root, named by sanitizeFileName.
        return new File(ChartLibrary.getChartsRootDir(this, ChartLibrary.KIND_MAKE), sanitizeFileName(name));
    }

    /** Copies the music into dir as music&lt;ext&gt;; its path, or "" when there is no music. */
    public String copyMusicInto(File dir) throws IOException {
        if (musicPath == null || !new File(musicPath).exists()) return "";
        int dot = musicPath.lastIndexOf('.');
        // An extension counts only when its dot comes after the last slash: "/x/song.ogg" gives
        // ".ogg", and "/a.b/song" falls back to ".mp3".
        String ext = dot >= 0 && dot > musicPath.lastIndexOf('/') ? musicPath.substring(dot) : ".mp3";
        File dest = new File(dir, "music" + ext);
        // copyFile does nothing when musicPath already is this file.
        copyFile(new File(musicPath), dest);
        return dest.getAbsolutePath();
    }

    /** Records the saved chart in the editor library (KIND_MAKE), with its cover copied next to it. */
    public void saveChartEntry(String name, File chartJson, String music) throws Exception {
        File dir = chartJson.getParentFile();
        String illustration = "";
        if (coverPath != null && !coverPath.isEmpty() && new File(coverPath).exists()) {
            File cover = new File(coverPath);
            // A cover already in the chart folder is used in place; one elsewhere is copied in as
            // illustration plus its extension, or ".png" when it has none.
            if (!dir.equals(cover.getParentFile())) {
                int dot = cover.getName().lastIndexOf('.');
                File dest = new File(dir, "illustration" + (dot >= 0 ? cover.getName().substring(dot) : ".png"));
                copyFile(cover, dest);
                cover = dest;
            }
            illustration = cover.getAbsolutePath();
        }
        ChartLibrary.ChartEntry e = new ChartLibrary.ChartEntry();
        // The entry id is the folder name, so charts with the same sanitized name share an id.
        e.id = dir.getName();
        e.name = name;
        e.level = nz(difficulty);
        e.composer = nz(composer);
        e.charter = nz(charter);
        e.packDir = dir.getAbsolutePath();
        e.chartFile = chartJson.getAbsolutePath();
        e.musicFile = music;
        e.illustrationFile = illustration;
        // Time of this save, in milliseconds since the epoch.
        e.importTime = System.currentTimeMillis();
        ChartLibrary.addEntry(this, ChartLibrary.KIND_MAKE, e);
    }

    // ── 撤销 / 重做 ──

    /** Pushes the chart as it is before an edit; a new edit clears the redo stack. */
    public void snapshotChart() {
        // Restores set restoringSnapshot, so rebuilding the chart from JSON does not push a
        // snapshot of its own.
        if (chart == null || restoringSnapshot) return;
        try {
            // If serializing fails, neither stack changes.
            undoStack.push(ChartSaver.toJson(chart));
            redoStack.clear();
        } catch (Exception ignored) {
        }
    }

    /** Closes an edit that snapshotChart opened: a snapshot the edit did not change is dropped. */
    public void pushUndoSnapshot() {
        if (chart == null || undoStack.isEmpty()) return;
        try {
            // The JSON strings are compared, so an edit that left the chart unchanged leaves no
            // undo step.
            if (undoStack.peek().equals(ChartSaver.toJson(chart))) undoStack.pop();
        } catch (Exception ignored) {
        }
    }

    public void loadChartFromJson(String json) {
        // Set for the whole restore so snapshotChart ignores the listeners it triggers and
        // refreshLineFields keeps the offset already shown; finally resets it even after a
        // failure.
        restoringSnapshot = true;
        try {
            Chart c = ChartLoader.loadFromString(json);
            // A null parse result leaves the current chart in place with no message.
            if (c != null) {
                chart = c;
                // Restored lines get the base speed event that showTab and the editor rely on.
                for (JudgeLine l : chart.judgeLineList) if (l != null) ensureSpeedEvents(l);
                // With 3 lines and selectedLine 5 the selection becomes 2; with no lines it
                // becomes 0.
                if (selectedLine >= chart.judgeLineList.size()) selectedLine = Math.max(0, chart.judgeLineList.size() - 1);
                editorView.setChart(chart, selectedLine);
                rebuildLineList();
                refreshLineFields();
                refreshPanel();
            }
        } catch (Exception e) {
            // The toast text says the undo failed; the chart shown is not changed.
            Toast.makeText(this, "撤销失败", Toast.LENGTH_SHORT).show();
        } finally {
            restoringSnapshot = false;
        }
    }

    /** Takes the note's values as the defaults of the next placed notes. */
    public void copyNoteDefaults(Note note) {
        // Only these six values are copied; type, time and position are not.
        editorView.noteSpeed = note.speed;
        editorView.noteSize = note.size;
        editorView.noteAlpha = note.alpha;
        editorView.noteVisibleTime = note.visibleTime;
        editorView.noteYOffset = note.yOffset;
        editorView.noteIsFake = note.isFake;
    }

    /** A line at the editor bpm with base speed, move (centre), rotate and alpha events. */
    public JudgeLine createDefaultLine() {
        JudgeLine line = new JudgeLine();
        line.bpm = bpm;
        ensureSpeedEvents(line);
        MoveEvent move = new MoveEvent();
        // Each base event ends at 999999, like the base speed event, so it covers the whole chart.
        move.endTime = 999999;
        // Both coordinates of start and end are 0.5, so the line stays put.
        move.start = move.end = move.start2 = move.end2 = 0.5;
        line.judgeLineMoveEvents.add(move);
        LineEvent rotate = new LineEvent();
        rotate.endTime = 999999;
        line.judgeLineRotateEvents.add(rotate);
        LineEvent alpha = new LineEvent();
        alpha.endTime = 999999;
        // Starts and ends at 1.0; the rotate event keeps LineEvent's defaults.
        alpha.start = alpha.end = 1.0;
        line.judgeLineDisappearEvents.add(alpha);
        return line;
    }

    public JudgeLine currentLine() {
        // Null when there is no chart or the selection is out of range; callers such as showTab
        // and showEventProperties check for it.
        if (chart == null || selectedLine < 0 || selectedLine >= chart.judgeLineList.size()) return null;
        return chart.judgeLineList.get(selectedLine);
    }

    // ── 音频 ──

    /** Builds the waveform of the file on a worker thread (BackgroundAudioTask). */
    public void decodeWaveform(File file) {
        // Code 1 decodes the waveform; loadCover uses the same class with code 0 for the cover.
        new Thread(new BackgroundAudioTask(this, file, 1), "waveform").start();
    }

    public void prepareMusic() {
        // The old player is released even when the new path turns out to be missing, so a bad path
        // leaves no player.
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        if (musicPath == null || !new File(musicPath).exists()) return;
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(musicPath);
            // prepare blocks until the file is ready, on whichever thread calls it.
            mp.prepare();
            musicPlayer = mp;
            audioDuration = mp.getDuration() / 1000.0;
        } catch (Exception e) {
            // On failure the half-built player is released, and audioDuration keeps its earlier
            // value.
            if (mp != null) mp.release();
            musicPlayer = null;
        }
    }

    public void pausePlayback() {
        audioPlaying = false;
        // The progress runnable is removed first so it stops updating once playback is paused.
        if (handler != null && progressRunnable != null) handler.removeCallbacks(progressRunnable);
        // pause is only called while playing.
        if (musicPlayer != null && musicPlayer.isPlaying()) musicPlayer.pause();
        editorView.setEditPlaying(false);
        updateAudioButton();
    }

    public void updateAudioButton() {
        Button b = findViewById(ViewIds.btnAudio);
        boolean hasMusic = musicPath != null && new File(musicPath).exists();
        // With no existing music file the button offers to pick audio; otherwise it shows pause
        // while playing and play when stopped.
        b.setText(!hasMusic ? "选择音频" : audioPlaying ? "暂停" : "播放");
    }

    public void onScrollWhilePlaying() {
        pausePlayback();
    }

    // ── 试玩 ──

    /** Loads the preview chart and music and builds the renderer; runs on a worker thread. */
    public void startGame(String chartPath, String music, String cover) {
        try {
            Chart c = ChartLoader.loadFromFile(chartPath);
            // A null result is turned into an exception so the catch block reports it like any
            // other load failure.
            if (c == null) throw new IOException("谱面载入失败");
            PlaySession session = new PlaySession();
            session.chart = c;
            session.title = chartName;
            session.mediaPath = cover == null || cover.isEmpty() ? null : cover;
            // The music is sought to the cursor; the preview chart's offset was moved back by the same time.
            session.timeOffset = (float) audioSkip;
            // The music is loaded before it is sought to audioSkip.
            NativeAudioEngine.load(music);
            NativeAudioEngine.seek(audioSkip);
            renderer = new GameRenderer(session);
            // Set before the UI tasks are posted so they see the game as running.
            gameRunning = true;
            runOnUiThread(new ChartEditorTask(this, 16));
            runOnUiThread(new ChartEditorTask(this, 1));
        } catch (Throwable t) {
            // Any failure, Errors included, is reported with its message; a null message shows as
            // "null".
            runOnUiThread(new ChartLoadTask(this, String.valueOf(t.getMessage()), 2));
        } finally {
            // Cleared on success and on failure, so another launch can start.
            gameLaunching = false;
        }
    }

    public void exitGame() {
        gameRunning = false;
        // The audio engine is released before the renderer is dropped and the UI task is posted.
        NativeAudioEngine.release();
        renderer = null;
        runOnUiThread(new ChartEditorTask(this, 0));
    }

    /** Shows or hides the editor panels around the play-test stage. */
    public void updatePanels(boolean gameShown) {
        // While the game shows, the left panel, the editor and the right panel are hidden; when it
        // closes, the right panel follows panelMode again.
        int v = gameShown ? View.GONE : View.VISIBLE;
        leftPanel.setVisibility(v);
        findViewById(ViewIds.editorContainer).setVisibility(v);
        if (gameShown) rightPanel.setVisibility(View.GONE);
        else updatePanelVisibility();
    }

    // ── 状态 ──

    /** Ends a load or long task: dismisses the progress dialog. */
    public void notifyReady() {
        busy = false;
        // The task is run directly rather than posted, so this must be called on the UI thread.
        new ChartEditorTask(this, 14).run();
        updateAudioButton();
    }

    public void loadCover() {
        if (coverPath != null && !coverPath.isEmpty() && new File(coverPath).exists()) {
            // Nothing happens when the cover path is empty or the file is missing.
            new Thread(new BackgroundAudioTask(this, new File(coverPath), 0), "cover").start();
        }
    }

    public void rebuildLineList() {
        // Rows are rebuilt from scratch, so a row's index always matches its line.
        lineList.removeAllViews();
        if (chart == null) return;
        for (int i = 0; i < chart.judgeLineList.size(); i++) {
            final int index = i;
            TextView row = new TextView(this);
            row.setText("判定线 " + (i + 1));
            row.setPadding(16, 14, 16, 14);
            // Only the selected line's row gets the active background.
            row.setBackgroundResource(i == selectedLine ? DrawableRes.bg_icon_active : DrawableRes.bg_icon);
            row.setOnClickListener(v -> {
                selectedLine = index;
                editorView.setCurrentLine(index);
                refreshLineFields();
                // The list is rebuilt so the highlight moves to the clicked row, and the current
                // tab is shown again for the new line.
                rebuildLineList();
                showTab(currentTab);
            });
            lineList.addView(row);
        }
    }

    /** Shows difficulty, composer and charter in the parameter panel; its watchers keep them. */
    public void setChartInfo(String... values) {
        // At least three values are needed; nulls become empty text.
        for (int i = 0; i < 3; i++) infoInputs[i].setText(nz(values[i]));
    }

    /** Shows the loaded chart's difficulty, composer and charter: its library entry's, else its folder's info file's. */
    public void showChartInfo(String chartPath) {
        File dir = new File(chartPath).getParentFile();
        // info.txt is preferred and info.json is the fallback; when neither can be read, all three
        // values stay null and show as empty.
        InfoFileUtils.Info info = InfoFileUtils.readInfoFile(new File(dir, new File(dir, "info.txt").exists() ? "info.txt" : "info.json"));
        String[] values = info != null ? new String[]{info.difficulty, info.composer, info.charter} : new String[3];
        for (ChartLibrary.ChartEntry e : ChartLibrary.loadList(this, ChartLibrary.KIND_MAKE)) {
            // A library entry for the same chart file overrides the info file; if several match,
            // the last one wins.
            if (chartPath.equals(e.chartFile)) values = new String[]{e.level, e.composer, e.charter};
        }
        setChartInfo(values);
    }

    /** Shows the current line's bpm (or the editor bpm) and the offset in the parameter panel. */
    public void refreshLineFields() {
        // A chart that has just been loaded brings its offset; a restored undo snapshot keeps the typed one.
        if (chart != shownChart) {
            // A restored undo snapshot is a new Chart object too, which is why restoringSnapshot
            // is checked.
            shownChart = chart;
            if (chart != null && !restoringSnapshot) offset = chart.offset;
        }
        // Recomputed on every refresh, so it follows the notes after each edit.
        chartDuration = chartDuration(chart);
        JudgeLine line = currentLine();
        // A line with no bpm above 0 keeps the bpm shown before.
        if (line != null && line.bpm > 0) bpm = line.bpm;
        // The label truncates: 128.6 shows as "BPM 128".
        bpmText.setText("BPM " + (int) bpm);
        // Text is only set when it differs, so a matching value does not fire the field's watcher
        // again or move the cursor while the user types.
        if (!fmt(bpm).equals(bpmInput.getText().toString())) bpmInput.setText(fmt(bpm));
        if (!fmt(offset * 1000).equals(offsetInput.getText().toString())) offsetInput.setText(fmt(offset * 1000));
        editorView.setPreviewData(waveData, audioDuration, bpm);
    }

    public void refreshCopyButton() {
        ImageButton copy = findViewById(ViewIds.btnCopy);
        // The button is highlighted and tinted white while the editor view holds a pending paste.
        boolean armed = editorView.pastePending;
        copy.setBackgroundResource(armed ? DrawableRes.bg_icon_active : DrawableRes.bg_icon);
        copy.setColorFilter(armed ? 0xFFFFFFFF : 0xFF0D1016, PorterDuff.Mode.SRC_ATOP);
    }

    public void refreshEventEditor() {
        // An event is edited only when one is selected and an event mode is active; otherwise the
        // hint is shown.
        if (editorView.selectedIndex >= 0 && editorView.eventMode > 0) showEventEditor(editorView.eventMode, editorView.selectedIndex);
        else showEventTrackHint();
    }

    public void refreshPanel() {
        updatePanelVisibility();
        showTab(currentTab);
    }

    public void refreshPanels() {
        rebuildLineList();
        refreshPanel();
    }

    /** panelMode 0 closes the side panel; 1 the inspector, 2 the line list, 3 the parameters. */
    public void updatePanelVisibility() {
        rightPanel.setVisibility(panelMode == 0 ? View.GONE : View.VISIBLE);
        inspector.setVisibility(panelMode == 1 ? View.VISIBLE : View.GONE);
        lineList.setVisibility(panelMode == 2 ? View.VISIBLE : View.GONE);
        paramPanel.setVisibility(panelMode == 3 ? View.VISIBLE : View.GONE);
    }

    /** Marks the chosen event type chip and the drag-selection chip. */
    public void updateSelectAllChip() {
        for (int i = 0; i < eventAddChips.getChildCount(); i++) {
            View c = eventAddChips.getChildAt(i);
            // The untagged chip shows eventMoveMode; a tagged chip is on when its mode equals
            // createEventType.
            boolean on = c.getTag() == null ? editorView.eventMoveMode : (Integer) c.getTag() == editorView.createEventType;
            c.setBackgroundResource(on ? DrawableRes.bg_icon_active : DrawableRes.bg_chip);
        }
    }

    /** Stage 0: the event add bar (when the event layer shows); 1 and 2: the free-preview wizard bar. */
    public void updateEventLayerViews(int stage) {
        boolean wizard = stage != 0;
        mrWizardBar.setVisibility(wizard ? View.VISIBLE : View.GONE);
        // The add bar is hidden while the wizard bar shows, even with the event layer on.
        eventAddBar.setVisibility(!wizard && editorView.eventLayerVisible ? View.VISIBLE : View.GONE);
        // Finishing is only possible at stage 2.
        findViewById(ViewIds.btnMrFinish).setEnabled(stage == 2);
    }

    public void setEventLayerMode(boolean on) {
        // Leaving the layer ends the editor view's preview before the mode is reset to 0.
        if (!on) editorView.onLeavePreview();
        editorView.setEventMode(0);
        editorView.setEventLayerVisible(on);
        findViewById(ViewIds.btnToggleEventLayer).setSelected(on);
        updateEventLayerViews(0);
        updateSelectAllChip();
        showEventTrackHint();
    }

    public void setWizardStage(int stage) {
        updateEventLayerViews(stage);
    }

    /** Tab 0 edits the selection, tab 2 the current line's attributes. */
    public void showTab(int tab) {
        // Any tab other than 2 prefers a selected note, then a box selection, then the event
        // editor or hint.
        currentTab = tab;
        if (tab == 2) {
            JudgeLine line = currentLine();
            title("判定线 " + (selectedLine + 1));
            // Without a current line only the title is shown.
            if (line == null) return;
            field("线 BPM", fmt(line.bpm), new MultiCallback(0, this, line));
            // get(0) below needs the base speed event.
            ensureSpeedEvents(line);
            field("流速", fmt(line.speedEvents.get(0).value), new MultiCallback(1, this, line.speedEvents.get(0)));
            // The line is captured, so the switch keeps changing the line it was built for even
            // after the selection moves.
            toggle("反转旋转", line.invertRotation, saved -> { line.invertRotation = saved; editorView.invalidate(); });
            button(inspector, "回到开头", new PlayheadClickListener(this, 0));
        } else if (editorView.selectedNote != null) {
            showNoteEditor(editorView.selectedNote);
        } else if (!editorView.boxSelection.isEmpty()) {
            showEventSelection(new ArrayList<>(editorView.boxSelection));
        } else {
            refreshEventEditor();
        }
    }

    public void showPlaceHint() {
        // The hint depends on boxMode and dragMode, box mode first.
        title(boxMode ? "框选：拖动选出音符" : dragMode ? "拖动：按住音符移动" : "点击或拖动空白处放置音符，长按音符删除");
    }

    public void showEventTrackHint() {
        if (editorView.eventLayerVisible) {
            updateSelectAllChip();
            title("上滑空白处创建事件，点击事件编辑");
        } else {
            showPlaceHint();
        }
    }

    public void showEventEditor(int mode, int idx) {
        panelMode = 1;
        updatePanelVisibility();
        showEventProperties(mode, idx);
    }

    /** Builds the editor of the event idx of type mode on the current line. */
    public void showEventProperties(int mode, int idx) {
        JudgeLine line = currentLine();
        List list = eventListOf(line, mode);
        // A stale index, for example after a deletion, shows the hint instead of an editor.
        if (list == null || idx < 0 || idx >= list.size()) {
            showEventTrackHint();
            return;
        }
        Object e = list.get(idx);
        title(EditorView.getEventModeName(mode) + " #" + (idx + 1));
        Spinner type = new Spinner(this);
        String[] names = new String[eventTypes.length];
        for (int i = 0; i < names.length; i++) names[i] = EditorView.getEventModeName(eventTypes[i]);
        type.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
        // The spinner starts at mode − 1, so mode 3 shows the third name.
        type.setSelection(mode - 1, false);
        type.setOnItemSelectedListener(new ChartTypeChangeListener(this, mode, idx));
        inspector.addView(type);
        // Parameter events get time, name, offset and a tier from 0 to 3; a stored 5 shows as 3.
        if (e instanceof ChartParams) {
            ChartParams p = (ChartParams) e;
            field("时间", fmt(p.time), new ChartValueListener2(this, p, line, mode));
            field("名称", nz(p.name), new ChartInputHandler(this, p, 0));
            field("偏移", fmt(p.offset), new ChartInputHandler(this, p, 1));
            Spinner tier = new Spinner(this);
            tier.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{"0", "1", "2", "3"}));
            tier.setSelection(Math.max(0, Math.min(3, p.selectedIndex)), false);
            tier.setOnItemSelectedListener(new SpinnerSelectionListener(0, this, p));
            inspector.addView(tier);
        } else {
            field("开始", fmt(EditorView.getEventStartTime(e)), new ChartValueListener2(this, e, mode, line));
            field("结束", fmt(EditorView.getEventEndTime(e)), new ChartInputListener(this, e, idx, 2));
            if (e instanceof MoveEvent) {
                MoveEvent m = (MoveEvent) e;
                // Mode 5 limits values to 0..3; every other move-type mode limits them to
                // −0.5..1.5.
                double min = mode == 5 ? 0 : -0.5, max = mode == 5 ? 3 : 1.5;
                field("X", fmt(m.start), new ChartValueListener(this, m, min, max, 0));
                field("X 终", fmt(m.end), new ChartValueListener(this, m, min, max, 1));
                field("Y", fmt(m.start2), new ChartValueListener(this, m, min, max, 2));
                field("Y 终", fmt(m.end2), new ChartValueListener(this, m, min, max, 3));
            } else if (e instanceof ColorEvent) {
                ColorEvent c = (ColorEvent) e;
                field("R", fmt(c.startR), new ChartColorListener(3, this, c));
                field("G", fmt(c.startG), new ChartColorListener(0, this, c));
                field("B", fmt(c.startB), new ChartColorListener(1, this, c));
                field("R 终", fmt(c.endR), new ChartInputListener(this, c, idx, 1));
            } else {
                field("起始值", fmt(EditorView.getEventStartValue(e)), new ChartInputListener(this, e, idx, 0));
                field("结束值", fmt(EditorView.getEventEndValue(e)), new ChartInputListener(this, e, idx, 1));
                // The constant fields start empty; typing a value goes to the listener of that
                // event type, and for a LineEvent the mode-4 case passes 1 and others 0.
                if (e instanceof SpeedEvent) field("恒定", "", new MultiCallback(1, this, e));
                else if (e instanceof LineEvent) field("恒定", "", new ChartValueCallback2(this, (LineEvent) e, mode == 4 ? 1 : 0));
            }
            if (e instanceof TimedEvent) {
                Spinner easing = new Spinner(this);
                easing.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, EditorConstants.easingNames));
                inspector.addView(easing);
                LinearLayout bezier = new LinearLayout(this);
                bezier.setOrientation(LinearLayout.VERTICAL);
                TimedEvent t = (TimedEvent) e;
                // Events without their own points show EditorConstants.DEFAULT_VALUE, printed to
                // two decimals.
                float[] pts = t.bezierPoints != null ? t.bezierPoints : EditorConstants.DEFAULT_VALUE;
                TextView pv = new TextView(this);
                pv.setText(String.format(Locale.ROOT, "贝塞尔 %.2f, %.2f, %.2f, %.2f", pts[0], pts[1], pts[2], pts[3]));
                bezier.addView(pv);
                // The bezier row is only visible when the event uses bezier easing.
                bezier.setVisibility(t.bezier ? View.VISIBLE : View.GONE);
                inspector.addView(bezier);
                // Bezier events select index 7; otherwise easingType is clamped to 0..7, so 12
                // shows as 7.
                easing.setSelection(t.bezier ? 7 : Math.max(0, Math.min(7, t.easingType)), false);
                easing.setOnItemSelectedListener(new ChartSpinnerListener(this, e, bezier));
            }
            // Only TimedEvent and ColorEvent carry a loop flag; any other event shows the switch
            // off.
            boolean loop = e instanceof TimedEvent ? ((TimedEvent) e).loop : e instanceof ColorEvent && ((ColorEvent) e).loop;
            toggle("循环", loop, new LoopSettingListener(this, e, mode, idx));
        }
        LinearLayout actions = new LinearLayout(this);
        // Action codes 13, 21 and 99 copy, delete and keep only this event, going by the button
        // labels.
        button(actions, "复制", new EditorActionListener(this, 13));
        button(actions, "删除", new EditorActionListener(this, 21));
        button(actions, "只保留", new EditorActionListener(this, 99));
        inspector.addView(actions);
    }

    /** Bulk edit of box-selected notes (NoteOffsetListener). */
    public void showEventSelection(ArrayList<Note> notes) {
        title("已选 " + notes.size() + " 个音符");
        // All bulk fields start empty; the apply listener reads them when pressed.
        EditText dt = field("时间偏移", "", null), dx = field("位置偏移", "", null), sp = field("速度", "", null),
                sz = field("大小", "", null), al = field("透明度", "", null), vt = field("可见时间", "", null),
                yo = field("Y 偏移", "", null);
        LinearLayout actions = new LinearLayout(this);
        // The listener gets the list given here, and showTab passes it a copy of the box
        // selection.
        button(actions, "应用", new NoteOffsetListener(this, dt, dx, notes, sp, sz, al, vt, yo));
        button(actions, "复制", new EditorActionListener(this, 0));
        button(actions, "删除", new EditorActionListener(this, 2));
        inspector.addView(actions);
    }

    /** Shift, value and duration of box-selected events (ChartShiftClickListener). */
    public void showMultiSelection(List<TaggedValue> refs) {
        panelMode = 1;
        updatePanelVisibility();
        title("已选 " + refs.size() + " 个事件");
        EditText dt = field("时间偏移", "", null), dv = field("数值偏移", "", null), val = field("数值", "", null),
                dur = field("时长", "", null);
        LinearLayout actions = new LinearLayout(this);
        button(actions, "应用", new ChartShiftClickListener(this, dt, dv, val, dur));
        button(actions, "删除", new EditorActionListener(this, 1));
        inspector.addView(actions);
    }

    public void showNoteEditor(Note note) {
        // Showing a note switches the remembered tab back to 0.
        currentTab = 0;
        title("音符");
        String[] types = {"Tap", "Drag", "Hold", "Flick"};
        String[] labels = {"类型", "时间", "Hold 时长", "位置", "速度", "大小", "透明度", "可见时间", "Y 偏移"};
        // The type is clamped to 1..4 before indexing, so type 0 shows Tap and 7 shows Flick;
        // field i gets NoteFieldListener index i in label order.
        String[] values = {types[Math.max(1, Math.min(4, note.type)) - 1], fmt(note.time), fmt(note.holdTime), fmt(note.positionX),
                fmt(note.speed), fmt(note.size), fmt(note.alpha), fmt(note.visibleTime), fmt(note.yOffset)};
        for (int i = 0; i < labels.length; i++) field(labels[i], values[i], new NoteFieldListener(this, note, i));
        toggle("假音符", note.isFake, new NoteFieldListener(this, note, 0));
        button(inspector, "删除", new EditorActionListener(this, 27));
    }

    public void showPickInfo(double pos, double t) {
        // Position and time are printed to two decimals and shown both as the inspector title and
        // in a toast.
        String msg = String.format(Locale.ROOT, "位置 %.2f  时间 %.2f", pos, t);
        title(msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void onMultiSelectionChanged(ArrayList<Note> notes) {
        // An empty selection goes back to the placement hint.
        if (notes.isEmpty()) showPlaceHint();
        else showEventSelection(notes);
    }

    public void onNotesChanged() {
        editorView.invalidate();
        // Note edits can change the paste state, so the copy button is refreshed with the redraw.
        refreshCopyButton();
    }

    // ── 结果 ──

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        // Request 1001 picks music, 1002 a chart pack, 1003 the export target, and 1004 a cover
        // image.
        if (requestCode == 1001) {
            String ext = extensionOf(uri, ".mp3");
            // A timestamped cache name, so each picked file gets a new path.
            File dest = new File(getCacheDir(), "editor_music_" + System.currentTimeMillis() + ext);
            runOnUiThread(new ChartLoadTask(this, "正在载入音频...", 1));
            // The copy runs on the "music-copy" thread with the URI, the cache destination and the
            // extension.
            new Thread(new c_2(this, uri, dest, ext, 1), "music-copy").start();
        } else if (requestCode == 1002) {
            runOnUiThread(new ChartLoadTask(this, "正在导入谱面...", 1));
            new Thread(() -> importChartZip(uri), "chart-import").start();
        } else if (requestCode == 1003) {
            // The export is copied on the UI thread straight into the picked document.
            try (InputStream in = new FileInputStream(exportFile); OutputStream out = getContentResolver().openOutputStream(uri)) {
                // A null stream is turned into an exception so the failure toast is shown.
                if (out == null) throw new IOException("open failed");
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                Toast.makeText(this, "已导出谱面包", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "导出失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1004) {
            File dir = chartDirFor(chartName);
            // The chart folder is created first in case the chart has never been saved.
            dir.mkdirs();
            File dest = new File(dir, "illustration" + extensionOf(uri, ".png"));
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(dest)) {
                if (in == null) throw new IOException("open failed");
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                // The path is only changed after the copy has finished without error.
                coverPath = dest.getAbsolutePath();
                loadCover();
            } catch (Exception e) {
                Toast.makeText(this, "封面读取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String extensionOf(Uri uri, String def) {
        String name = uri.getLastPathSegment();
        String type = getContentResolver().getType(uri);
        // The MIME subtype is tried first: audio/mpeg gives ".mp3" and audio/ogg gives ".ogg"; a
        // subtype with a dot or a dash fails the pattern.
        if (type != null && type.contains("/")) {
            String sub = type.substring(type.indexOf('/') + 1);
            if (sub.equals("mpeg")) return ".mp3";
            if (sub.matches("[a-z0-9]{2,5}")) return "." + sub;
        }
        // Next the name's extension, if its dot follows the last slash and it is at most 6
        // characters with the dot: "song.flac" gives ".flac".
        if (name != null && name.lastIndexOf('.') > name.lastIndexOf('/') && name.length() - name.lastIndexOf('.') <= 6) {
            return name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT);
        }
        return def;
    }

    /** [1002] Extracts the picked pack into charts_make and opens its chart and music. */
    private void importChartZip(Uri uri) {
        try {
            // The pack is copied to a timestamped cache file first, and that file is extracted.
            File zip = new File(getCacheDir(), "chart_import_" + System.currentTimeMillis() + ".zip");
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(zip)) {
                if (in == null) throw new IOException("open failed");
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            ZipPackUtils.DetectedPack pack = ZipPackUtils.extractAndDetect(zip, ChartLibrary.getChartsRootDir(this, ChartLibrary.KIND_MAKE));
            // The cache copy is deleted once extracted.
            zip.delete();
            // With no chart file the task codes 8 and 14 are posted, and nothing else changes.
            if (pack.chartFile == null || !pack.chartFile.exists()) {
                runOnUiThread(new ChartEditorTask(this, 8));
                runOnUiThread(new ChartEditorTask(this, 14));
                return;
            }
            // Code 9 is posted before the chart is parsed.
            runOnUiThread(new ChartEditorTask(this, 9));
            Chart c;
            try {
                c = ChartLoader.loadFromFile(pack.chartFile.getAbsolutePath());
            } catch (Exception e) {
                c = null;
            }
            // A chart that fails to parse posts codes 10 and 14.
            if (c == null) {
                runOnUiThread(new ChartEditorTask(this, 10));
                runOnUiThread(new ChartEditorTask(this, 14));
                return;
            }
            final Chart loaded = c;
            final String music = pack.musicFile != null && pack.musicFile.exists() ? pack.musicFile.getAbsolutePath() : null;
            // packName queries the content resolver, which is why it runs here on the worker
            // thread.
            final String name = packName(this, pack, uri);
            runOnUiThread(() -> {
                pausePlayback();
                chartName = name;
                ((EditText) findViewById(ViewIds.etChartName)).setText(chartName);
                // The offset comes from the imported chart; music and cover are cleared so nothing
                // from the previous chart stays.
                offset = loaded.offset;
                musicPath = null;
                coverPath = "";
                // Both stacks are cleared so undo cannot go back to the previous chart.
                undoStack.clear();
                redoStack.clear();
                new c_2(this, loaded, pack.chartFile.getAbsolutePath(), music, 2).run();
                // Without music in the pack, task 12 runs.
                if (music == null) new ChartEditorTask(this, 12).run();
                updateAudioButton();
            });
        } catch (Exception e) {
            // Any other failure, such as an unreadable URI or a failed extraction, posts codes 13
            // and 14.
            runOnUiThread(new ChartEditorTask(this, 13));
            runOnUiThread(new ChartEditorTask(this, 14));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        if (audioPlaying) pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress runnable is removed so it cannot run after the activity is gone.
        if (handler != null && progressRunnable != null) handler.removeCallbacks(progressRunnable);
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        if (soundPool != null) soundPool.release();
        // The native engine is only released when a play-test is still running.
        if (gameRunning) {
            gameRunning = false;
            NativeAudioEngine.release();
        }
        // A dialog still showing is dismissed when the activity is destroyed.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
}
