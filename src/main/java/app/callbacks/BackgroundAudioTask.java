/*
 * Loads a file off the UI thread and posts the result back to ChartEditorActivity, choosing the
 * job by taskId. Task 0 decodes the file as an image, blurs it and posts the bitmap. Any other id
 * decodes the first audio track into 1500 peak amplitudes, reports progress as it goes, stores the
 * peaks in activity.waveData and posts them with the track duration. Every result, progress value
 * or error reaches the activity through runOnUiThread, so run() itself can execute on a worker
 * thread.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.util.BlurUtil;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * One instance serves one job; all three fields are fixed at construction and only read in run().
 */
public final class BackgroundAudioTask implements Runnable {
    /**
     * 0 selects the image-blur branch; every other value selects the waveform branch.
     */
    public final int taskId;
    public final ChartEditorActivity activity;
    public final File file;

    public BackgroundAudioTask(ChartEditorActivity activity, File file, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        ChartEditorActivity activity = this.activity;
        File file = this.file;
        switch (taskId) {
            case 0:
                {
                    // Calling getClass() makes a null activity throw NullPointerException before
                    // any work starts.
                    activity.getClass();
                    try {
                        // A file that cannot be decoded yields null, so nothing is posted and the
                        // activity keeps its current image.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null) {
                            Bitmap blurred = BlurUtil.blur(bitmap, 18);
                            activity.runOnUiThread(new androidx.constraintlayout.motion.widget.a_2(16, activity, blurred));
                        }
                    } catch (Throwable ignored) {}
                    return;
                }
            default:
                {
                    activity.getClass();
                    // Decode the first audio track and reduce it to 1500 peak values.
                    MediaExtractor extractor = new MediaExtractor();
                    MediaCodec codec = null;
                    try {
                        // Scans tracks in order and keeps the first whose mime starts with
                        // "audio/", leaving -1 when none matches.
                        extractor.setDataSource(file.getAbsolutePath());
                        int trackIndex = 0;
                        while (true) {
                            if (trackIndex >= extractor.getTrackCount()) {
                                trackIndex = -1;
                                break;
                            }
                            String mime = extractor.getTrackFormat(trackIndex).getString("mime");
                            if (mime != null && mime.startsWith("audio/")) {
                                break;
                            }
                            trackIndex++;
                        }
                        // A file with no audio track releases the extractor and reports through
                        // ChartEditorTask with code 6 instead of throwing.
                        if (trackIndex < 0) {
                            extractor.release();
                            activity.runOnUiThread(new ChartEditorTask(activity, 6));
                            return;
                        }
                        extractor.selectTrack(trackIndex);
                        MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
                        // Missing format keys fall back to 44100 Hz and one channel, which only
                        // affect the bucket size and progress math.
                        int sampleRate = trackFormat.containsKey("sample-rate") ? trackFormat.getInteger("sample-rate") : 44100;
                        int channelCount = trackFormat.containsKey("channel-count") ? trackFormat.getInteger("channel-count") : 1;
                        long durationUs;
                        double duration;
                        // Duration comes from the track's durationUs in seconds, then from
                        // activity.chartDuration, and finally 1.0, so it is always positive;
                        // 90,000,000 µs becomes 90.0 s.
                        if (trackFormat.containsKey("durationUs") && (durationUs = trackFormat.getLong("durationUs")) > 0L) {
                            duration = durationUs / 1E06;
                        } else {
                            duration = 0.0;
                        }
                        if (duration <= 0.0) {
                            duration = activity.chartDuration;
                        }
                        double samplesPerBucket = 1.0;
                        if (duration <= 0.0) {
                            duration = 1.0;
                        }
                        // The decoder is built from the track's own format with no output surface,
                        // so decoded PCM lands in output ByteBuffers.
                        codec = MediaCodec.createDecoderByType(trackFormat.getString("mime"));
                        codec.configure(trackFormat, null, null, 0);
                        codec.start();
                        float[] peaks = new float[1500];
                        // Counts interleaved samples across all channels; 48000 Hz for 60 s in
                        // stereo gives 5,760,000 samples, or 3840 per bucket.
                        long totalSamples = (long) (sampleRate * duration) * channelCount;
                        if (totalSamples > 0L) {
                            samplesPerBucket = (double) totalSamples / 1500;
                        }
                        // Loop flags are ints used as booleans; input stops once the end-of-stream
                        // buffer is queued, and output stops only when the decoder echoes that
                        // flag back, so every decoded sample is counted.
                        int outputDone = 0;
                        int lastProgress = -1;
                        long sampleCount = 0L;
                        int inputDone = 0;
                        float pendingPeak = 0.0F;
                        while (outputDone == 0) {
                            if (inputDone == 0) {
                                // Waits up to 10 ms (10000 µs) for a free input buffer; a negative
                                // index skips feeding this round and the output side is still
                                // polled.
                                int inputIndex = codec.dequeueInputBuffer(10000L);
                                if (inputIndex >= 0) {
                                    int sampleSize = extractor.readSampleData(codec.getInputBuffer(inputIndex), 0);
                                    if (sampleSize < 0) {
                                        // This empty buffer marks the end of input.
                                        codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        inputDone = 1;
                                    } else {
                                        // The extractor's timestamp travels with the data, and
                                        // advance() must follow so the next read gets the next
                                        // sample.
                                        codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                                        extractor.advance();
                                    }
                                }
                            }
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int outputIndex = codec.dequeueOutputBuffer(info, 10000L);
                            if (outputIndex >= 0) {
                                ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);
                                // Restricting position and limit to offset..offset+size keeps
                                // stale bytes from outside this frame out of the peaks.
                                if (outputBuffer != null) {
                                    ((Buffer) outputBuffer).position(info.offset);
                                    ((Buffer) outputBuffer).limit(info.offset + info.size);
                                    while (outputBuffer.remaining() >= 2) {
                                        // Each pair of bytes is read as a signed 16-bit sample;
                                        // -32768 promotes to int before abs, giving exactly 1.0,
                                        // and 16384 gives 0.5.
                                        float amplitude = Math.abs(outputBuffer.getShort()) / 32768.0F;
                                        if (!(amplitude > pendingPeak)) {
                                            amplitude = pendingPeak;
                                        }
                                        sampleCount += 1L;
                                        double position;
                                        // Samples before the first bucket boundary build up in
                                        // pendingPeak and go into the first bucket written. After
                                        // that, each sample lands in bucket (sampleCount - 1) /
                                        // samplesPerBucket; for example, zero-based sample 5292 at
                                        // 2646 per bucket goes to bucket 2. Buckets at 1500 or
                                        // above are dropped.
                                        if (samplesPerBucket > 0.0 && (position = sampleCount) >= samplesPerBucket) {
                                            int bucket = (int) ((position - 1) / samplesPerBucket);
                                            if (bucket >= 0 && bucket < 1500) {
                                                peaks[bucket] = Math.max(peaks[bucket], amplitude);
                                            }
                                            // Progress is sampleCount as a percent of
                                            // totalSamples, e.g. 2,880,000 of 5,760,000 gives 50;
                                            // a UI update is posted only when the percent changes.
                                            int progress = (int) (100L * sampleCount / Math.max(1L, totalSamples));
                                            if (progress != lastProgress) {
                                                activity.runOnUiThread(new ChartEditorTask2(activity, progress, 1));
                                                lastProgress = progress;
                                            }
                                            pendingPeak = 0.0F;
                                        } else {
                                            pendingPeak = amplitude;
                                        }
                                    }
                                }
                                // Every dequeued output buffer goes back to the codec, or it runs
                                // out of buffers and stalls the loop.
                                codec.releaseOutputBuffer(outputIndex, false);
                                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    outputDone = 1;
                                }
                            }
                        }
                        // The codec is stopped before release, and the extractor is released only
                        // after decoding finishes.
                        codec.stop();
                        codec.release();
                        extractor.release();
                        // Silent or unreached buckets get a floor of 0.01, so every one of the
                        // 1500 values is positive.
                        for (int bucket = 0; bucket < 1500; bucket++) {
                            if (peaks[bucket] <= 0.0F) {
                                peaks[bucket] = 0.01F;
                            }
                        }
                        // waveData is set on this worker thread before ChartUpdateTask is posted
                        // with the same array and the resolved duration.
                        activity.waveData = peaks;
                        activity.runOnUiThread(new ChartUpdateTask(activity, peaks, duration));
                        return;
                    } catch (Exception ex) {
                        if (codec != null) {
                            codec.release();
                        }
                        extractor.release();
                        activity.runOnUiThread(new ChartEditorTask(activity, 7));
                    }
                    return;
                }
        }
    }
}
