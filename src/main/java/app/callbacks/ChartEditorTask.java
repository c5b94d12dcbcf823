/*
 * Runs one editor step chosen by the integer action code, each acting on the shared state of a
 * ChartEditorActivity. The steps include leaving and entering play mode, advancing the playback
 * progress, reporting load results through toasts and progress-dialog messages, and building an
 * export pack. Export (15) writes files under the cache directory, stores the zip in
 * activity.exportFile, then posts code 17 through runOnUiThread. Code 17 has no case, so it falls
 * to the default branch, which opens the system save dialog for that zip. Playback progress (5)
 * keeps itself running by reposting the activity's progressRunnable every 30 ms until playback
 * stops.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.motion.widget.a_2;

import app.core.ViewIds;

import com.ralvetix.landelor.game.GameGLSurfaceView;
import com.ralvetix.landelor.game.JudgeLine;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.EditorView;
import com.ralvetix.landelor.util.ChartSaver;
import com.ralvetix.landelor.util.InfoFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The action code is fixed at construction, so one instance always runs the same branch. Most
 * branches touch views and therefore belong on the main thread; branch 15 does file I/O and
 * reports its outcome back with runOnUiThread.
 */
public final class ChartEditorTask implements Runnable { public final ChartEditorActivity activity; public final int action; public ChartEditorTask(ChartEditorActivity activity, int action) { this.activity = activity; this.action = action; } @Override public final void run() {
        ChartEditorActivity chartEditorActivity = activity;
        // Used as the extension of the packed music copy when the source music file name has no
        // dot.
        String defaultMusicExtension = ".mp3";
        switch (action) {
            case 0:
                // The GL view is detached from its parent before the reference is dropped. Case 16
                // builds a fresh view only when gameView is null, so clearing it here lets the
                // next play session create a new one.
                if (chartEditorActivity.gameView != null && (chartEditorActivity.gameView.getParent() instanceof ViewGroup)) {
                    ((ViewGroup) chartEditorActivity.gameView.getParent()).removeView(chartEditorActivity.gameView);
                }
                chartEditorActivity.gameView = null;
                // The stage collapses only when both hosts exist: weight 0 plus GONE gives its
                // share of the split layout back to its siblings.
                if (!(chartEditorActivity.panelHost == null || chartEditorActivity.gameStageHost == null)) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chartEditorActivity.gameStageHost.getLayoutParams();
                    layoutParams.weight = 0;
                    chartEditorActivity.gameStageHost.setLayoutParams(layoutParams);
                    chartEditorActivity.gameStageHost.setVisibility(View.GONE);
                }

                View exitButton = chartEditorActivity.findViewById(ViewIds.btnExitPlay);
                if (exitButton != null) {
                    exitButton.setVisibility(View.GONE);
                }
                chartEditorActivity.updatePanels(false);
                return;
            case 1:
                // Does nothing without a renderer. The int from beginIntro is handed to
                // ChartEditorTask2 with code 0, which runs on the main looper 1083 ms later.
                if (!(chartEditorActivity.renderer == null)) {
                    int beginIntro = chartEditorActivity.renderer.beginIntro();
                    new Handler(Looper.getMainLooper()).postDelayed(new ChartEditorTask2(chartEditorActivity, beginIntro, 0), 1083L);

                    return;
                }
                return;
            case 2:
                // Codes 2 and 4 and the default branch all start with notifyReady. Here it is
                // followed by a toast saying the audio could not be read.
                chartEditorActivity.notifyReady();

                Toast.makeText(chartEditorActivity, "音频读取失败", Toast.LENGTH_SHORT).show();
                return;
            case 3:
                // The message is changed only when a dialog exists and is showing; either way the
                // step goes on to prepareMusic and updateAudioButton. Code 11 runs this exact
                // sequence.
                if (!(chartEditorActivity.progressDialog == null || !chartEditorActivity.progressDialog.isShowing())) {
                    chartEditorActivity.progressDialog.setMessage("正在解码音频波形...");
                }
                chartEditorActivity.prepareMusic();
                chartEditorActivity.updateAudioButton();
                return;
            case 4:
                chartEditorActivity.notifyReady();

                return;
            case 5:
                // Does nothing once audioPlaying is false. That also ends the 30 ms reposting
                // further down, since no new tick is scheduled.
                if (chartEditorActivity.audioPlaying) {
                    double bpm;
                    // A current line with a positive bpm overrides the chart-wide activity.bpm; a
                    // missing line, or a bpm of 0 or less, falls back to activity.bpm.
                    if (chartEditorActivity.currentLine() != null && chartEditorActivity.currentLine().bpm > 0.0d) {
                        bpm = chartEditorActivity.currentLine().bpm;
                    } else {
                        bpm = chartEditorActivity.bpm;
                    }
                    double position;
                    // Without a playing player, position falls back to wall-clock time since
                    // playStartMillis, so silent previews still advance.
                    if (chartEditorActivity.musicPlayer == null || !chartEditorActivity.musicPlayer.isPlaying()) {
                        position = (double) (System.currentTimeMillis() - chartEditorActivity.playStartMillis);
                    } else {
                        position = (double) chartEditorActivity.musicPlayer.getCurrentPosition();
                    }
                    // Milliseconds to seconds; for example 3750 ms becomes 3.75.
                    position /= 1000.0d;
                    // seconds to chart time units of 1.875 / bpm seconds each
                    double beat = (bpm * position) / 1.875d;
                    // Example: at 120 bpm and 3.75 s, beat = 120 * 3.75 / 1.875 = 240. If
                    // playbackEndBeat is 240 or lower, playback pauses here and no further tick is
                    // posted.
                    if (beat >= chartEditorActivity.playbackEndBeat) {
                        chartEditorActivity.pausePlayback();
                        return;
                    } else if (!(chartEditorActivity.musicPlayer == null || !chartEditorActivity.musicPlayer.isPlaying() || chartEditorActivity.musicPlayer.getDuration() <= 0 || position < ((double) chartEditorActivity.musicPlayer.getDuration()) / 1000.0d - 0.06)) {
                        chartEditorActivity.pausePlayback();
                        return;
                    } else {
                        // The old playhead is read before it is overwritten, so the previous and
                        // the new beat bound the window passed to processHits.
                        double playheadBeat = chartEditorActivity.editorView.getPlayheadBeat();
                        chartEditorActivity.editorView.setPlayheadBeat(beat);
                        chartEditorActivity.editorView.setPreviewTimeSec(position);
                        EditorView editorView = chartEditorActivity.editorView;
                        // Hits are processed only in edit-playing mode with a loaded chart that
                        // has a line list, and only when the beat moved forward. A backward jump
                        // or an unchanged beat fires nothing.
                        if (editorView.editPlaying && editorView.chart != null && editorView.chart.judgeLineList != null && !(beat <= playheadBeat)) {
                            // One timestamp is shared by every line, and by both its note lists,
                            // within this tick.
                            long currentTimeMillis = System.currentTimeMillis();
                            for (JudgeLine judgeLine : editorView.chart.judgeLineList) {
                                if (judgeLine != null) {
                                    editorView.processHits(judgeLine.notesAbove, playheadBeat, beat, currentTimeMillis);
                                    editorView.processHits(judgeLine.notesBelow, playheadBeat, beat, currentTimeMillis);
                                }
                            }
                        }
                        // The next tick goes only through the activity's handler. With a null
                        // handler the updates stop after this frame.
                        Handler handler = chartEditorActivity.handler;
                        if (handler != null) {
                            handler.postDelayed(chartEditorActivity.progressRunnable, 30);
                        }
                        return;
                    }
                }
                return;
            case 6:
                // Codes 6 and 7 both drop the waveform data and clear the preview while keeping
                // the current bpm. Code 7 also shows a toast saying the audio could not be parsed.
                chartEditorActivity.waveData = null;
                chartEditorActivity.editorView.setPreviewData(null, 0.0d, chartEditorActivity.bpm);
                return;
            case 7:
                chartEditorActivity.waveData = null;
                chartEditorActivity.editorView.setPreviewData(null, 0.0d, chartEditorActivity.bpm);
                Toast.makeText(chartEditorActivity, "音频解析失败", Toast.LENGTH_SHORT).show();
                return;
            case 8:
                // Codes 8, 10 and 13 only show long toasts: the pack has no chart file, the chart
                // could not be parsed, and import failed with a request to choose a .zip pack.
                Toast.makeText(chartEditorActivity, "谱面包缺少谱面文件", Toast.LENGTH_LONG).show();
                return;
            case 9:
                if (!(chartEditorActivity.progressDialog == null || !chartEditorActivity.progressDialog.isShowing())) {
                    chartEditorActivity.progressDialog.setMessage("正在解析谱面...");
                }
                return;
            case 10:
                Toast.makeText(chartEditorActivity, "谱面解析失败", Toast.LENGTH_LONG).show();
                return;
            case 11:
                if (!(chartEditorActivity.progressDialog == null || !chartEditorActivity.progressDialog.isShowing())) {
                    chartEditorActivity.progressDialog.setMessage("正在解码音频波形...");
                }
                chartEditorActivity.prepareMusic();
                chartEditorActivity.updateAudioButton();
                return;
            case 12:
                // Unlike codes 6 and 7, this also resets audioDuration to 0 before clearing the
                // preview, then reports that the chart was imported without music.
                chartEditorActivity.waveData = null;
                chartEditorActivity.audioDuration = 0.0d;
                chartEditorActivity.editorView.setPreviewData(null, 0.0d, chartEditorActivity.bpm);
                Toast.makeText(chartEditorActivity, "已导入谱面（无音乐）", Toast.LENGTH_SHORT).show();
                return;
            case 13:
                Toast.makeText(chartEditorActivity, "导入失败，请选择谱面包(.zip)", Toast.LENGTH_LONG).show();
                return;
            case 14:
                try {
                    // Any exception thrown while checking or dismissing the dialog is swallowed,
                    // so this step never throws.
                    if (!(chartEditorActivity.progressDialog == null || !chartEditorActivity.progressDialog.isShowing())) {
                        chartEditorActivity.progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                return;
            case 15:
                try {
                    // Each export gets its own folder under the cache directory, named with the
                    // current milliseconds, so earlier exports stay in place.
                    File exportDir = new File(chartEditorActivity.getCacheDir(), "chart_export_" + System.currentTimeMillis());
                    // An existing folder is reused. If mkdirs also fails, control reaches the
                    // "mkdir failed" exception and takes the error path at the bottom.
                    if (exportDir.exists() || exportDir.mkdirs()) {
                        File chartFile = new File(exportDir, "chart.json");
                        ChartSaver.save(chartFile, chartEditorActivity.chart);
                        // The chart's stored folder is only a fallback source for music, cover and
                        // old metadata. It is set to null when it does not exist, which turns off
                        // every fallback below.
                        File chartDir = chartEditorActivity.chartDirFor(chartEditorActivity.chartName);
                        if (!chartDir.exists()) {
                            chartDir = null;
                        }
                        // Files collected here become the zip entries; chart.json is always the
                        // first.
                        ArrayList<File> packFiles = new ArrayList<>();
                        packFiles.add(chartFile);
                        String music;
                        File musicFile;
                        // An existing musicPath wins. Otherwise the music is looked up in the
                        // chart folder. With neither, musicFile stays null and the pack carries no
                        // music.
                        if (chartEditorActivity.musicPath == null || !new File(chartEditorActivity.musicPath).exists()) {
                            musicFile = null;
                            if (chartDir != null) {
                                music = ChartEditorActivity.findMusicFile(chartDir);
                                if (music != null) {
                                    File sourceMusic = new File(music);
                                    // "song.ogg" gives ".ogg" and becomes "music.ogg".
                                    // A name without a dot gets ".mp3".
                                    int dotIndex = sourceMusic.getName().lastIndexOf('.');
                                    if (dotIndex >= 0) {
                                        music = sourceMusic.getName().substring(dotIndex);
                                    } else {
                                        music = defaultMusicExtension;
                                    }
                                    File packedMusic = new File(exportDir, "music" + music);
                                    ChartEditorActivity.copyFile(sourceMusic, packedMusic);
                                    musicFile = packedMusic;
                                }
                            }
                        } else {
                            // The copy is renamed to music plus the source extension; for example
                            // track.wav becomes music.wav.
                            String musicName = new File(chartEditorActivity.musicPath).getName();
                            int dotIndex = musicName.lastIndexOf('.');
                            if (dotIndex >= 0) {
                                music = musicName.substring(dotIndex);
                            } else {
                                music = defaultMusicExtension;
                            }
                            File packedMusic = new File(exportDir, "music" + music);
                            ChartEditorActivity.copyFile(new File(chartEditorActivity.musicPath), packedMusic);
                            musicFile = packedMusic;
                        }
                        if (!(musicFile == null || !musicFile.exists())) {
                            packFiles.add(musicFile);
                        }
                        // Null activity fields become empty strings, so the isEmpty checks in the
                        // merge below never see null.
                        InfoFileUtils.Info info = new InfoFileUtils.Info();
                        String value;
                        if (chartEditorActivity.chartName != null) {
                            value = chartEditorActivity.chartName;
                        } else {
                            value = "";
                        }
                        info.name = value;
                        info.chart = "chart.json";
                        // info.music names the packed copy, not the source file, and is empty when
                        // no music was packed.
                        if (musicFile != null) {
                            music = musicFile.getName();
                        } else {
                            music = "";
                        }
                        info.music = music;
                        File packedCover = null;
                        // A non-empty coverPath that exists is always stored as illustration.png.
                        // A cover found in the chart folder keeps its own extension, or .png when
                        // it has none.
                        if (chartEditorActivity.coverPath != null && !chartEditorActivity.coverPath.isEmpty() && new File(chartEditorActivity.coverPath).exists()) {
                            File coverCopy = new File(exportDir, "illustration.png");
                            ChartEditorActivity.copyFile(new File(chartEditorActivity.coverPath), coverCopy);
                            packedCover = coverCopy;
                        } else if (chartDir != null) {
                            File foundCover = ChartEditorActivity.findCoverImage(chartDir);
                            if (foundCover != null) {
                                String coverExtension;
                                String coverName = foundCover.getName();
                                int dotIndex = coverName.lastIndexOf('.');
                                if (dotIndex >= 0) {
                                    coverExtension = foundCover.getName().substring(dotIndex);
                                } else {
                                    coverExtension = ".png";
                                }
                                File coverCopy = new File(exportDir, "illustration" + coverExtension);
                                ChartEditorActivity.copyFile(foundCover, coverCopy);
                                packedCover = coverCopy;
                            }
                        }
                        if (!(packedCover == null || !packedCover.exists())) {
                            packFiles.add(packedCover);
                        }
                        String name;
                        // illustration is filled only when the cover copy really exists on disk.
                        if (packedCover != null && packedCover.exists()) {
                            name = packedCover.getName();
                        } else {
                            name = "";
                        }
                        info.illustration = name;
                        if (chartEditorActivity.composer != null) {
                            value = chartEditorActivity.composer;
                        } else {
                            value = "";
                        }
                        info.composer = value;
                        if (chartEditorActivity.charter != null) {
                            value = chartEditorActivity.charter;
                        } else {
                            value = "";
                        }
                        info.charter = value;
                        if (chartEditorActivity.difficulty != null) {
                            value = chartEditorActivity.difficulty;
                        } else {
                            value = "";
                        }
                        info.difficulty = value;
                        // Old metadata fills only fields that are still empty, and info.txt is
                        // preferred over info.json. For example, a null composer becomes "" above
                        // and then takes the old file's composer.
                        if (chartDir != null) {
                            File infoFile = new File(chartDir, "info.txt");
                            if (!infoFile.exists()) {
                                infoFile = new File(chartDir, "info.json");

                            }
                            if (infoFile.exists()) {
                                InfoFileUtils.Info oldInfo = InfoFileUtils.readInfoFile(infoFile);
                                if (!(oldInfo == null)) {
                                    if (info.composer.isEmpty()) {
                                        info.composer = oldInfo.composer;
                                    }
                                    if (info.charter.isEmpty()) {
                                        info.charter = oldInfo.charter;
                                    }
                                    if (info.difficulty.isEmpty()) {
                                        info.difficulty = oldInfo.difficulty;
                                    }
                                    if (info.name.isEmpty()) {
                                        info.name = oldInfo.name;
                                    }
                                    // Unlike the other fields, illustration is taken from the old
                                    // file only when the old value is itself non-empty.
                                    if (info.illustration.isEmpty() && !oldInfo.illustration.isEmpty()) {
                                        info.illustration = oldInfo.illustration;
                                    }
                                }
                            }
                        }
                        File infoTxt = new File(exportDir, "info.txt");
                        // The info file also receives the sanitized chart name, the probed
                        // duration of the packed music (a null path when no music was packed) and
                        // the chart's own duration.
                        InfoFileUtils.writeInfoTxt(infoTxt, info, ChartEditorActivity.sanitizeFileName(chartEditorActivity.chartName),
                                ChartEditorActivity.probeAudioDuration(musicFile != null ? musicFile.getAbsolutePath() : null),
                                ChartEditorActivity.chartDuration(chartEditorActivity.chart));
                        packFiles.add(infoTxt);
                        File packZip = new File(exportDir, "pack.zip");
                        // Each collected file that exists is added under its bare name, so the zip
                        // is flat. pack.zip lives in the same folder but is not in the list.
                        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(packZip))) {
                        for (File entryFile : packFiles) {
                            if (entryFile != null && entryFile.exists()) {
                                zipOutputStream.putNextEntry(new ZipEntry(entryFile.getName()));
                                try (InputStream fileInputStream = new FileInputStream(entryFile)) {
                                    // Copied in 8 KB chunks; a read result of 0 or -1 ends the
                                    // entry.
                                    byte[] buffer = new byte[8192];
                                    while (true) {
                                        int read = fileInputStream.read(buffer);
                                        if (read <= 0) {
                                            break;
                                        }
                                        zipOutputStream.write(buffer, 0, read);
                                    }
                                }
                                zipOutputStream.closeEntry();
                            }
                        }
                        zipOutputStream.finish();
                        zipOutputStream.close();
                        }
                        // exportFile is set before code 17 is posted, so the default branch's save
                        // flow runs after the path is stored.
                        chartEditorActivity.exportFile = packZip;
                        chartEditorActivity.runOnUiThread(new ChartEditorTask(chartEditorActivity, 17));
                        return;
                    }
                    throw new Exception("mkdir failed");
                } catch (Exception exception) {
                    // Any failure, including "mkdir failed", goes to the UI thread through a_2
                    // with code 17, the activity and the exception.
                    chartEditorActivity.runOnUiThread(new a_2(17, chartEditorActivity, exception));
                    return;
                }
            case 16:
                // A finishing or destroyed activity calls exitGame instead of entering play mode.
                if (!(chartEditorActivity.isFinishing() || chartEditorActivity.isDestroyed())) {
                    if (!chartEditorActivity.isFinishing() && !chartEditorActivity.isDestroyed()) {
                        // panelHost is looked up again from the split container on each entry.
                        chartEditorActivity.panelHost = (LinearLayout) chartEditorActivity.findViewById(ViewIds.splitContainer);
                        if (!(chartEditorActivity.panelHost == null || chartEditorActivity.gameStageHost == null)) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chartEditorActivity.gameStageHost.getLayoutParams();
                            // Width 0 with weight 1 lets the LinearLayout size the stage by its
                            // weight, the reverse of the collapse in code 0.
                            layoutParams.width = 0;
                            layoutParams.weight = 1.0f;
                            chartEditorActivity.gameStageHost.setLayoutParams(layoutParams);
                            chartEditorActivity.gameStageHost.setVisibility(View.VISIBLE);
                        }
                        View exitPlayButton = chartEditorActivity.findViewById(ViewIds.btnExitPlay);
                        if (exitPlayButton != null) {
                            exitPlayButton.setVisibility(View.VISIBLE);
                        }
                        // A GL view is built only when none exists yet and both the renderer and
                        // gameStage are set, so repeated calls don't stack views.
                        if (!(chartEditorActivity.gameView != null || chartEditorActivity.renderer == null || chartEditorActivity.gameStage == null)) {
                            chartEditorActivity.gameView = new GameGLSurfaceView(chartEditorActivity);
                            // setRenderer comes before setRenderMode and bindToRenderer here, and
                            // the view then draws continuously.
                            chartEditorActivity.gameView.enableUnlimitedFrameRate();
                            chartEditorActivity.gameView.setRenderer(chartEditorActivity.renderer);
                            chartEditorActivity.gameView.setRenderMode(GameGLSurfaceView.RENDERMODE_CONTINUOUSLY);
                            chartEditorActivity.gameView.bindToRenderer(chartEditorActivity.renderer);
                            chartEditorActivity.gameStage.addView(chartEditorActivity.gameView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        }
                        chartEditorActivity.updatePanels(true);
                        return;
                    }
                    return;
                }
                chartEditorActivity.exitGame();
                return;
            default:
                // Reached by code 17 after a successful export and by any other unmatched code. It
                // opens the system create-document picker for a zip named after the sanitized
                // chart name, and the result returns to the activity under request code 1003.
                chartEditorActivity.notifyReady();

                Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("application/zip");
                intent.putExtra("android.intent.extra.TITLE", ChartEditorActivity.sanitizeFileName(chartEditorActivity.chartName) + ".zip");
                chartEditorActivity.startActivityForResult(intent, 1003);
                return;
        }
    }




}
