/*
 * Converts Chart objects to and from JSON with one shared Jackson ObjectMapper that uses field
 * access only. Fields of any visibility are read and written directly, getters, setters and
 * creators are ignored, transient fields are dropped, unknown input properties are skipped, and
 * formatVersion is ignored on Chart. save writes toJson output to a file and fromJson parses it
 * back. clone round-trips any object through the same mapper to make a deep copy.
 */
package com.ralvetix.landelor.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvetix.landelor.game.Chart;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public final class ChartSaver {

    /** 混入：忽略 formatVersion 属性。 */
    @JsonIgnoreProperties("formatVersion")
    public interface ChartMixin { }

    /**
     * The mapper is built and configured once, then only used for reads and writes.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            // 字段级可见性
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.NONE)
            // transient 字段对应的属性整体忽略
            .configure(MapperFeature.PROPAGATE_TRANSIENT_MARKER, true)
            // 关键：让未知字段"宽容"，不会抛异常
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            // 混入：只影响 Chart 类本身
            .addMixIn(Chart.class, ChartMixin.class);

    /** 深拷贝：通过 JSON 序列化+反序列化实现。 */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T o) throws Exception {
        if (o == null) return null;
        // The copy is built from o's runtime class, so a subclass stays a subclass. Transient
        // fields, and formatVersion on Chart, come back at their default values.
        return (T) MAPPER.readValue(MAPPER.writeValueAsString(o), o.getClass());
    }

    public static void save(File f, Chart c) throws Exception {
        File p = f.getParentFile();
        // Missing parent directories are created first so the FileWriter can open the file.
        if (p != null && !p.exists()) {
            p.mkdirs();
        }
        // try-with-resources closes the writer even if the write throws.
        try (Writer w = new FileWriter(f)) {
            w.write(toJson(c));
        }
    }

    public static String toJson(Chart c) throws Exception {
        return MAPPER.writeValueAsString(c);
    }

    /** The read side of toJson: a chart from its JSON text (runtime fields left empty). */
    public static Chart fromJson(String json) throws IOException {
        // Keys the mapper does not know, and formatVersion, are skipped, so extra JSON properties
        // do not cause an error.
        return MAPPER.readValue(json, Chart.class);
    }

    private ChartSaver() {}
}
