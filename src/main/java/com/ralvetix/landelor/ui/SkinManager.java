package com.ralvetix.landelor.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvetix.landelor.game.SkinConfig;
import com.ralvetix.landelor.util.ZipPackUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Note skins: each skin is a folder files/skins/&lt;id&gt; holding respack.json and the note and
 * hit-effect images (click.png, drag.png, flick.png, hold.png, hit_fx.png). The selected skin's id
 * is kept in landelor_prefs under skin_id; none selected means the bundled assets.
 */
public final class SkinManager {
    private static final String PREFS = "landelor_prefs";
    private static final String KEY_SELECTED = "skin_id";

    public static class SkinEntry {
        public String id;
        public String name;
    }

    private SkinManager() {
    }

    public static File getSkinsDir(Context context) {
        return new File(context.getFilesDir(), "skins");
    }

    /** Skins in import order (their ids are import times). */
    public static List<SkinEntry> listSkins(Context context) {
        List<SkinEntry> list = new ArrayList<>();
        File[] dirs = getSkinsDir(context).listFiles(File::isDirectory);
        if (dirs == null) {
            return list;
        }
        java.util.Arrays.sort(dirs);
        for (File dir : dirs) {
            SkinEntry entry = new SkinEntry();
            entry.id = dir.getName();
            entry.name = readName(dir);
            list.add(entry);
        }
        return list;
    }

    /** Unpacks a skin zip into a new skin folder; the zip may hold the files in one top folder. */
    public static SkinEntry importSkin(Context context, File zip) throws IOException {
        String id = "skin_" + System.currentTimeMillis();
        File dir = new File(getSkinsDir(context), id);
        File tmp = new File(getSkinsDir(context), id + ".tmp");
        LocalChartActivity.deleteRecursively(tmp);
        try {
            File root = findSkinRoot(ZipPackUtils.extractAndDetect(zip, tmp).rootDir);
            if (root == null) {
                throw new IOException("no skin files in " + zip.getName());
            }
            if (!root.renameTo(dir)) {
                throw new IOException("cannot create " + dir);
            }
        } finally {
            LocalChartActivity.deleteRecursively(tmp);
        }
        SkinEntry entry = new SkinEntry();
        entry.id = id;
        entry.name = readName(dir);
        return entry;
    }

    public static void setSelectedSkinId(Context context, String id) {
        SharedPreferences.Editor e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (id == null || id.isEmpty()) {
            e.remove(KEY_SELECTED);
        } else {
            e.putString(KEY_SELECTED, id);
        }
        e.apply();
    }

    public static String getSelectedSkinId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SELECTED, "");
    }

    /** The selected skin's folder for PlaySession.skinDir, or null for the bundled assets. */
    public static String getSelectedSkinDir(Context context) {
        String id = getSelectedSkinId(context);
        File dir = new File(getSkinsDir(context), id);
        return !id.isEmpty() && dir.isDirectory() ? dir.getAbsolutePath() : null;
    }

    public static void deleteSkin(Context context, String id) throws IOException {
        File dir = new File(getSkinsDir(context), id);
        if (id.isEmpty() || !dir.isDirectory()) {
            throw new IOException("no skin " + id);
        }
        LocalChartActivity.deleteRecursively(dir);
        if (dir.exists()) {
            throw new IOException("cannot delete " + dir);
        }
        if (id.equals(getSelectedSkinId(context))) {
            setSelectedSkinId(context, null);
        }
    }

    /** The skin's respack.json; a missing or unreadable file leaves the defaults. */
    public static SkinConfig loadSkinConfig(File skinDir) {
        SkinConfig config = new SkinConfig();
        JSONObject json = readRespack(skinDir);
        if (json == null) {
            return config;
        }
        JSONArray fx = json.optJSONArray("hitFx");
        if (fx != null && fx.length() >= 2) {
            config.hitFx = new int[] {fx.optInt(0), fx.optInt(1)};
        }
        config.hitFxScale = (float) json.optDouble("hitFxScale", config.hitFxScale);
        config.hitFxRotate = json.optBoolean("hitFxRotate", config.hitFxRotate);
        config.hitFxTinted = json.optBoolean("hitFxTinted", config.hitFxTinted);
        config.hitFxDuration = (float) json.optDouble("hitFxDuration", config.hitFxDuration);
        return config;
    }

    private static JSONObject readRespack(File skinDir) {
        File f = new File(skinDir, "respack.json");
        try (InputStream in = new FileInputStream(f)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static String readName(File dir) {
        JSONObject json = readRespack(dir);
        String name = json != null ? json.optString("name", "") : "";
        return name.isEmpty() ? dir.getName() : name;
    }

    private static File findSkinRoot(File dir) {
        if (new File(dir, "respack.json").isFile() || new File(dir, "click.png").isFile()) {
            return dir;
        }
        File[] children = dir.listFiles(File::isDirectory);
        return children != null && children.length == 1 ? findSkinRoot(children[0]) : null;
    }
}
