/*
 * STAND-IN: part of the stand-in game server (stubs/server), not the real server and not part of
 * the app. It makes the small seed media the stand-in serves: solid-colour PNGs, a short tone WAV,
 * a minimal MP4 container and chart-pack zips.
 */
package com.ralvetix.landelor.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class StandInMedia {
    private StandInMedia() {
    }

    /** A w x h PNG filled with one colour (0xRRGGBB). */
    static byte[] png(int rgb, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Half a second of a sine tone, 8 kHz mono 16-bit PCM WAV. */
    static byte[] wav(double hz) {
        int rate = 8000, n = rate / 2;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        return b.array();
    }

    /** An MP4 container (ftyp, moov with a 2 s movie header, mdat of filler bytes). */
    static byte[] mp4(int fill) {
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(2000).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) mvhd.putInt(m);
        mvhd.put(new byte[24]).putInt(2);
        ByteBuffer out = ByteBuffer.allocate(24 + 8 + 108 + 8 + 2048);
        out.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        out.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII)).put(mvhd.array());
        out.putInt(8 + 2048).put("mdat".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < 2048; i++) out.put((byte) (fill + i));
        return out.array();
    }

    /**
     * A flat chart pack: chart.json (one judge line, a few notes), music.wav, illustration.png and
     * info.txt.
     */
    static byte[] chartZip(String name, String composer, String charter, String level, int rgb) {
        StringBuilder notes = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if (i > 0) notes.append(',');
            notes.append("{\"type\":1,\"time\":").append(16 + 16 * i)
                    .append(",\"positionX\":0.0,\"holdTime\":0.0,\"speed\":1.0,\"size\":1.0}");
        }
        String chart = "{\"offset\":0.0,\"judgeLineList\":[{\"bpm\":120.0,\"notesAbove\":[" + notes
                + "],\"notesBelow\":[],\"speedEvents\":[{\"startTime\":0.0,\"endTime\":999999.0,\"value\":1.0}],"
                + "\"judgeLineMoveEvents\":[{\"startTime\":0.0,\"endTime\":999999.0,\"start\":0.5,\"end\":0.5,\"start2\":0.3,\"end2\":0.3}],"
                + "\"judgeLineRotateEvents\":[],\"judgeLineDisappearEvents\":[{\"startTime\":0.0,\"endTime\":999999.0,\"start\":1.0,\"end\":1.0}]}]}";
        String info = "name: " + name + "\ncomposer: " + composer + "\ncharter: " + charter + "\ndifficulty: HD"
                + "\nlevel: " + level + "\nchart: chart.json\nmusic: music.wav\nillustration: illustration.png\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "chart.json", chart.getBytes(StandardCharsets.UTF_8));
            put(zip, "music.wav", wav(440));
            put(zip, "illustration.png", png(rgb, 64, 36));
            put(zip, "info.txt", info.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
