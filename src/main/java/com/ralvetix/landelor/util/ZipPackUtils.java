package com.ralvetix.landelor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a chart pack zip and finds its chart, music, illustration and info files.
 */
public final class ZipPackUtils {

    public static class DetectedPack {
        public File rootDir, chartFile, musicFile, bgFile, infoFile;
    }

    /**
     * Extracts zip into destRoot/&lt;zip name without .zip&gt; and detects the pack's files: the
     * names info.txt (or info.json) gives first, else chart.json (or another .json), a music*
     * audio file (or any audio file), an illustration* image (or the last image not named
     * music* or line*). Files not found stay null.
     */
    public static DetectedPack extractAndDetect(File zip, File destRoot) throws IOException {
        String base = zip.getName();
        if (base.toLowerCase(Locale.ROOT).endsWith(".zip")) base = base.substring(0, base.length() - 4);
        File root = new File(destRoot, base);
        if (!root.isDirectory() && !root.mkdirs()) throw new IOException("mkdir failed: " + root);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buf = new byte[8192];
            String rootPath = root.getCanonicalPath();
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                File out = new File(root, e.getName());
                String outPath = out.getCanonicalPath();
                if (!outPath.equals(rootPath) && !outPath.startsWith(rootPath + File.separator)) {
                    throw new IOException("Entry outside target dir: " + e.getName());
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
                }
            }
        }

        DetectedPack pack = new DetectedPack();
        pack.rootDir = root;
        List<File> files = new ArrayList<>();
        listFiles(root, files);
        Collections.sort(files);
        pack.infoFile = first(files, "info.txt", null);
        if (pack.infoFile == null) pack.infoFile = first(files, "info.json", null);
        InfoFileUtils.Info info = pack.infoFile != null ? InfoFileUtils.readInfoFile(pack.infoFile) : null;
        File infoDir = pack.infoFile != null ? pack.infoFile.getParentFile() : root;

        pack.chartFile = named(infoDir, info != null ? info.chart : null);
        if (pack.chartFile == null) pack.chartFile = first(files, "chart.json", null);
        if (pack.chartFile == null) {
            for (File f : files) {
                String n = f.getName().toLowerCase(Locale.ROOT);
                if (n.endsWith(".json") && !n.equals("info.json")) {
                    pack.chartFile = f;
                    break;
                }
            }
        }
        pack.musicFile = named(infoDir, info != null ? info.music : null);
        if (pack.musicFile == null) pack.musicFile = first(files, "music", AUDIO);
        if (pack.musicFile == null) pack.musicFile = first(files, "", AUDIO);
        pack.bgFile = named(infoDir, info != null ? info.illustration : null);
        if (pack.bgFile == null) pack.bgFile = first(files, "illustration", IMAGES);
        if (pack.bgFile == null) {
            for (File f : files) {
                String n = f.getName().toLowerCase(Locale.ROOT);
                if (hasExt(n, IMAGES) && !n.startsWith("music") && !n.startsWith("line")) pack.bgFile = f;
            }
        }
        return pack;
    }

    public static final String[] AUDIO = {".mp3", ".ogg", ".wav", ".flac", ".m4a", ".aac"};
    public static final String[] IMAGES = {".png", ".jpg", ".jpeg", ".webp"};

    private static void listFiles(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) listFiles(f, out);
            else out.add(f);
        }
    }

    /** A file named by the info file, relative to its folder, if it exists. */
    private static File named(File dir, String name) {
        if (name == null || name.trim().isEmpty()) return null;
        File f = new File(dir, name.trim());
        return f.isFile() ? f : null;
    }

    /** The first file whose name is exactly name (exts null) or starts with it and has one of exts. */
    private static File first(List<File> files, String name, String[] exts) {
        for (File f : files) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            if (exts == null ? n.equals(name) : n.startsWith(name) && hasExt(n, exts)) return f;
        }
        return null;
    }

    public static boolean hasExt(String name, String[] exts) {
        for (String e : exts) if (name.endsWith(e)) return true;
        return false;
    }

    private ZipPackUtils() {}
}
