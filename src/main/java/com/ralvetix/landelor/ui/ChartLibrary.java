/*
 * Stores imported chart lists as JSON in SharedPreferences and hands out the matching files
 * directories, keeping play and make charts apart. Each method that takes a kind selects the play
 * storage for any value other than KIND_MAKE, and the overloads without a kind use play. Every add
 * or remove loads the whole list through loadList, changes it in memory and writes it back through
 * saveList with a synchronous commit. Play access first runs migrateLegacyData, which copies the
 * older unified list into play storage at most once.
 */
package com.ralvetix.landelor.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Persists the list of imported charts in two isolated SharedPreferences,
 * and keeps the chart files in two isolated directories.
 *
 * PLAY  — uses SharedPreferences "chart_library_play" + "charts_play/"
 * MAKE  — uses SharedPreferences "chart_library_make" + "charts_make/"
 *
 * Schema for SharedPreferences:
 *   "chart_list" -> JSON array of ChartEntry objects.
 */
public class ChartLibrary {

    /** Use as the {@code kind} argument with every {@code ChartLibrary} method that accepts one. */
    public static final int KIND_PLAY = 0;
    public static final int KIND_MAKE = 1;

    /**
     * Legacy prefs file, read only by migrateLegacyData.
     */
    private static final String PREFS_NAME = "chart_library";
    private static final String PREFS_PLAY = "chart_library_play";
    private static final String PREFS_MAKE = "chart_library_make";
    private static final String PREF_CHART_LIST = "chart_list";
    private static final String DIR_PLAY   = "charts_play";
    private static final String DIR_MAKE   = "charts_make";
    private static final String DIR_LEGACY = "charts";
    private static final String TAG = "ChartLibrary";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Migration: pick up any data that was saved under the old
     * unified library (SharedPreferences "chart_library" / pref key
     * "chart_list" and directory "charts/") and move it to the Play mode.
     * No-op if the legacy data has already been migrated.
     */
    public static void migrateLegacyData(Context context) {
        try {
            // Migrate file directory
            File legacyDir = new File(context.getFilesDir(), DIR_LEGACY);
            File playDir   = new File(context.getFilesDir(), DIR_PLAY);
            // Renames only while the play directory does not exist yet, so existing play charts
            // are never replaced by legacy ones.
            if (legacyDir.exists() && legacyDir.isDirectory() && !playDir.exists()) {
                legacyDir.renameTo(playDir);
            }

            // Migrate SharedPreferences
            SharedPreferences legacyPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (legacyPrefs.contains(PREF_CHART_LIST)) {
                String legacyJson = legacyPrefs.getString(PREF_CHART_LIST, "[]");
                SharedPreferences playPrefs = context.getSharedPreferences(PREFS_PLAY, Context.MODE_PRIVATE);
                // If both lists exist, the play list wins, because the legacy JSON is copied only
                // into an empty play key.
                if (!playPrefs.contains(PREF_CHART_LIST)) {
                    playPrefs.edit().putString(PREF_CHART_LIST, legacyJson).commit();
                }
                // Remove legacy key regardless
                legacyPrefs.edit().remove(PREF_CHART_LIST).commit();
            }
        } catch (Exception ignored) {
        }
    }

    @Keep
    public static class ChartEntry {
        public String id = "";
        public String name = "";
        public String level = "";
        public String composer = "";
        public String charter = "";
        public String packDir = "";
        public String chartFile = "";
        public String musicFile = "";
        public String illustrationFile = "";
        public long importTime = 0L;
    }

    /**
     * Returns the root directory where imported packs live.
     * PLAY  → filesDir/charts_play/
     * MAKE  → filesDir/charts_make/
     */
    @NonNull
    public static File getChartsRootDir(@NonNull Context context, int kind) {
        File dir;
        if (kind == KIND_MAKE) {
            dir = new File(context.getFilesDir(), DIR_MAKE);
            dir.mkdirs();
        } else {
            dir = new File(context.getFilesDir(), DIR_PLAY);
            migrateLegacyData(context);
            dir.mkdirs();
        }
        return dir;
    }

    @NonNull
    public static List<ChartEntry> loadList(@NonNull Context context, int kind) {
        // Migration runs only for exactly KIND_PLAY, while any other value except KIND_MAKE still
        // reads the play prefs below.
        if (kind == KIND_PLAY) migrateLegacyData(context);
        SharedPreferences prefs = context.getSharedPreferences(
                kind == KIND_MAKE ? PREFS_MAKE : PREFS_PLAY, Context.MODE_PRIVATE);
        // A missing key falls back to an empty JSON array, which gives an empty list.
        String json = prefs.getString(PREF_CHART_LIST, "[]");
        try {
            List<ChartEntry> list = MAPPER.readValue(
                    json,
                    MAPPER.getTypeFactory().constructCollectionType(List.class, ChartEntry.class)
            );
            // The JSON text "null" parses to null, and this line turns it into an empty list.
            return list != null ? list : new ArrayList<>();
        } catch (Exception e) {
            Log.w(TAG, "Failed to load chart list, resetting", e);
            // Unparseable JSON is deleted so the next load starts from an empty list instead of
            // failing again, and the stored entries are lost.
            prefs.edit().remove(PREF_CHART_LIST).commit();
            return new ArrayList<>();
        }
    }

    @NonNull
    public static File getChartsRootDir(@NonNull Context context) {
        return getChartsRootDir(context, KIND_PLAY);
    }

    public static void addEntry(@NonNull Context context, int kind, @NonNull ChartEntry entry) throws Exception {
        List<ChartEntry> list = loadList(context, kind);
        for (int i = 0; i < list.size(); i++) {
            // Entries match by id. The first match is replaced in place and keeps its position;
            // otherwise the entry is appended at the end.
            if (list.get(i).id.equals(entry.id)) {
                list.set(i, entry); // update existing
                saveList(context, kind, list);
                return;
            }
        }
        list.add(entry);
        saveList(context, kind, list);
    }

    public static void removeEntry(@NonNull Context context, int kind, @NonNull String id) {
        List<ChartEntry> list = loadList(context, kind);
        // Drops every entry with this id, and the list is rewritten even when nothing matched.
        list.removeIf(e -> e.id.equals(id));
        try {
            saveList(context, kind, list);
        } catch (Exception e) {
            // Save errors are only logged, so callers of removeEntry never see a failure.
            Log.wtf(TAG, "Failed to save after remove", e);
        }
    }

    public static void removeEntry(@NonNull Context context, @NonNull String id) {
        removeEntry(context, KIND_PLAY, id);
    }

    public static void addEntry(@NonNull Context context, @NonNull ChartEntry entry) throws Exception {
        addEntry(context, KIND_PLAY, entry);
    }

    @NonNull
    public static List<ChartEntry> loadList(@NonNull Context context) {
        return loadList(context, KIND_PLAY);
    }

    @SneakyThrows
    public static void saveList(Context context, int kind, List<ChartEntry> list) {
        String json = MAPPER.writeValueAsString(list);
        boolean success = context.getSharedPreferences(
                kind == KIND_MAKE ? PREFS_MAKE : PREFS_PLAY, Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_CHART_LIST, json)
                .commit();
        // commit returns false when the write did not reach storage, and turning that into an
        // exception lets addEntry report it.
        if (!success) {
            throw new RuntimeException("SharedPreferences commit returned false");
        }
    }

}
