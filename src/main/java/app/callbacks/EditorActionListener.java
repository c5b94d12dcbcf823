/*
 * Turns clicks on the chart editor's buttons into editor actions, with the actionId fixed at
 * construction choosing one branch of onClick. Every branch reads and changes state kept on the
 * ChartEditorActivity and its EditorView, such as selections, playback fields, undo and redo
 * stacks, panel mode and the chart's judge lines. The delete-selected and duplicate branches call
 * snapshotChart before changing any event list. Export and game launch run on new threads. Preview
 * playback is advanced by a runnable posted to a main-looper Handler.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.impl.c_2;

import com.ralvetix.landelor.game.Chart;
import com.ralvetix.landelor.game.ChartParams;
import com.ralvetix.landelor.game.ColorEvent;
import com.ralvetix.landelor.game.EditorConstants;
import com.ralvetix.landelor.game.EventUtils;
import com.ralvetix.landelor.game.JudgeLine;
import com.ralvetix.landelor.game.LineEvent;
import com.ralvetix.landelor.game.MoveEvent;
import com.ralvetix.landelor.game.SpeedEvent;
import com.ralvetix.landelor.game.TriggerEvent;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.ChartHomeFragment;
import com.ralvetix.landelor.ui.EditorView;
import com.ralvetix.landelor.util.ChartSaver;

import bridge.ActivityRef;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class EditorActionListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick: values 0 to 28 have their own cases, and any other value
     * opens the keep-only-this-event dialog.
     */
    public final int actionId;
    public final ChartEditorActivity activity;

    public EditorActionListener(ChartEditorActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ChartEditorActivity a = activity;
        switch (actionId) {
            case 0:
                a.editorView.duplicateSelection();
                break;
            case 1: { // 删除选中的事件
                EditorView ev = a.editorView;
                // boxEventSelection and boxEventModes are parallel lists; an event with no
                // matching type entry is looked up in list type 0.
                ArrayList selected = ev.boxEventSelection;
                // With an empty box selection nothing happens at all, so no snapshot is taken and
                // no refresh runs.
                if (!selected.isEmpty()) {
                    // The snapshot is taken before any list changes, so the recorded chart still
                    // holds the events about to be removed.
                    if (ev.listener != null) ((ChartEditorActivity) ev.listener).snapshotChart();
                    ArrayList types = ev.boxEventModes;
                    for (int i = 0; i < selected.size(); i++) {
                        Object sel = selected.get(i);
                        // Each selection is removed from the list for its own type. With types [1]
                        // and two selected events, the first is looked up in type 1 and the second
                        // in type 0.
                        List list = ev.getEventsOfType(i < types.size() ? (Integer) types.get(i) : 0);
                        if (list != null) list.remove(sel);
                    }
                    // Both parallel lists are cleared together and the single selection is reset
                    // to -1, so nothing still points at a removed event.
                    selected.clear();
                    types.clear();
                    ev.selectedObj = null;
                    ev.selectedIndex = -1;
                    if (ev.listener != null) {
                        ((ChartEditorActivity) ev.listener).refreshCopyButton();
                        ((ChartEditorActivity) ev.listener).refreshEventEditor();
                    }
                    ev.invalidate();
                }
                break;
            }
            case 2:
                // Cases 21 and 27 run the same call.
                a.editorView.deleteSelection();
                break;
            case 3: // 播放/暂停编辑器预览
                // Without an existing audio file, the play button opens a document picker for
                // audio instead; the result returns under request code 1001.
                if (a.musicPath == null || !new File(a.musicPath).exists()) {
                    Intent audioIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    audioIntent.setType("audio/*");
                    audioIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    a.startActivityForResult(audioIntent, 1001);
                } else if (a.audioPlaying) {
                    a.pausePlayback();
                } else if (a.chart != null) {
                    // Speed events are ensured on every non-null line before any timing is worked
                    // out.
                    for (JudgeLine jl : a.chart.judgeLineList) {
                        if (jl != null) ChartEditorActivity.ensureSpeedEvents(jl);
                    }

                    // The tempo is the current line's bpm if it is positive, otherwise the
                    // activity's bpm, and 120 if that is not positive either.
                    double bpm = (a.currentLine() != null && a.currentLine().bpm > 0)
                            ? a.currentLine().bpm : a.bpm;
                    if (bpm <= 0) bpm = 120;
                    // Converts audio length to beats. For example, 120 s of audio at bpm 120 gives
                    // 120 * 120 / 1.875 = 7680. With no known duration the value is 1e9, so the
                    // end lies far away.
                    double cd = a.audioDuration > 0 ? a.audioDuration * bpm / 1.875 : 1_000_000_000.0;
                    double od = 0;
                    if (a.chart != null && a.chart.judgeLineList != null) {
                        for (JudgeLine jl : a.chart.judgeLineList) {
                            if (jl == null) continue;
                            // od is the largest note duration on either side of any line.
                            od = Math.max(od, Math.max(
                                    ChartEditorActivity.notesDuration(jl.notesAbove),
                                    ChartEditorActivity.notesDuration(jl.notesBelow)));
                        }
                    }
                    // Playback ends at whichever is later: four beats past the last note or the
                    // audio length. For example, od 100 and cd 7680 give 7680.
                    a.playbackEndBeat = Math.max(od + 4, cd);

                    // The playhead is synced before it is read, so the start beat matches what the
                    // view shows.
                    a.editorView.syncPlayhead();
                    double currentBeat = a.editorView.getPlayheadBeat();
                    if (currentBeat < 0) currentBeat = 0;
                    // Beat to seconds: beat 64 at bpm 120 gives 64 * 1.875 / 120 = 1.0 s. A
                    // negative playhead is clamped to 0 s.
                    double startSec = currentBeat * 1.875 / bpm;

                    // Box selection and the passed note and hold sets are cleared, so the preview
                    // tracks notes again from the start beat.
                    a.editorView.boxSelection.clear();
                    a.editorView.passedNotes.clear();
                    a.editorView.passedHolds.clear();
                    a.editorView.setPlayheadBeat(currentBeat);
                    a.editorView.setPreviewTimeSec(startSec);
                    a.editorView.setEditPlaying(true);
                    // 点击播放时重置跟随状态
                    a.editorView.setAutoFollow(true);
                    a.audioPlaying = true;
                    // Audio is seeked and started only if the player exists and the file is still
                    // there. Exceptions are swallowed, so the visual preview still runs without
                    // sound.
                    if (a.musicPlayer != null && a.musicPath != null && new File(a.musicPath).exists()) {
                        try {
                            a.musicPlayer.seekTo((int) (startSec * 1000));
                            a.musicPlayer.start();
                        } catch (Exception ignored) {}
                    }
                    // The start time is backdated by startSec, so elapsed wall time equals the
                    // song position. For startSec 1.0 it becomes now - 1000 ms.
                    a.playStartMillis = System.currentTimeMillis() - (long)(startSec * 1000);

                    // The handler and the progress runnable are created once and then reused. The
                    // first tick comes 30 ms after the click.
                    if (a.handler == null) a.handler = new Handler(Looper.getMainLooper());
                    if (a.progressRunnable == null) {
                        a.progressRunnable = new ChartEditorTask(a, 5);
                    }
                    a.handler.postDelayed(a.progressRunnable, 30);
                    a.updateAudioButton();
                }
                break;
            case 4: { // 保存谱面
                // Opens a save dialog prefilled with the chart name. DialogClickListener mode 0
                // gets the EditText so it can read the name entered.
                AlertDialog.Builder sb = new AlertDialog.Builder(a);
                sb.setTitle("保存谱面");
                final EditText saveInput = new EditText(a);
                saveInput.setHint("谱面名称");
                saveInput.setText(a.chartName);
                saveInput.setInputType(InputType.TYPE_CLASS_TEXT);
                sb.setView(saveInput);
                sb.setPositiveButton("保存", new DialogClickListener(0, a, saveInput));
                sb.setNegativeButton("取消", null);
                sb.show();
                break;
            }
            case 5: // 打包导出谱面
                // Export needs a chart. Speed events are ensured and the activity offset is copied
                // into the chart before the progress message is shown and the "chart-export"
                // thread starts.
                if (a.chart != null) {
                    for (JudgeLine jl : a.chart.judgeLineList) {
                        if (jl != null) ChartEditorActivity.ensureSpeedEvents(jl);
                    }
                    a.chart.offset = a.offset;
                    a.runOnUiThread(new ChartLoadTask(a, "正在打包谱面...", 1));
                    new Thread(new ChartEditorTask(a, 15), "chart-export").start();
                }
                break;
            case 6: // 从游标位置启动试玩
                if (a.chart == null) break;
                for (JudgeLine jl : a.chart.judgeLineList) {
                    if (jl != null) ChartEditorActivity.ensureSpeedEvents(jl);
                }
                // The same tempo rule as preview playback.
                double bpmP = (a.currentLine() != null && a.currentLine().bpm > 0)
                        ? a.currentLine().bpm : a.bpm;
                if (bpmP <= 0) bpmP = 120;
                double playBeat = a.editorView.getPlayheadBeat();
                if (playBeat < 0) playBeat = 0;
                double playSec = playBeat * 1.875 / bpmP;
                // 记住起跳点
                a.audioSkip = playSec;
                a.chart.offset = a.offset - playSec;
                // If a game is already running, this click exits it instead of launching another.
                if (a.gameRunning) {
                    a.exitGame();
                } else {
                    try {
                        // The preview folder is deleted and recreated on every launch, so files
                        // from an earlier run don't remain.
                        File previewDir = new File(a.getCacheDir(), "preview_chart");
                        ChartHomeFragment.deleteRecursively(previewDir);
                        previewDir.mkdirs();
                        File previewChartFile = new File(previewDir, "chart.json");
                        ChartSaver.save(previewChartFile, a.chart);
                        String previewMusicPath = a.copyMusicInto(previewDir);
                        // An empty path from copyMusicInto means no audio; the launch is abandoned
                        // with a toast.
                        if (previewMusicPath.isEmpty()) {
                            Toast.makeText(a, "未选择音频，无法游玩", Toast.LENGTH_SHORT).show();
                        } else {
                            String previewCoverPath = "";
                            // The cover is copied only when its path is non-empty and the file
                            // exists. Otherwise an empty cover path is passed.
                            if (a.coverPath != null && !a.coverPath.isEmpty()
                                    && new File(a.coverPath).exists()) {
                                File previewCover = new File(previewDir, "illustration.png");
                                ChartEditorActivity.copyFile(new File(a.coverPath), previewCover);
                                previewCoverPath = previewCover.getAbsolutePath();
                            }
                            String previewChartPath = previewChartFile.getAbsolutePath();
                            // gameLaunching is set before the thread starts, so repeated clicks
                            // while one launch is pending start no second launch.
                            if (!a.gameRunning && !a.gameLaunching) {
                                a.gameLaunching = true;
                                new Thread(new c_2(a, previewChartPath, previewMusicPath, previewCoverPath, 3)).start();
                            }
                        }
                    } catch (Exception ex) {
                        // Failures while saving or copying preview files show their message in a
                        // toast.
                        Toast.makeText(a, "启动游玩失败：" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 7: // 退出试玩回到编辑器
                if (a.gameRunning) {
                    a.exitGame();
                }
                break;
            case 8:
                // Passes 1.3 times the current zoom; case 9 divides by the same factor.
                a.editorView.setZoom(a.editorView.getZoom() * 1.3);
                break;
            case 9:
                a.editorView.setZoom(a.editorView.getZoom() / 1.3);
                break;
            case 10: { // 撤销
                // Undo does nothing while a snapshot is being restored, when the stack is empty,
                // or when there is no chart.
                if (a.restoringSnapshot) break;
                if (a.undoStack.isEmpty() || a.chart == null) break;
                // If serializing fails, an empty string is still pushed, so the two stacks keep
                // their push and pop counts in step.
                String json = "";
                try {
                    json = ChartSaver.toJson(a.chart);
                } catch (Exception ignored) {}
                // The current chart goes onto redo before the undo entry is popped and loaded, so
                // redo can return to it.
                a.redoStack.push(json);
                a.loadChartFromJson(a.undoStack.pop());
                break;
            }
            case 11: { // 重做：撤销的反操作恢复谱面
                if (a.restoringSnapshot) break;
                if (a.redoStack.isEmpty() || a.chart == null) break;
                String json = "";
                try {
                    json = ChartSaver.toJson(a.chart);
                } catch (Exception ignored) {}
                // This mirrors undo: the current chart goes onto undo before the redo entry is
                // loaded.
                a.undoStack.push(json);
                a.loadChartFromJson(a.redoStack.pop());
                break;
            }
            case 12: // 切换事件层
                // Case 26 does the same.
                a.setEventLayerMode(!a.editorView.eventLayerVisible);
                break;
            case 13: { // 复制选中事件（时间+1，沿用所有参数）到同一列表，原事件保留
                EditorView ev = a.editorView;
                JudgeLine cl = ev.getCurrentLine();
                if (cl != null && ev.selectedIndex >= 0) {
                    // The selection is taken from the current list by index. eventMode is saved
                    // here and written back with the copy's new index.
                    Object selected = ev.getEventAt(ev.selectedIndex);
                    int eType = ev.eventMode;
                    Object dup = null;
                    if (selected instanceof SpeedEvent) {
                        SpeedEvent e = (SpeedEvent) selected, n = new SpeedEvent();
                        // Every copy is shifted one unit later at both ends; an event from 4 to 8
                        // becomes 5 to 9.
                        n.startTime = e.startTime + 1; n.endTime = e.endTime + 1;
                        n.value = e.value; n.endValue = e.endValue; n.easingType = e.easingType;
                        n.easingLeft = e.easingLeft; n.easingRight = e.easingRight;
                        n.bezier = e.bezier; n.bezierPoints = e.bezierPoints; n.loop = e.loop; n.loopLength = e.loopLength;
                        dup = n;
                    } else if (selected instanceof MoveEvent) {
                        MoveEvent e = (MoveEvent) selected, n = new MoveEvent();
                        n.startTime = e.startTime + 1; n.endTime = e.endTime + 1;
                        n.start = e.start; n.end = e.end; n.start2 = e.start2; n.end2 = e.end2;
                        n.easingType = e.easingType; n.easingLeft = e.easingLeft; n.easingRight = e.easingRight;
                        n.bezier = e.bezier; n.bezierPoints = e.bezierPoints; n.loop = e.loop; n.loopLength = e.loopLength;
                        dup = n;
                    } else if (selected instanceof LineEvent) {
                        LineEvent e = (LineEvent) selected, n = new LineEvent();
                        n.startTime = e.startTime + 1; n.endTime = e.endTime + 1;
                        n.start = e.start; n.end = e.end; n.easingType = e.easingType;
                        n.easingLeft = e.easingLeft; n.easingRight = e.easingRight;
                        n.bezier = e.bezier; n.bezierPoints = e.bezierPoints; n.loop = e.loop; n.loopLength = e.loopLength;
                        dup = n;
                    } else if (selected instanceof ColorEvent) {
                        ColorEvent e = (ColorEvent) selected, n = new ColorEvent();
                        n.startTime = e.startTime + 1; n.endTime = e.endTime + 1;
                        n.startR = e.startR; n.startG = e.startG; n.startB = e.startB;
                        n.endR = e.endR; n.endG = e.endG; n.endB = e.endB;
                        n.loop = e.loop; n.loopLength = e.loopLength;
                        dup = n;
                    } else if (selected instanceof ChartParams) {
                        // For this branch the new object is a TriggerEvent, and only time, value
                        // and extra are copied.
                        ChartParams e = (ChartParams) selected, n = new TriggerEvent();
                        n.time = e.time + 1; n.value = e.value; n.extra = e.extra;
                        dup = n;
                    }
                    if (dup != null) {
                        List<Object> targetList = ev.getEventList(cl);
                        if (targetList != null) {
                            // 写入操作前快照，撤销一步回到复制前
                            if (ev.listener != null) ((ChartEditorActivity) ev.listener).snapshotChart();
                            // The copy is added, then the list is sorted; indexOf finds where
                            // sorting placed it.
                            targetList.add(dup);
                            ev.sortEvents(targetList);
                            int newSel = targetList.indexOf(dup);
                            ev.eventMode = eType; ev.selectedIndex = newSel;
                            if (ev.listener != null) {
                                ((ChartEditorActivity) ev.listener).showEventEditor(eType, newSel);
                                ((ChartEditorActivity) ev.listener).refreshCopyButton();
                            }
                            ev.invalidate();
                            // Only a found copy leaves the case here. Every other path falls
                            // through to the toast.
                            if (newSel >= 0) break;
                        }
                    }
                }
                // Reached when there is no line, no selection, an unhandled event type, a null
                // target list, or a copy not found after sorting.
                Toast.makeText(a, "请先选中一个事件", Toast.LENGTH_SHORT).show();
                break;
            }
            case 14: { // 进入自由预览
                EditorView ev = a.editorView;
                // Free preview starts only with the event layer visible and a current line
                // present.
                if (ev.eventLayerVisible && ev.getCurrentLine() != null) {
                    ev.resetState();
                    ev.previewActive = true;
                    ev.mrStage = 1;
                    ev.mrRefLine = null; // 自由预览不引用任何判定线
                    // Pan and rotation offsets start at zero and both fade values at 1, so
                    // confirming without any change writes only a disappear event from 1 to 1.
                    ev.previewRotation = 0; ev.previewPanY = 0; ev.previewPanX = 0;
                    ev.previewFadeStart = 1; ev.previewFadeEnd = 1;
                    ev.createEventType = 2;
                    ev.clearSelection();
                    if (ev.listener != null) {
                        ChartEditorActivity owner = (ChartEditorActivity) ev.listener;
                        // The activity is switched to panel 0 so the panel row matches the
                        // preview.
                        owner.panelMode = 0;
                        owner.updatePanelVisibility();
                    }
                    ev.touchMode = 0; ev.wizardBusy = false;
                    ev.invalidate();
                    // mrWizardListener is cast to ActivityRef, and its activity to
                    // ChartEditorActivity, to update the event layer views for stage 1.
                    if (ev.mrWizardListener != null) ((ChartEditorActivity) ((ActivityRef) ev.mrWizardListener).activity).updateEventLayerViews(1);
                }
                break;
            }
            case 15: { // 二次确认后按所给范围生成事件
                EditorView ev = a.editorView;
                // Events are written only at stage 2. If the preview is active at any other stage,
                // it is left with nothing written.
                if (ev.previewActive && ev.mrStage == 2) {
                    JudgeLine target = ev.getCurrentLine();
                    // Without a current line, the preview is left and nothing is written.
                    if (target == null) { ev.onLeavePreview(); break; }
                    double sb = ev.moveStartTime;
                    double eb = ev.moveEndTime;
                    double dur = eb - sb;
                    double aSb = sb;
                    double aEb = eb;
                    // A range shorter than one grid cell is stretched to one cell. With
                    // subdivision 4, a range from 8 to 8 becomes 8 to 8.25.
                    if (dur < (1.0 / ev.subdivision)) { // 范围不足一格时，延长为一格
                        aEb = aSb + (1.0 / ev.subdivision);
                    }
                    // 单一矩形预览：起点 = 参考线原始位姿，终点 = 原始位姿 + 累计偏移，整段插值为单个平移/旋转/透明度事件
                    double sX = ev.baseX;
                    double sY = ev.baseY;
                    double sR = ev.baseRotation;
                    double eX = ev.baseX + ev.previewPanX;
                    double eY = ev.baseY + ev.previewPanY;
                    double eR = ev.baseRotation + ev.previewRotation;
                    // A move event is written only if either pan exceeds 1e-4, and a rotate event
                    // only if rotation exceeds 1e-3.
                    boolean emitM = (Math.abs(ev.previewPanX) > 1e-4) || (Math.abs(ev.previewPanY) > 1e-4);
                    boolean emitR = Math.abs(ev.previewRotation) > 1e-3;

                    if (emitM) {
                        MoveEvent mv = new MoveEvent();
                        mv.startTime = aSb; mv.endTime = aEb;
                        mv.start = sX; mv.end = eX; mv.start2 = sY; mv.end2 = eY;
                        // Event lists are created when null, so a line without them can still
                        // receive events.
                        if (target.judgeLineMoveEvents == null) target.judgeLineMoveEvents = new ArrayList<>();
                        target.judgeLineMoveEvents.add(mv);
                        // The easing is chosen from previewLineIndex and applied after adding and
                        // before sorting. Move, rotate and disappear events get it; the color
                        // event does not.
                        EditorConstants.applyEasing(ev.previewLineIndex, mv);
                        ev.sortEvents(target.judgeLineMoveEvents);
                    }
                    if (emitR) {
                        LineEvent rv = new LineEvent();
                        rv.startTime = aSb; rv.endTime = aEb;
                        // 目标轨 invert 时存负角
                        rv.start = target.invertRotation ? -sR : sR;
                        rv.end = target.invertRotation ? -eR : eR;
                        if (target.judgeLineRotateEvents == null) target.judgeLineRotateEvents = new ArrayList<>();
                        target.judgeLineRotateEvents.add(rv);
                        EditorConstants.applyEasing(ev.previewLineIndex, rv);
                        ev.sortEvents(target.judgeLineRotateEvents);
                    }
                    // A disappear event is always written, from previewFadeStart to
                    // previewFadeEnd.
                    LineEvent dv = new LineEvent();
                    dv.startTime = aSb; dv.endTime = aEb; dv.start = ev.previewFadeStart; dv.end = ev.previewFadeEnd;
                    if (target.judgeLineDisappearEvents == null) target.judgeLineDisappearEvents = new ArrayList<>();
                    target.judgeLineDisappearEvents.add(dv);
                    EditorConstants.applyEasing(ev.previewLineIndex, dv);
                    ev.sortEvents(target.judgeLineDisappearEvents);
                    // A previewColor of -1 means no color change, so no color event is written.
                    if (ev.previewColor != -1) {
                        ColorEvent cv = new ColorEvent();
                        cv.startTime = aSb; cv.endTime = aEb;
                        // 起色 = 该拍处当前生效的线色；无色事件则取白色
                        float[] bc = (target.judgeLineColorEvents != null && !target.judgeLineColorEvents.isEmpty()) ? EventUtils.getColorVal(aSb, target.judgeLineColorEvents) : null;
                        if (bc != null) { cv.startR = bc[0]; cv.startG = bc[1]; cv.startB = bc[2]; }
                        else { cv.startR = 1f; cv.startG = 1f; cv.startB = 1f; }
                        int col = ev.previewColor;
                        // previewColor holds packed 0xRRGGBB: 0xFF8000 gives 1.0, 128/255 ≈
                        // 0.502 and 0.
                        cv.endR = ((col >> 16) & 0xFF) / 255f; cv.endG = ((col >> 8) & 0xFF) / 255f; cv.endB = (col & 0xFF) / 255f;
                        if (target.judgeLineColorEvents == null) target.judgeLineColorEvents = new ArrayList<>();
                        target.judgeLineColorEvents.add(cv);
                        ev.sortEvents(target.judgeLineColorEvents);
                    }

                    // After writing, the move reference event is removed and the stage reset to 0,
                    // which ends the preview.
                    ev.removeMoveRefEvent();
                    ev.previewActive = false;
                    ev.mrStage = 0;
                    if (ev.listener != null) ((ChartEditorActivity) ev.listener).refreshCopyButton();
                    // Tells the event layer views to return to stage 0.
                    if (ev.mrWizardListener != null) ((ChartEditorActivity) ((ActivityRef) ev.mrWizardListener).activity).updateEventLayerViews(0);
                    ev.invalidate();
                } else if (ev.previewActive) {
                    // 第一步时退出：不写入任何事件
                    ev.onLeavePreview();
                }
                break;
            }
            case 16:
                // Leaves the preview without writing any events.
                a.editorView.onLeavePreview();
                break;
            case 17: // 选择封面图片
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // The picked image returns under request code 1004.
                a.startActivityForResult(intent, 1004);
                break;
            case 18: // 切换事件拖拽移动模式
                // Flips move mode, then refreshes the select-all chip to match.
                a.editorView.setEventMoveMode(!a.editorView.eventMoveMode);
                a.updateSelectAllChip();
                break;
            case 19:
                a.showTab(0);
                break;
            case 20:
                a.showTab(2);
                break;
            case 21:
                a.editorView.deleteSelection();
                break;
            case 22: { // 切换放置 上方/下方音符
                EditorView ev = a.editorView;
                boolean above = !ev.editingAbove;
                ev.setEditingAbove(above);
                ((TextView) v).setText(above ? "上方音符" : "下方音符");
                break;
            }
            case 23: // 新增判定线
                // The new line is appended and selected by its last index. With 3 lines, it
                // becomes index 3.
                JudgeLine newLine = a.createDefaultLine();
                a.chart.judgeLineList.add(newLine);
                a.selectedLine = a.chart.judgeLineList.size() - 1;
                a.editorView.setCurrentLine(a.selectedLine);
                a.rebuildLineList();
                a.showPlaceHint();
                break;
            case 24: // 在面板 0 与 1 之间切换
                // Panel 1 toggles back to 0; any other panel, including 2 or 3, switches to 1.
                a.panelMode = (a.panelMode != 1) ? 1 : 0;
                a.updatePanelVisibility();
                break;
            case 25: // 切到第 0 页，并在面板 0 与 2 之间切换
                a.showTab(0);
                // The tab is switched to 0 before panel 2 is toggled.
                a.panelMode = (a.panelMode == 2) ? 0 : 2;
                a.updatePanelVisibility();
                break;
            case 26: // 切换事件层
                a.setEventLayerMode(!a.editorView.eventLayerVisible);
                break;
            case 27:
                a.editorView.deleteSelection();
                break;
            case 28: // 在面板 0 与 3 之间切换
                // Panel 3 toggles back to 0; any other panel switches to 3.
                a.panelMode = (a.panelMode != 3) ? 3 : 0;
                a.updatePanelVisibility();
                break;
            default:
                // 打开「只保留此事件」确认框：删除当前判定线上其他所有事件
                new AlertDialog.Builder(a)
                        .setTitle("只保留此事件")
                        .setMessage("将删除当前判定线上其他所有事件（保留系统默认基础事件），不可撤销之外无法恢复，确定吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DeleteOtherEventsListener(a))
                        .show();
                // Only the positive button runs DeleteOtherEventsListener; cancel just closes the
                // dialog.
                break;
        }
    }
}
