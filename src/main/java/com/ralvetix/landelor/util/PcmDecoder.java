/*
 * Decodes the first track whose MIME type starts with "audio/" by feeding the MediaExtractor's
 * samples into a MediaCodec decoder created for that type. Each output buffer is read as
 * native-order 16-bit samples and scaled to floats in a growing array, which is trimmed to the
 * sample count at the end. The codec and the extractor are released in the finally block, even
 * when decoding throws.
 */
package com.ralvetix.landelor.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Decodes the first audio track of a file to float PCM (interleaved, -1..1) with MediaExtractor
 * and MediaCodec.
 */
public final class PcmDecoder {
    private PcmDecoder() {}

    /**
     * Throws IOException when the file has no audio track. The result holds samples of all
     * channels together, and neither the channel count nor the sample rate is returned.
     */
    public static float[] decodeFileToFloatPcm(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) throw new IOException("no audio track: " + path);
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            // Starts at 65536 floats and doubles when full: the 65537th sample grows it to 131072.
            float[] out = new float[1 << 16];
            int count = 0;
            boolean inputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                if (!inputDone) {
                    // The timeout is in microseconds, so 10 ms. When no input buffer is free the
                    // loop still drains output, which lets the codec free input buffers.
                    int in = codec.dequeueInputBuffer(10000L);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        if (size < 0) {
                            // An empty buffer with the end-of-stream flag tells the codec no input
                            // follows; the flag later comes back on an output buffer and ends the
                            // loop.
                            codec.queueInputBuffer(in, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000L);
                // Negative indices (try again later, format or buffers changed) carry no data.
                if (outIndex < 0) continue;
                ByteBuffer buf = codec.getOutputBuffer(outIndex);
                if (buf != null && info.size > 0) {
                    // Limits the view to the valid bytes so that asShortBuffer covers exactly
                    // info.size / 2 samples.
                    buf.position(info.offset).limit(info.offset + info.size);
                    ShortBuffer samples = buf.order(ByteOrder.nativeOrder()).asShortBuffer();
                    while (samples.hasRemaining()) {
                        if (count == out.length) out = java.util.Arrays.copyOf(out, out.length * 2);
                        out[count++] = samples.get() / 32768f;
                    }
                }
                // Every dequeued buffer must be returned, even an empty one, or the codec runs out
                // of output buffers.
                codec.releaseOutputBuffer(outIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
            return java.util.Arrays.copyOf(out, count);
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Throwable ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }
}
