package com.ralvetix.landelor.util;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The info file of a chart pack: "key: value" lines (info.txt, UTF-8, '#' starts a comment)
 * or a JSON object (info.json) with the same keys as Info's fields.
 */
public final class InfoFileUtils {

    public static class Info {
        public String name = "", chart = "", music = "", illustration = "";
        public String composer = "", charter = "", difficulty = "", level = "";
    }

    /** The info in an info.txt or info.json, or null when it can't be read. */
    public static Info readInfoFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            r.mark(1 << 16);
            int c;
            do {
                c = r.read();
            } while (c == 0xFEFF || (c >= 0 && Character.isWhitespace(c)));
            r.reset();
            Info info = new Info();
            if (c == '{') {
                return readJson(new FileInputStream(file), info);
            }
            String line;
            while ((line = r.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                int colon = line.indexOf(':');
                if (line.startsWith("#") || colon <= 0) continue;
                set(info, line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    /** Metadata among the top-level string fields of a chart file, or null when it is no JSON. */
    public static Info readInfoFromChartFile(File chartFile) {
        try {
            return readJson(new FileInputStream(chartFile), new Info());
        } catch (IOException e) {
            return null;
        }
    }

    /** "difficulty Lv.level", either part alone, or "" when the info has neither. */
    public static String buildDifficultyLabel(Info info, File chartFile) {
        if (info == null) return "";
        String d = info.difficulty == null ? "" : info.difficulty.trim();
        String l = info.level == null ? "" : info.level.trim();
        if (!l.isEmpty() && !l.startsWith("Lv")) l = "Lv." + l;
        if (d.isEmpty()) return l;
        return l.isEmpty() ? d : d + " " + l;
    }

    /**
     * Writes info.txt for a pack: the info's fields, the pack's folder name as "path", and the
     * audio and chart lengths in seconds.
     */
    public static void writeInfoTxt(File file, Info info, String name, double audioSec, double chartDur) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write("# chart pack info\n");
            w.write("name: " + info.name + "\n");
            w.write("path: " + name + "\n");
            w.write("chart: " + info.chart + "\n");
            w.write("music: " + info.music + "\n");
            w.write("illustration: " + info.illustration + "\n");
            w.write("composer: " + info.composer + "\n");
            w.write("charter: " + info.charter + "\n");
            w.write("difficulty: " + info.difficulty + "\n");
            w.write("level: " + info.level + "\n");
            w.write(String.format(Locale.US, "audioDuration: %.3f\n", audioSec));
            w.write(String.format(Locale.US, "chartDuration: %.3f\n", chartDur));
        }
    }

    /** Reads the top-level scalar fields of a JSON object, skipping nested ones without loading them. */
    private static Info readJson(InputStream in, Info info) throws IOException {
        try (JsonParser p = new JsonFactory().createParser(in)) {
            if (p.nextToken() != JsonToken.START_OBJECT) throw new IOException("not a JSON object");
            while (p.nextToken() == JsonToken.FIELD_NAME) {
                String key = p.currentName();
                JsonToken v = p.nextToken();
                if (v == JsonToken.START_OBJECT || v == JsonToken.START_ARRAY) {
                    p.skipChildren();
                } else if (v != JsonToken.VALUE_NULL) {
                    set(info, key, p.getText());
                }
            }
        }
        return info;
    }

    private static void set(Info info, String key, String value) {
        switch (key.toLowerCase(Locale.ROOT)) {
            case "name": info.name = value; break;
            case "chart": info.chart = value; break;
            case "music": info.music = value; break;
            case "illustration": info.illustration = value; break;
            case "composer": info.composer = value; break;
            case "charter": info.charter = value; break;
            case "difficulty": info.difficulty = value; break;
            case "level": info.level = value; break;
            default: break;
        }
    }

    private InfoFileUtils() {}
}
