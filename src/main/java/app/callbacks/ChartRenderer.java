/*
 * Draws one frame of chart playback onto an Android Canvas: a background, every judge line from
 * its per-frame state, notes placed relative to their line, hit effects cut from a sprite sheet,
 * and a HUD. The constructor copies playback settings from the PlaySession and may load a skin
 * config. applyTypeface must run before drawNote. It computes the centred playfield, loads bitmaps
 * and paints, gives each line one LineState, and sorts the hit list into parallel per-index
 * arrays. drawNote reads those arrays every frame and ends with drawHud. Assets come from the skin
 * directory first, then from bundled "res/" assets.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import androidx.constraintlayout.core.utils.a_2;

import com.ralvetix.landelor.game.Chart;
import com.ralvetix.landelor.game.EventUtils;
import com.ralvetix.landelor.game.JudgeLine;
import com.ralvetix.landelor.game.LineState;
import com.ralvetix.landelor.game.Note;
import com.ralvetix.landelor.game.SkinConfig;
import com.ralvetix.landelor.ui.SkinManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 谱面渲染器 — 将 Chart 的判定线、音符、命中特效和 HUD 绘制到画布。
 */
public final class ChartRenderer implements JudgeRenderer {

    /**
     * Session the renderer reads from: chart, speed and size settings, media path, title and
     * artist, and leadOutSec, which applyTypeface uses as the playfield aspect limit.
     */
    public final PlaySession info;

    /**
     * Normalises session values once, so drawing code need not re-check them. A non-positive speed
     * or speedLimit becomes 1, a non-finite chart offset becomes 0, and a missing or non-positive
     * end time becomes 60 seconds.
     */
    public ChartRenderer(PlaySession info) {
        this.info = info;
        chart = info.chart;
        // Example: speed 0 or -2 gives speedScale 1, so notes scroll at the chart's own rate.
        speedScale = info.speed > 0f ? info.speed : 1f;
        noteSize = info.speedLimit > 0f ? info.speedLimit : 1f;
        chartOffset = (float) (chart != null && Double.isFinite(chart.offset) ? chart.offset : 0.0);
        timeOffset = info.timeOffset;
        // Only the HUD progress bar uses this, as its denominator.
        chartDuration = chart != null && chart.chartEndTimeSec > 0.0 ? chart.chartEndTimeSec : 60.0;
        // Starts as the session's list. applyTypeface replaces it with a sorted copy, so the
        // session's own list keeps its order.
        hitList = info.notes;
        // Chart-level flag that decides how a negative line alpha hides notes in drawNote.
        newFormat = chart != null && chart.formatVersion > 0;
        skinPath = info.skinDir;
        if (skinPath != null && !skinPath.isEmpty()) {
            File dir = new File(skinPath);
            if (dir.isDirectory()) {
                // Loaded only when skinPath names an existing directory; otherwise it stays null
                // and respack.json or the defaults decide the hit-effect settings.
                skinConfig = SkinManager.loadSkinConfig(dir);
            }
        }
    }

    /// 此渲染器背后的谱面模型
    public final Chart chart;
    /// 播放设置
    public final float speedScale;
    public final float noteSize;
    public final float chartOffset;
    public final float timeOffset;
    public final double chartDuration;
    /**
     * Holds ChartNoteEntry objects, cast at each use; ratio is read as the hit time and index as
     * the judgement.
     */
    public ArrayList hitList;

    // 播放用位图
    public Bitmap background;

    /**
     * Any of these may be null after loading; drawNote then draws a coloured rounded rectangle
     * instead.
     */
    public Bitmap tapNoteBitmap, dragNoteBitmap, flickNoteBitmap, holdNoteBitmap;

    // 命中特效
    public Bitmap hitFxBitmap;
    /**
     * Grid of the hit-effect sprite sheet; the default 8x8 gives 64 frames. respack.json can
     * override it, and skinConfig can override that.
     */
    public int hitFxColumns = 8;
    public int hitFxRows = 8;
    /**
     * Multiplies the size of normal hit effects only; the hold effect size ignores it.
     */
    public float hitFxScale = 1.0f;
    /**
     * When true, normal hit effects get an extra 90 degrees of rotation; hold effects do not.
     */
    public boolean hitFxRotate = false;
    /**
     * When true, effects are multiplied by the judgement colour through a PorterDuff MULTIPLY
     * filter.
     */
    public boolean hitFxTinted = true;
    // 皮肤目录；为空表示无外部皮肤（使用内置资源）
    public String skinPath = null;
    public SkinConfig skinConfig = null;

    // 每条判定线的当前帧状态
    public LineState[] lineStates;

    // 玩法场地布局（像素）— 按宽高比居中
    public float offsetX = 0f;
    public float offsetY = 0f;
    public float playfieldWidth = 0f;
    public float playfieldHeight = 0f;
    // 谱面数据
    public boolean newFormat = false;
    /**
     * Number of entries in the hit list; used as the score denominator.
     */
    public int noteCount = 0;

    // 用于 HUD 快速查询的预计算命中时间
    public double[] hitTimes;
    /**
     * Combo in effect just after the entry at the same index.
     */
    public int[] comboAt;
    public float[] scoreAt; // 累积得分权重：判定 0=1, 1=0.65, 2=0.3
    /**
     * Running count of entries, misses included.
     */
    public int[] hitCountAt;

    // 预先计算的命中位置、角度与颜色
    public float[] noteX, noteY, noteAngle;
    /**
     * Judgement colour for each sorted entry, used to tint hit effects.
     */
    public int[] noteColor;

    // 按对象身份索引音符
    public IdentityHashMap noteHitMap;
    /**
     * Maps each note to its line's BPM, boxed as a Float.
     */
    public IdentityHashMap noteBpmMap;

    // 绘制用画笔（在 applyTypeface 中创建）
    public Paint backgroundPaint;
    public Paint linePaint;
    public Paint fallbackPaint;
    public Paint bitmapPaint;
    public Paint accentPaint;
    public Paint comboPaint;
    public Paint infoPaint;
    public Paint strokePaint;

    /**
     * Prepares everything drawNote needs for a given screen size: layout, bitmaps, hit-effect
     * grid, paints, line states and the precomputed hit arrays. Calling it again rebuilds all of
     * these for a new size or typeface.
     */
    @Override
    public final void applyTypeface(final Context context, final int width, final int height, final Typeface customTypeface) {
        // 玩法场地布局（按宽高比上限居中）
        float aspectLimit = info.leadOutSec;
        // A near-zero or negative limit falls back to 4:3. Example: on 1920x1080 the screen aspect
        // is 1.778, so the scale is min(1.333, 1.778) = 1.333.
        if (aspectLimit <= 1e-6f) aspectLimit = 4f / 3f;
        final float screenAspect = width / (float) height;
        final float scale = Math.min(aspectLimit <= 0f ? screenAspect : aspectLimit, screenAspect);
        if (screenAspect >= scale) {
            // Continuing the example: height 1080, width 1440, offsetX (1920 - 1440) / 2 = 240. On
            // a narrower screen, such as 1080x1920, the scale equals the screen aspect, so the
            // playfield fills the whole screen.
            playfieldHeight = height;
            playfieldWidth = scale * playfieldHeight;
            offsetX = (width - playfieldWidth) * 0.5f;
            offsetY = 0f;
        } else {
            playfieldWidth = width;
            playfieldHeight = playfieldWidth / scale;
            offsetX = 0f;
            offsetY = (height - playfieldHeight) * 0.5f;
        }

        // 加载背景图
        background = BitmapLoader.loadScaled(info.mediaPath, width, height);

        // Each sprite is resolved through loadBitmap: skin file first, then bundled asset,
        // otherwise null.
        tapNoteBitmap = loadBitmap(context, "click.png");
        dragNoteBitmap = loadBitmap(context, "drag.png");
        flickNoteBitmap = loadBitmap(context, "flick.png");
        holdNoteBitmap = loadBitmap(context, "hold.png");

        // 加载命中特效（优先使用皮肤目录中的 hit_fx.png，否则回落到内置资源）
        hitFxBitmap = loadBitmap(context, "hit_fx.png");

        // 读取 hitFx 配置：外部 respack.json 优先，否则内置 assets/res/respack.json
        int[] hitFxCfg = null;
        // Any failure to read or parse the skin's respack.json leaves hitFxCfg null, so the
        // bundled file is tried next.
        if (skinPath != null && !skinPath.isEmpty()) {
            File f = new File(skinPath, "respack.json");
            if (f.isFile()) {
                try {
                    byte[] bytes = new byte[(int) f.length()];
                    FileInputStream fis = new FileInputStream(f);
                    int rn = fis.read(bytes);
                    fis.close();
                    // An empty file is skipped without parsing.
                    if (rn > 0) {
                        hitFxCfg = parseHitFx(new String(bytes, "UTF-8"));
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        // Bundled respack.json is used only when the skin gave no usable hitFx pair.
        if (hitFxCfg == null) {
            try {
                InputStream is = context.getAssets().open("res/respack.json");
                byte[] bytes = BitmapLoader.readAll(is);
                is.close();
                hitFxCfg = parseHitFx(new String(bytes, "UTF-8"));
            } catch (Throwable ignored) {
            }
        }
        // Both values must be positive, because they later divide the bitmap size and act as a
        // modulo; otherwise the 8x8 default stays.
        if (hitFxCfg != null && hitFxCfg.length >= 2 && hitFxCfg[0] > 0 && hitFxCfg[1] > 0) {
            hitFxColumns = hitFxCfg[0];
            hitFxRows = hitFxCfg[1];
        }

        // 皮肤配置补充 hitFx 相关字段（优先级最高）
        if (skinConfig != null) {
            // Skin values are applied last, so a valid skinConfig grid wins over either
            // respack.json.
            if (skinConfig.hitFx != null && skinConfig.hitFx.length >= 2
                    && skinConfig.hitFx[0] > 0 && skinConfig.hitFx[1] > 0) {
                hitFxColumns = skinConfig.hitFx[0];
                hitFxRows = skinConfig.hitFx[1];
            }
            if (skinConfig.hitFxScale > 0f) hitFxScale = skinConfig.hitFxScale;
            // Rotate and tint are copied even when false, replacing the defaults whenever a skin
            // config exists.
            hitFxRotate = skinConfig.hitFxRotate;
            hitFxTinted = skinConfig.hitFxTinted;
        }

        // 创建渐变背景
        backgroundPaint = new Paint();
        // Vertical gradient over the full canvas height; drawn only when no background bitmap
        // loaded.
        backgroundPaint.setShader(new LinearGradient(0, 0, 0, height,
                0xFF0D0F14, 0xFF161C2B, Shader.TileMode.CLAMP));

        // 绘制画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        fallbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text paints share the custom typeface; drawHud changes infoPaint's alignment and
        // size each time it runs.
        accentPaint.setTypeface(customTypeface);
        accentPaint.setTextAlign(Paint.Align.CENTER);
        comboPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        comboPaint.setTypeface(customTypeface);
        comboPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoPaint.setTypeface(customTypeface);
        infoPaint.setTextAlign(Paint.Align.CENTER);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 初始化判定线状态：每条判定线分配一个状态对象
        if (chart != null && chart.judgeLineList != null) {
            // Without a chart or line list, lineStates and noteBpmMap stay null, and drawNote
            // skips lines, notes and the BPM lookup.
            lineStates = new LineState[chart.judgeLineList.size()];
            for (int i = 0; i < lineStates.length; i++) lineStates[i] = new LineState();

            // 构建 BPM 映射
            noteBpmMap = new IdentityHashMap();
            for (JudgeLine l : chart.judgeLineList) {
                if (l == null || l.notes == null) continue;
                // A non-positive line BPM counts as 120.
                double lb = l.bpm > 0 ? l.bpm : 120.0;
                float bpm = (float) lb;
                for (Note n : l.notes) {
                    if (n != null) noteBpmMap.put(n, bpm);
                }
            }
        }

        // 预计算命中时间（用于 combo 与 score 显示）
        final int N = hitList != null ? hitList.size() : 0;
        hitTimes = new double[N];
        comboAt = new int[N];
        scoreAt = new float[N];
        hitCountAt = new int[N];

        // 对 hitList 的副本排序，并以副本替换 hitList
        ArrayList sorted = new ArrayList(N);
        if (hitList != null) sorted.addAll(hitList);
        Collections.sort(sorted, new a_2(7));
        hitList = sorted;

        // 构建音符 -> ChartNoteEntry 的索引，便于后续处理
        noteHitMap = new IdentityHashMap<>();

        // Running combo, weighted score and count as the sorted entries are walked.
        int cur = 0;
        float sc = 0f;
        int cnt = 0;
        for (int i = 0; i < N; i++) {
            final ChartNoteEntry e = (ChartNoteEntry) sorted.get(i);
            hitTimes[i] = e.ratio;
            // 构建映射
            noteHitMap.put(e.note, e);
            // Judgements 0 and 1 extend the combo, 2 breaks it but still scores 0.3, and any other
            // value breaks it and scores nothing. Example for indices 0, 1, 2, 0: combo 1, 2, 0,
            // 1; score 1, 1.65, 1.95, 2.95; count 1 to 4.
            switch (e.index) {
                case 0:
                    cur++;
                    sc += 1.0f;
                    cnt++;
                    break;
                case 1:
                    cur++;
                    sc += 0.65f;
                    cnt++;
                    break;
                case 2:
                    cur = 0;
                    sc += 0.3f;
                    cnt++;
                    break;
                default:
                    cur = 0;
                    cnt++;
                    break;
            }
            comboAt[i] = cur;
            scoreAt[i] = sc;
            hitCountAt[i] = cnt;
        }

        // 预先计算每次命中的位置、角度和颜色
        this.noteCount = N;
        noteX = new float[N];
        noteY = new float[N];
        noteAngle = new float[N];
        noteColor = new int[N];

        // Scratch array reused for every entry to avoid an allocation per note.
        float[] outPos = {0f, 0f, 0f};
        for (int i = 0; i < N; i++) {
            final ChartNoteEntry e = (ChartNoteEntry) sorted.get(i);
            // Position at the entry's hit time. A note without a master line falls back to the
            // playfield centre with angle 0.
            if (computeNotePos(e.note, e.ratio, outPos)) {
                noteX[i] = outPos[0];
                noteY[i] = outPos[1];
                noteAngle[i] = outPos[2];
            } else {
                noteX[i] = offsetX + playfieldWidth * 0.5f;
                noteY[i] = offsetY + playfieldHeight * 0.5f;
                noteAngle[i] = 0f;
            }

            // 预计算颜色
            switch (e.index) {
                case 1:
                    noteColor[i] = 0xFF7CF2A0;
                    break;
                case 2:
                    noteColor[i] = 0xFFFFB15C;
                    break;
                default:
                    noteColor[i] = 0xFFE8C24A;
                    break;
            }
        }
    }

    /**
     * Renders one frame: background, line states, line bodies, notes, hit effects, then the HUD.
     * applyTypeface must have run first, because drawHud reads hitTimes and the effect loop reads
     * noteColor and noteX by index.
     */
    @Override
    public final void drawNote(final Canvas canvas, final int w, final int h, final int frame, double tick) {
        // From here on every time comparison uses chart time, shifted by the chart offset and the
        // session offset; drawHud gets the shifted value too.
        tick = tick - chartOffset - timeOffset;
        // 场地纵横比（而非屏幕比例），用于判定线状态与透视计算
        final float flowAspect = playfieldHeight > 1e-6f ? playfieldWidth / playfieldHeight : 16f / 9f;
        // 1. 画背景
        // 优先绘制关卡背景图；否则回落到渐变背景
        if (background != null) {
            // 取较大缩放比覆盖全屏并居中（溢出裁剪）
            float scale = Math.max(w / (float) background.getWidth(), h / (float) background.getHeight());
            // Cover scaling. Example: a 1000x500 image on 1920x1080 gives scale max(1.92, 2.16) =
            // 2.16, so it draws at 2160x1080 starting at x = -120, cropping both sides.
            int sw = (int) (background.getWidth() * scale);
            int sh = (int) (background.getHeight() * scale);
            RectF dst = new RectF((w - sw) / 2f, (h - sh) / 2f, (w + sw) / 2f, (h + sh) / 2f);
            canvas.drawBitmap(background, null, dst, null);

            // 在背景图之上叠加一层约 75% 不透明的深色遮罩
            canvas.drawColor(0xBF0D0F14);
        } else {
            // The gradient fills the whole canvas, not just the playfield; the dark overlay below
            // is then applied in both cases.
            canvas.drawRect(0, 0, w, h, backgroundPaint);
        }

        // 叠加半透明遮罩 (~25% 不透明黑色)
        canvas.drawColor(0x40000000);

        if (chart != null && chart.judgeLineList != null) {
            final int lineCount = chart.judgeLineList.size();
            // 1. 计算判定线状态
            for (int i = 0; i < lineCount; i++) {
                final JudgeLine judgeLine = chart.judgeLineList.get(i);
                if (judgeLine != null) {
                    if (lineStates != null) {
                        judgeLine.computeState(lineStates[i], tick, flowAspect);
                    }
                }
            }

            // 2. 绘制判定线本体（使用计算出的状态）
            for (int i = 0; i < lineCount; i++) {
                final JudgeLine judgeLine = chart.judgeLineList.get(i);
                if (judgeLine == null) continue;
                // Only lines whose attachUiElementId is 0 are drawn; the note pass uses the same
                // filter.
                final int layer = judgeLine.attachUiElementId;
                if ((layer == 0) && lineStates != null) {
                    final LineState ls = lineStates[i];
                    // A hidden line gets alpha 0 and is skipped whatever its alpha value.
                    final float alpha = ls.hidden ? 0f : BitmapLoader.toVisibleAlpha(ls.alpha);
                    if (alpha <= 0) continue;
                    float angle = ls.angle;

                    // 像素坐标
                    float x0 = ls.x * playfieldWidth + offsetX;
                    float y0 = ls.y * playfieldHeight + offsetY;

                    // 方向向量
                    double rad = Math.toRadians(angle);
                    float dx = (float) Math.cos(rad);
                    float dy = (float) Math.sin(rad);

                    // 判定线半长与线宽
                    float len = playfieldWidth * 1.4814814f * ls.lengthScale;
                    // Example: playfield height 1080 gives 6 px at widthScale 1; the stroke is
                    // never thinner than 2 px.
                    float thick = playfieldHeight * 0.0055555557f * ls.widthScale;
                    linePaint.setColor(Color.argb(255,
                            (int) (BitmapLoader.clamp01(ls.red) * 255),
                            (int) (BitmapLoader.clamp01(ls.green) * 255),
                            (int) (BitmapLoader.clamp01(ls.blue) * 255)));
                    // The colour is set with alpha 255 first, then the visible alpha replaces it;
                    // the reverse order would lose the alpha.
                    linePaint.setAlpha((int) (alpha * 255));
                    linePaint.setStrokeWidth(Math.max(2f, thick));

                    canvas.drawLine(x0 - dx * len, y0 - dy * len, x0 + dx * len, y0 + dy * len, linePaint);
                }
            }

            // 3. 绘制音符（使用每条线的状态）
            bitmapPaint.setColorFilter(null);
            for (int i = 0; i < lineCount; i++) {
                final JudgeLine judgeLine = chart.judgeLineList.get(i);
                if (judgeLine == null || judgeLine.notes == null) continue;
                if (judgeLine.attachUiElementId != 0) continue;
                if (lineStates == null) continue;

                final LineState ls = lineStates[i];
                // 该线的音符被隐藏
                if (ls.notesHidden) continue;

                final float angle = ls.angle;

                // 像素坐标
                float x0 = ls.x * playfieldWidth + offsetX;
                float y0 = ls.y * playfieldHeight + offsetY;

                // 方向向量
                double rad = Math.toRadians(angle);
                float dx = (float) Math.cos(rad);
                float dy = (float) Math.sin(rad);

                // Current scroll position of this line at its own local time; each note's distance
                // comes from the difference between its floorPosition and this value.
                double floorPos = EventUtils.getFloorPosition(judgeLine.toLineTime(tick), judgeLine.speedEvents);
                double bpmForCalc = judgeLine.bpm > 0 ? judgeLine.bpm : 120.0;

                for (Note note : judgeLine.notes) {
                    if (note == null) continue;
                    double speedMul = speedScale;
                    // With useOfficialSpeed, the note's own speed is ignored and 1 is used, still
                    // multiplied by the session speed.
                    double speedForCalc = (note.useOfficialSpeed ? 1.0 : note.speed) * speedMul;
                    double relNoteY = (note.floorPosition - floorPos) * 0.6f;
                    double beatScale = 1.875 / bpmForCalc;
                    // 音符到判定线的距离（像素）
                    float baseDist = (float) (relNoteY * beatScale * playfieldHeight * speedForCalc);
                    // Example: yOffset 90 at speed 1 on height 1080 gives 90*2/900 = 0.2, times
                    // 1080*0.5 = 108 px.
                    float offsetDist = note.yOffset * 2f / 900f * (float) speedForCalc * playfieldHeight * 0.5f;

                    // The line's control 3 at this distance scales the distance; a non-finite
                    // result leaves it unscaled. The same factor is reused below for hold tails.
                    float distScale = judgeLine.getControl(baseDist, 3);
                    float scaledDist = Float.isFinite(distScale) ? baseDist * distScale : baseDist;
                    float distance = scaledDist + offsetDist;

                    // Notes more than 1.1 playfield heights from the line on either side are
                    // culled before any alpha work.
                    if (distance > playfieldHeight * 1.1f) continue;
                    if (distance < -playfieldHeight * 1.1f) continue;

                    // 透视缩放
                    float gemScaleSum = 1f;
                    if (Float.isFinite(ls.perspective)) {
                        // Scale factor for position and width. A result of zero or non-finite is
                        // replaced by 1, so a note never collapses or disappears from this factor
                        // alone.
                        gemScaleSum = 1.0f - (scaledDist * flowAspect + offsetDist) * 900f / (playfieldHeight * 360f) * ls.perspective;
                        if (!Float.isFinite(gemScaleSum) || gemScaleSum == 0f) gemScaleSum = 1f;
                    }

                    // 沿判定线方向的偏移
                    float alongLine = (float) (note.positionX * 0.05625f * playfieldWidth);
                    float lineScaleX = judgeLine.getControl(baseDist, 2);
                    // HOLD（type 3）不应用透视与横向缩放
                    if (note.type != 3) {
                        alongLine = alongLine * gemScaleSum;
                        // Control 2 scales the offset only when it is finite and non-zero.
                        if (Float.isFinite(lineScaleX) && lineScaleX != 0f) alongLine = alongLine * lineScaleX;
                    }

                    float anchorX = alongLine * dx + x0;
                    float anchorY = alongLine * dy + y0;
                    // 垂直于判定线、指向音符所在一侧的方向
                    float normalX = note.isAbove ? dy : -dy;
                    float normalY = note.isAbove ? -dx : dx;

                    float finalX = distance * normalX + anchorX;
                    float finalY = distance * normalY + anchorY;

                    float layerAlpha = ls.alpha;
                    float alpha;
                    // A non-finite note alpha counts as fully opaque.
                    if (!Float.isFinite(note.alpha)) {
                        alpha = 1f;
                    } else {
                        float baseAlpha = note.alpha;
                        // 规一化到 [0,1]（兼容 0..255）
                        if (baseAlpha > 1.5f || baseAlpha < -2.5f) baseAlpha /= 255f;
                        alpha = BitmapLoader.clamp01(baseAlpha);
                    }

                    if (alpha <= 0f) {
                        alpha = 0f;
                    } else if (layerAlpha < 0) {
                        if (newFormat) {
                            alpha = 0f;
                        } else {
                            int opFlags = (int) Math.floor(-layerAlpha);
                            if (opFlags == 1 || opFlags == 0) alpha = 0f;
                        }
                    }

                    // 判定线透明度在 (0,1) 之间时作用于音符
                    float lineAlphaLocal = BitmapLoader.toVisibleAlpha(ls.alpha);
                    // Only a partial line alpha dims notes; a fully opaque line leaves note alpha
                    // unchanged.
                    if (lineAlphaLocal > 0f && lineAlphaLocal < 1f) alpha = alpha * lineAlphaLocal;

                    // Control 0 multiplies alpha at this distance.
                    alpha = judgeLine.getControl(baseDist, 0) * alpha;

                    if (alpha <= 0f) {
                        alpha = 0f;
                    } else if (note.visibleTime >= 0f) {
                        // 按 sect 与当前时间处理渐显
                        double visibleSec = note.sect - tick;
                        double visibleTime = note.visibleTime;
                        if (visibleSec > visibleTime) {
                            alpha = 0f;
                        } else {
                            alpha = Math.max(0f, Math.min(1f, (float) (1.0 - visibleSec / visibleTime))) * alpha;
                        }
                    }

                    // 判定线标志为 2 时，整段都在判定线另一侧的音符不显示
                    if (layerAlpha < 0 && alpha > 0f && note.sect > tick && (int) Math.floor(-layerAlpha) == 2) {
                        double spdForTail = (note.useOfficialSpeed ? 1.0 : note.speed) * speedMul;
                        float tailLen = (float) (note.holdLength * playfieldHeight * spdForTail);
                        if (Float.isFinite(distScale)) tailLen = tailLen * distScale;
                        // Tail end is distance plus tail length. An above note is hidden only when
                        // its whole span is below -0.001; a below note only when its whole span is
                        // above 0.001.
                        float ey = tailLen + distance;
                        float effEnd = Math.max(distance, ey);
                        float effStart = Math.min(distance, ey);
                        if (note.isAbove ? (effEnd < -1e-3f) : (effStart > 1e-3f)) alpha = 0f;
                    }

                    if (alpha <= 0f) continue;

                    // 已命中的非 HOLD 音符：短暂保留后隐藏
                    ChartNoteEntry hitEntry = noteHitMap != null ? (ChartNoteEntry) noteHitMap.get(note) : null;
                    if (note.type != 3 && hitEntry != null) {
                        if (hitEntry.index == 3) {
                            if (tick > hitEntry.ratio + 0.55) continue;
                            alpha = alpha * 0.5f;
                        } else if (tick > hitEntry.ratio + 0.06) {
                            continue;
                        }
                    }

                    // 基础音符尺寸（宽度）
                    float baseWidth = playfieldWidth * 0.1234375f * noteSize * 1.18f;
                    float sizeMul = Float.isFinite(note.size) && note.size != 0f ? note.size : 1f;
                    float xScaleMul = Float.isFinite(note.xScale) && note.xScale != 0f ? note.xScale : 1f;
                    float sizeFix = judgeLine.getControl(baseDist, 1);
                    if (!Float.isFinite(sizeFix) || sizeFix == 0f) sizeFix = 1f;
                    // Size, line control 1, perspective and xScale all multiply the width; zero or
                    // non-finite factors are treated as 1.
                    float noteWidth = baseWidth * sizeMul * sizeFix * gemScaleSum * xScaleMul;

                    // Below notes are turned 180 degrees, so the bitmap faces the line from the
                    // other side.
                    float rotationAngleDeg = angle + (note.isAbove ? 0f : 180f);
                    if (note.type == 3) {
                        double holdSpeed = (note.useOfficialSpeed ? 1.0 : note.speed) * speedMul;
                        // Full tail length from holdLength, scaled by the same distance control as
                        // the head.
                        float holdL = (float) (note.holdLength * playfieldHeight * holdSpeed);
                        if (Float.isFinite(distScale)) holdL = holdL * distScale;

                        // 按住后起点固定在判定线，终点按结束位置计算
                        float hSY = offsetDist;
                        float hEY;
                        // Once tick reaches the note time, the head stays at the line
                        // (offsetDist), and the end comes from holdEndFloorPosition with control 3
                        // taken at that full length.
                        if (tick >= note.sect && Double.isFinite(note.sect)) {
                            float hFullLen = (float) ((note.holdEndFloorPosition - floorPos) * 0.6f * beatScale * playfieldHeight * holdSpeed);
                            float endScale = judgeLine.getControl(hFullLen, 3);
                            if (Float.isFinite(endScale)) hFullLen = hFullLen * endScale;
                            hEY = hFullLen + offsetDist;
                            // A negative end is raised to 0 so the remaining body does not reach
                            // past the line.
                            if (hEY < offsetDist) hEY = Math.max(hEY, 0f);
                        } else {
                            hEY = distance + holdL;
                            hSY = distance;
                        }
                        // 裁剪到判定线的可见一侧
                        float clipStart = Math.max(0f, Math.min(hSY, hEY));
                        float clipEnd = Math.max(0f, Math.max(hSY, hEY));
                        // A hold lying entirely on the far side of the line draws nothing.
                        if (!(clipEnd <= 0f)) {
                            float segStart = Math.max(clipStart, Math.min(hSY, clipEnd));
                            float segEnd = Math.max(clipStart, Math.min(hEY, clipEnd));
                            float startX = segStart * normalX + anchorX;
                            float startY = segStart * normalY + anchorY;
                            float endX = segEnd * normalX + anchorX;
                            float endY = segEnd * normalY + anchorY;
                            float midX = (startX + endX) / 2f;
                            float midY = (startY + endY) / 2f;
                            double spanX = endX - startX;
                            double spanY = endY - startY;
                            float bodyLen = (float) Math.hypot(spanX, spanY);
                            // Angle of the body from start to end; drawNoteSegment subtracts 90
                            // degrees so the bitmap's vertical axis follows it.
                            float bodyAngle = (float) Math.toDegrees(Math.atan2(spanY, spanX));
                            // 中段
                            if (bodyLen > 0.5f && holdNoteBitmap != null && holdNoteBitmap.getWidth() > 0
                                    && holdNoteBitmap.getHeight() > 0) {
                                drawNoteSegment(canvas, holdNoteBitmap, midX, midY, noteWidth, bodyLen, bodyAngle, alpha, 0f, 1f);
                            }
                            // Cap height is the larger of 22% of the width and the height that 16
                            // bitmap pixels scale to. Example: width 210 with a 100 px wide bitmap
                            // gives max(46.2, 33.6) = 46.2.
                            float headH = (holdNoteBitmap != null && holdNoteBitmap.getWidth() > 0)
                                    ? Math.max(noteWidth * 0.22f, 16f * noteWidth / holdNoteBitmap.getWidth()) : noteWidth * 0.25f;
                            // 头部（位图顶部 20%）
                            drawNoteSegment(canvas, holdNoteBitmap, startX, startY, noteWidth, headH, bodyAngle, alpha, 0f, 0.2f);
                            // 尾部（位图底部 20%）
                            if (bodyLen > 0.5f) drawNoteSegment(canvas, holdNoteBitmap, endX, endY, noteWidth, headH, bodyAngle, alpha, 0.8f, 1f);
                        }
                    } else {
                        Bitmap bmp;
                        int tapCol;
                        // Type 2 uses the drag sprite, 4 the flick sprite, and every other
                        // non-hold type the tap sprite; tapCol colours the fallback shape only.
                        switch (note.type) {
                            case 2:
                                bmp = dragNoteBitmap;
                                tapCol = 0xFF7CF2A0;
                                break;
                            case 4:
                                bmp = flickNoteBitmap;
                                tapCol = 0xFFFFB15C;
                                break;
                            default:
                                bmp = tapNoteBitmap;
                                tapCol = 0xFFF2F6FA;
                                break;
                        }

                        // Near-invisible notes are skipped to save draw calls.
                        if (alpha <= 0.01f) continue;

                        if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                            // Bitmap height follows the width while keeping the image's aspect
                            // ratio.
                            float bh = noteWidth * bmp.getHeight() / bmp.getWidth();
                            bitmapPaint.setAlpha((int) (alpha * 255));
                            canvas.save();
                            canvas.translate(finalX, finalY);
                            canvas.rotate(rotationAngleDeg);
                            canvas.drawBitmap(bmp, null,
                                    new RectF(-noteWidth / 2f, -bh / 2f, noteWidth / 2f, bh / 2f),
                                    bitmapPaint);
                            canvas.restore();
                        } else {
                            canvas.save();
                            canvas.translate(finalX, finalY);
                            canvas.rotate(rotationAngleDeg);
                            fallbackPaint.setColor(Color.argb((int) (alpha * 255), (tapCol >> 16) & 0xFF, (tapCol >> 8) & 0xFF, tapCol & 0xFF));
                            // Fallback rounded rectangle, 0.62 times as tall as wide, with corners
                            // of 20% of the width.
                            float bh = noteWidth * 0.62f;
                            canvas.drawRoundRect(new RectF(-noteWidth / 2f, -bh / 2f, noteWidth / 2f, bh / 2f),
                                    noteWidth * 0.2f, noteWidth * 0.2f, fallbackPaint);
                            canvas.restore();
                        }
                    }
                }
            }

            // 4. 命中特效
            if (hitList != null) {
                // Example: a 209.7 px note width gives 209.7*1.6, about 335.6 px, at hitFxScale 1.
                final float fxSize = playfieldWidth * 0.1234375f * noteSize * 1.18f * 1.6f * hitFxScale;
                final int hitCount = hitList.size();
                final int totalHitBases = hitFxColumns * hitFxRows;
                // Colour of the filter currently on bitmapPaint, so a filter is built only when
                // the tint changes; -1 means none is cached.
                int lastTintColor = -1;
                for (int i = 0; i < hitCount; i++) {
                    final ChartNoteEntry entry = (ChartNoteEntry) hitList.get(i);
                    // Judgement 3 entries get no effect at all.
                    if (entry.index == 3) continue;
                    final Note note = entry.note;
                    // HOLD 音符类型：按住期间持续特效
                    if (note != null && note.type == 3) {
                        double holdStart = note.sect;
                        double holdEnd = note.holdEndTime;
                        // A missing or non-increasing hold end gives the effect 0.3 s.
                        if (!Double.isFinite(holdEnd) || holdEnd <= holdStart) holdEnd = holdStart + 0.3;
                        // The effect shows while holdStart <= tick <= holdEnd.
                        if (!(tick < holdStart) && !(tick > holdEnd)) {
                            float[] pos = new float[3];
                            // Position at the current tick, so the effect follows a moving line
                            // during the hold.
                            if (computeNotePos(note, tick, pos)) {
                                float px = pos[0];
                                float py = pos[1];
                                float pr = pos[2];
                                float holdSize = playfieldWidth * 0.1234375f * noteSize * 1.18f * 1.3f;
                                // 接近结束时淡出
                                float alpha = 0.85f;
                                double remaining = (holdEnd - tick);
                                // Example: 0.1 s left gives 0.85*0.5 = 0.425.
                                if (remaining < 0.2) alpha = 0.85f * (float) (remaining / 0.2);

                                int tint;
                                // Judgement 1 is green, 2 orange, 0 gold, and any other value
                                // teal.
                                switch (entry.index) {
                                    case 1:
                                        tint = 0xFF7CF2A0;
                                        break;
                                    case 2:
                                        tint = 0xFFFFB15C;
                                        break;
                                    case 0:
                                        tint = 0xFFE8C24A;
                                        break;
                                    default:
                                        tint = 0xFF56D6C9;
                                        break;
                                }
                                if (hitFxTinted) {
                                    PorterDuffColorFilter filter = new PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY);
                                    bitmapPaint.setColorFilter(filter);
                                } else {
                                    if (bitmapPaint.getColorFilter() != null) bitmapPaint.setColorFilter(null);
                                }

                                if (hitFxBitmap != null && hitFxBitmap.getWidth() > 0 && hitFxBitmap.getHeight() > 0) {
                                    // 以 22 帧/秒循环播放特效序列帧
                                    int baseUV = hitFxColumns * hitFxRows;
                                    // Loops the sheet at 22 frames per second from the hold start.
                                    // Example: an 8x8 sheet at 3.5 s gives floor(77) % 64 = 13,
                                    // which is column 5, row 1.
                                    int base = (int) Math.floor((float) ((tick - holdStart) * 22.0)) % baseUV;
                                    // Java's % keeps the sign, so a negative frame is wrapped into
                                    // range.
                                    base = base < 0 ? base + baseUV : base;
                                    int cellW = hitFxBitmap.getWidth() / hitFxColumns;
                                    int cellH = hitFxBitmap.getHeight() / hitFxRows;
                                    int px0 = (base % hitFxColumns) * cellW;
                                    int py0 = (base / hitFxColumns) * cellH;
                                    // A one-pixel inset stops neighbouring cells from bleeding in
                                    // when the bitmap is filtered.
                                    Rect src = new Rect(px0 + 1, py0 + 1, px0 + cellW - 1, py0 + cellH - 1);
                                    RectF dst = new RectF(-holdSize / 2f, -holdSize / 2f, holdSize / 2f, holdSize / 2f);
                                    bitmapPaint.setAlpha((int) (alpha * 255));
                                    canvas.save();
                                    canvas.translate(px, py);
                                    canvas.rotate(pr);
                                    canvas.drawBitmap(hitFxBitmap, src, dst, bitmapPaint);
                                    canvas.restore();
                                } else {
                                    // 无特效位图时画一个同色圆环
                                    float rrad = holdSize * 0.5f;
                                    strokePaint.setStyle(Paint.Style.STROKE);
                                    strokePaint.setStrokeWidth(Math.max(2f, playfieldWidth * 0.012f));
                                    strokePaint.setColor(tint);
                                    strokePaint.setAlpha((int) (alpha * 255));
                                    canvas.drawCircle(px, py, rrad, strokePaint);
                                }
                                // The hold path sets the filter without the cache, so both are
                                // reset here before the next entry.
                                bitmapPaint.setColorFilter(null);
                                lastTintColor = -1;
                            }
                        }
                        continue;
                    }
                    // 普通命中特效：持续时间取皮肤配置，否则按 BPM 计算
                    float bpm = 120f;
                    // Notes missing from the map, or with no BPM recorded, use 120.
                    if (noteBpmMap != null && note != null) bpm = (Float) noteBpmMap.getOrDefault(note, 120f);

                    double fxDuration;
                    if (skinConfig != null && skinConfig.hitFxDuration > 0f) {
                        fxDuration = skinConfig.hitFxDuration;
                    } else {
                        // One beat clamped to [0.15, 0.5] s. Example: 180 BPM gives 0.333 s, 60
                        // BPM gives 0.5 s, 600 BPM gives 0.15 s.
                        fxDuration = Math.max(0.15, Math.min(0.5, 60.0 / bpm));
                    }

                    double elapsed = (tick - entry.ratio);
                    // No effect before the hit time or after the duration ends.
                    if (elapsed < 0.0 || elapsed > fxDuration) continue;

                    float progress = (float) (elapsed / fxDuration);
                    if (progress < 0f) progress = 0f;
                    else if (progress > 1f) progress = 1f;
                    // Maps progress onto the frame grid. Example: 64 frames at progress 0.5 gives
                    // frame 32; progress 1 is clamped to frame 63.
                    int frameIdx = (int) Math.floor(totalHitBases * progress);
                    if (frameIdx < 0) frameIdx = 0;
                    else if (frameIdx >= totalHitBases) frameIdx = totalHitBases - 1;
                    // 最后 18% 淡出
                    float alpha = 1f;
                    // Example: progress 0.91 gives alpha 1 - 0.09/0.18 = 0.5.
                    if (progress > 0.82f) {
                        alpha = 1f - ((progress - 0.82f) / 0.18f);
                    }

                    // 按判定颜色着色（MULTIPLY），颜色不变时复用滤镜
                    if (hitFxTinted) {
                        // noteColor is indexed by i, so this loop needs hitList in the same sorted
                        // order applyTypeface built.
                        if (noteColor[i] != lastTintColor) {
                            PorterDuffColorFilter filter = new PorterDuffColorFilter(noteColor[i], PorterDuff.Mode.MULTIPLY);
                            bitmapPaint.setColorFilter(filter);
                            lastTintColor = noteColor[i];
                        }
                    } else {
                        if (bitmapPaint.getColorFilter() != null) {
                            bitmapPaint.setColorFilter(null);
                            lastTintColor = -1;
                        }
                    }

                    // Anchored where the note was at its hit time, not where the line is now.
                    float ox = noteX[i];
                    float oy = noteY[i];

                    // 可配置额外旋转 90°
                    float rot = noteAngle[i];
                    if (hitFxRotate) rot += 90f;

                    if (hitFxBitmap != null && hitFxBitmap.getWidth() > 0 && hitFxBitmap.getHeight() > 0) {
                        int cellW = hitFxBitmap.getWidth() / hitFxColumns;
                        int cellH = hitFxBitmap.getHeight() / hitFxRows;
                        int px0 = (frameIdx % hitFxColumns) * cellW;
                        int py0 = (frameIdx / hitFxColumns) * cellH;
                        Rect src = new Rect(px0 + 1, py0 + 1, px0 + cellW - 1, py0 + cellH - 1);
                        RectF dst = new RectF(-fxSize / 2f, -fxSize / 2f, fxSize / 2f, fxSize / 2f);
                        bitmapPaint.setAlpha((int) (alpha * 255));
                        canvas.save();
                        canvas.translate(ox, oy);
                        canvas.rotate(rot);
                        canvas.drawBitmap(hitFxBitmap, src, dst, bitmapPaint);
                        canvas.restore();
                    } else {
                        // fallback: 绘制一个短暂的彩色圆环
                        float rrad = fxSize * 0.55f;
                        strokePaint.setStyle(Paint.Style.STROKE);
                        strokePaint.setStrokeWidth(Math.max(2f, playfieldWidth * 0.012f));
                        strokePaint.setColor(noteColor[i]);
                        strokePaint.setAlpha((int) (alpha * 255));
                        canvas.drawCircle(ox, oy, rrad, strokePaint);
                    }
                }
                // 清颜色滤镜
                if (bitmapPaint.getColorFilter() != null) bitmapPaint.setColorFilter(null);
            }
        }
        // HUD
        drawHud(canvas, tick);
    }

    /**
     * 计算某音符在屏幕上的像素位置与旋转角。
     * 基于该音符所属判定线在指定时间 t 的状态。
     *
     * @return 成功返回 {@code true} 并写入 [0]=px, [1]=py, [2]=rotDeg；
     *         音符无所属判定线返回 {@code false}
     */
    public final boolean computeNotePos(final Note note, final double t, final float[] out) {
        // Only the master line's state is used; note scroll distance is not included, so the
        // result is the note's spot on or beside the line.
        final JudgeLine ln = note.master;
        if (ln == null) return false;

        final float flowAspect = playfieldHeight > 1e-6f ? playfieldWidth / playfieldHeight : 16f / 9f;
        // A fresh state leaves the per-frame lineStates untouched, which matters because this is
        // called during drawNote and from applyTypeface.
        final LineState ls = new LineState();
        ln.computeState(ls, t, flowAspect);

        final float angle = ls.angle;
        final float x0 = ls.x * playfieldWidth + offsetX;
        final float y0 = ls.y * playfieldHeight + offsetY;

        final double rad = Math.toRadians(angle);
        final float dx = (float) Math.cos(rad);
        final float dy = (float) Math.sin(rad);

        // Speed here only scales yOffset, the same way drawNote computes offsetDist.
        final float speedVal = (float) ((note.useOfficialSpeed ? 1.0 : note.speed) * speedScale);
        final float offsetDist = note.yOffset * 2f / 900f * speedVal * playfieldHeight * 0.5f;
        final float alongLine = (float) (note.positionX * 0.05625f * playfieldWidth);
        final float normalY = note.isAbove ? -dx : dx;

        // Same normal and along-line offset as drawNote, without perspective or control scaling.
        out[0] = (note.isAbove ? dy : -dy) * offsetDist + (alongLine * dx + x0);
        out[1] = offsetDist * normalY + (alongLine * dy + y0);
        out[2] = angle + (note.isAbove ? 0f : 180f);
        return true;
    }

    /**
     * 绘制 HOLD 位图的一段纵向切片
     *
     * @param v0     切片起点比例 (0..1)
     * @param v1     切片终点比例 (0..1)
     */
    public final void drawNoteSegment(final Canvas canvas, final Bitmap bitmap, final float centerX, final float centerY,
                                      final float width, final float height, final float rot, final float alpha,
                                      final float v0, final float v1) {
        if (alpha <= 0.01f || bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return;
        float bmpH = bitmap.getHeight();
        // Example: a 100 px tall bitmap with v0 0.8 and v1 1 samples rows 80 to 100.
        int top = (int) (v0 * bmpH);
        int bot = (int) (v1 * bmpH);
        // At least one source row is kept, so a tiny slice never becomes an empty rectangle.
        if (bot <= top) bot = top + 1;
        Rect src = new Rect(0, top, bitmap.getWidth(), bot);
        bitmapPaint.setAlpha((int) (alpha * 255));
        canvas.save();
        canvas.translate(centerX, centerY);
        // The bitmap's length runs vertically, so subtracting 90 degrees lines its long axis up
        // with rot.
        canvas.rotate(rot - 90f);
        canvas.drawBitmap(bitmap, src, new RectF(-width / 2f, -height / 2f, width / 2f, height / 2f), bitmapPaint);
        canvas.restore();
    }

    /**
     * Draws score, title, artist, combo and the progress bar inside the playfield, using the
     * arrays applyTypeface built.
     */
    public final void drawHud(final Canvas canvas, final double tick) {
        // 使用 hitTimes 找到当前时间前一个命中
        int prev = -1;
        // Finds the last index whose hit time is at most tick, or -1 before the first hit.
        // Example: times [1.0, 2.0, 3.0] at tick 2.5 give prev 1.
        int lo = 0, hi = hitTimes.length - 1;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final double v = hitTimes[mid];
            if (v <= tick) {
                prev = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }

        int combo = 0;
        // 计算得到的分数：累积权重 * 1e6 / 总数
        int displayed = 0;
        if (prev >= 0) {
            combo = comboAt[prev];
            // Example: 4 notes with a cumulative weight of 2.95 gives 2.95*1000000/4 = 737500,
            // shown as "0737500"; an all-perfect run reaches 1000000.
            if (noteCount > 0) displayed = (int) (scoreAt[prev] * 1_000_000f / noteCount);
        }

        // Top-right score (raw)
        infoPaint.setColor(0xFFFFFFFF);
        infoPaint.setTextAlign(Paint.Align.RIGHT);
        infoPaint.setTextSize(playfieldWidth * 0.045f);
        String scoreStr = String.format(Locale.US, "%07d", displayed);
        canvas.drawText(scoreStr, offsetX + playfieldWidth * 0.96f, offsetY + playfieldHeight * 0.065f, infoPaint);

        // Top-left title (truncate if too long)
        infoPaint.setTextAlign(Paint.Align.LEFT);
        infoPaint.setColor(0xFFDFE5EC);
        infoPaint.setTextSize(playfieldWidth * 0.038f);
        String title = info.title != null ? info.title : "";
        final int MAX_TITLE = 16;
        // A title longer than 16 characters keeps 15 and gets an ellipsis, so at most 16
        // characters are drawn.
        if (title.length() > MAX_TITLE) title = title.substring(0, MAX_TITLE - 1) + "…";
        canvas.drawText(title, offsetX + playfieldWidth * 0.05f, offsetY + playfieldHeight * 0.07f, infoPaint);

        // Top-left artist (smaller, below title)
        infoPaint.setTextSize(playfieldWidth * 0.028f);
        infoPaint.setColor(0xFFAEB6C2);
        String artist = info.artist != null ? info.artist : "";
        final int MAX_ARTIST = 12;
        // Same rule for the artist with a limit of 12.
        if (artist.length() > MAX_ARTIST) artist = artist.substring(0, MAX_ARTIST - 1) + "…";
        canvas.drawText(artist, offsetX + playfieldWidth * 0.05f, offsetY + playfieldHeight * 0.115f, infoPaint);

        // Centered combo (only if >= 2)
        if (combo >= 2) {
            float cx = offsetX + playfieldWidth * 0.5f;
            float cy = offsetY + playfieldHeight * 0.20f;
            comboPaint.setColor(0xFF56D6C9);
            float baseSize = playfieldWidth * 0.07f;
            comboPaint.setTextSize(baseSize);
            String comboStr = String.valueOf(combo);
            float tw = comboPaint.measureText(comboStr);
            float maxW = playfieldWidth * 0.9f;
            // Shrinks the font so the number never exceeds 90% of the playfield width.
            if (tw > maxW) {
                float newSize = baseSize * maxW / tw;
                comboPaint.setTextSize(newSize);
            }
            canvas.drawText(comboStr, cx, cy, comboPaint);
            comboPaint.setColor(0xFFAEB6C2);
            comboPaint.setTextSize(playfieldWidth * 0.026f);
            canvas.drawText("COMBO", cx, cy + playfieldWidth * 0.04f, comboPaint);
        }

        // Bottom progress bar
        float barW = playfieldWidth * 0.6f;
        float barH = playfieldHeight * 0.008f;
        float barX = offsetX + (playfieldWidth / 2f) - (barW / 2f);
        float barY = offsetY + playfieldHeight * 0.95f;
        // background track
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(0x33FFFFFF);
        RectF trackRect = new RectF(barX, barY, barX + barW, barY + barH);
        canvas.drawRoundRect(trackRect, barH / 2f, barH / 2f, strokePaint);
        // progress fill
        double total = Math.max(0.001, chartDuration);
        // Example: tick 30 of a 120 s chart fills 25% of the bar; values before 0 or past the end
        // are clamped.
        float prog = (float) (tick / total);
        if (prog < 0f) prog = 0f;
        if (prog > 1f) prog = 1f;
        strokePaint.setColor(0xFF56D6C9);
        RectF progRect = new RectF(barX, barY, barX + barW * prog, barY + barH);
        canvas.drawRoundRect(progRect, barH / 2f, barH / 2f, strokePaint);
    }

    /**
     * Tries the skin directory first and falls back to the bundled "res/" asset when the file is
     * missing or fails to decode; returns null when both fail.
     */
    public final Bitmap loadBitmap(final Context context, final String name) {
        if (skinPath != null && !skinPath.isEmpty()) {
            File f = new File(skinPath, name);
            if (f.isFile()) {
                Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
                if (b != null) return b;
            }
        }
        try {
            final android.content.res.AssetManager am = context.getAssets();
            final InputStream is = am.open("res/" + name);
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 从 respack JSON 文本中取 `"hitFx": [c, r]` 字段，
     * 否则返回 null。
     */
    public static int[] parseHitFx(final String json) {
        try {
            final JSONObject o = new JSONObject(json);
            if (!o.has("hitFx")) return null;
            final JSONArray a = o.getJSONArray("hitFx");
            // Values are not range-checked here; callers accept the pair only when both are
            // positive. A non-numeric entry throws and yields null.
            if (a.length() >= 2) return new int[]{a.getInt(0), a.getInt(1)};
        } catch (Throwable ignored) { /* fall through */ }
        return null;
    }

}
