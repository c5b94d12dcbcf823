/*
 * Downloads videos into a cache folder named from each URL's hash, measures throughput during the
 * download, and uses that speed to pick a lower-quality stream on slow networks. preloadNeighbors
 * queues tasks for up to 20 videos around the current one onto a single-threaded executor. preload
 * writes to a .tmp file and renames it to .mp4 only when the download finished and is non-empty,
 * so getPlayableUri serves a local file only after that point. trimCache deletes files once their
 * total exceeds 300 MB. speedMbps is shared between threads and written under speedLock.
 */
package app.callbacks;

import android.content.Context;
import android.util.Log;

import app.landelor.support.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class VideoPreloadCache {

    /**
     * 300 * 1024 * 1024 = 314,572,800, which fits in an int before being widened to long.
     */
    private static final long MAX_CACHE_BYTES = 300 * 1024 * 1024; // 300 MB

    /**
     * Set on the first getPreloadDir call and reused afterwards, whatever context later callers
     * pass.
     */
    public static           File             cacheDirectory;
    public static final HashSet<String>      queuedUrls = new HashSet<>();
    /**
     * A single worker thread, so queued tasks run one after another in submission order.
     */
    public static final ExecutorService      executor;
    
    public static final Object               speedLock  = new Object();
    // 0 = no measurement yet
    public static volatile double            speedMbps  = 0.0;

    static {
        executor = Executors.newSingleThreadExecutor(new SerialThreadFactory());
    }

    public static File getPreloadDir(Context context)
    {
        if (cacheDirectory == null)
        {
            cacheDirectory = new File(context.getCacheDir(), "landelor_preload");
            cacheDirectory.mkdirs();
        }
        return cacheDirectory;
    }

    public static void preload(Context context, String videoUrl)
    {
        // The final .mp4 name is computed up front so the finished .tmp file can be renamed onto
        // it.
        File videoFile = getVideoFile(context, videoUrl);

        // Same hash as getVideoFile but with a .tmp suffix, so a partial download never sits under
        // the name getPlayableUri checks.
        File tmpFile = new File(getPreloadDir(context),
                Integer.toHexString(videoUrl.hashCode()) + ".tmp");
        java.net.HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream os = null;
        try
        {
            conn = (java.net.HttpURLConnection) new URL(videoUrl).openConnection();
            // Waits 15 s to connect and 30 s between reads before the call throws and the catch
            // block cleans up.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            is = conn.getInputStream();
            os = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[65536];
            int bytesRead;
            long windowBytes = 0;
            long windowStart = System.nanoTime();

            // read returns -1 at end of stream, which ends the loop.
            while ((bytesRead = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, bytesRead);
                windowBytes += bytesRead;

                long now = System.nanoTime();
                long elapsedOfWindow = now - windowStart;

                // measure throughput over windows of at least 200 ms
                if (elapsedOfWindow >= 200_000_000L) {
                    // For example, 1,000,000 bytes in 0.25 s gives 8,000,000 bits / 0.25 s /
                    // 1,000,000 = 32 Mbps.
                    double seconds = elapsedOfWindow / 1_000_000_000.0;
                    if (seconds > 0) 
                        updateSpeed(windowBytes * 8.0 / seconds / 1_000_000.0);
                    windowBytes = 0;
                    windowStart = now;
                }
            }

            // Reports the last window even when it is shorter than 200 ms, so short downloads
            // still produce a sample.
            if (windowBytes > 0) {
                double seconds = (System.nanoTime() - windowStart) / 1_000_000_000.0;
                if (seconds > 0) updateSpeed(windowBytes * 8.0 / seconds / 1_000_000.0);
            }
            os.close();
            is.close();
            conn.disconnect();

            // An empty download leaves no cache file, so playback falls back to the network URL.
            if (tmpFile.length() > 0)
            {
                // The old file is removed first because the behaviour of File.renameTo when the
                // target exists depends on the platform.
                videoFile.delete();
                if (!tmpFile.renameTo(videoFile)) tmpFile.delete();
            }
            else tmpFile.delete();
        }
        catch (Exception e)
        {
            // Either stream may still be null if the failure came before it was opened.
            AppUtils.closeFinally(os, e);
            AppUtils.closeFinally(is, e);
            if (conn != null) conn.disconnect();
            tmpFile.delete();
            Log.w("VideoPreloadCache", "preload failed " + videoUrl + " : " + e.getMessage());
        }
    }

    /**
     * Synchronized on the class, so two trim calls never delete from the folder at the same time.
     */
    public static synchronized void trimCache(Context context)
    {
        File dir = getPreloadDir(context);
        File[] files = dir.listFiles(new MediaFileFilter(0));
        if (files == null) return;

        long total = 0;
        for (File f : files) total += f.length();
        if (total <= MAX_CACHE_BYTES) return;

        // Files are deleted in the order this sort gives until the total is back under the limit.
        Arrays.sort(files, new androidx.constraintlayout.core.utils.a_2(10));
        for (File f : files)
        {
            // For example, 320 MB in 10 MB files: two deletions bring the total to 300 MB and the
            // loop stops.
            total -= f.length();
            f.delete();
            if (total <= MAX_CACHE_BYTES) break;
        }
    }

    /**
     * The same URL always maps to the same name, for example a hashCode of 255 gives "ff.mp4".
     */
    public static File getVideoFile(Context context, String videoUrl)
    {
        return new File(getPreloadDir(context),
                Integer.toHexString(videoUrl.hashCode()) + ".mp4");
    }

    public static String getPlaybackUrl(Context context, VideoItem item)
    {
        if (item == null) return null;
        // The preference defaults to true, so quality selection applies unless the user turned it
        // off.
        if (context != null && !context.getSharedPreferences("landelor_prefs", Context.MODE_PRIVATE).getBoolean("home_video_compress", true)) 
            return item.url;

        String[] qualities;
        double speed;
        synchronized (speedLock) {
            speed = speedMbps;
        }
        // For example, a speed of 2.0 Mbps tries "480" and then "360"; 0 means no sample yet and
        // starts from "720".
        if (speed <= 0) // no measurement yet
            qualities = new String[]{"720", "480", "360"};
        else if (speed < 1.5) // slow network
            qualities = new String[]{"360"};
        else if (speed < 4.0) // medium network
            qualities = new String[]{"480", "360"};
        else // fast network
            qualities = new String[]{"720", "480", "360"};
        // The first quality with a non-empty URL wins; with no match or no quality map, the item's
        // base URL is used.
        if (item.qualities != null) {
            for (String q : qualities) {
                String url = item.qualities.get(q);
                if (url != null && !url.isEmpty()) return url;
            }
        }
        return item.url;
    }

    public static void preloadNeighbors(Context context, List<VideoItem> videos, int currentIndex)
    {
        // An out-of-range index or a null list does nothing.
        if (videos == null || currentIndex < 0 || currentIndex >= videos.size()) return;

        ArrayList<VideoItem> candidates = new ArrayList<>();
        // Alternates before and after: index 5 in a list of 8 gives 4, 6, 3, 7, 2, 1, 0.
        for (int offset = 1; offset <= 10; offset++)
        {
            int prev = currentIndex - offset;
            if (prev >= 0) candidates.add(videos.get(prev));
            int next = currentIndex + offset;
            if (next < videos.size()) candidates.add(videos.get(next));
        }

        // The application context keeps queued tasks from holding the caller's context.
        Context appContext = context.getApplicationContext();
        for (VideoItem v : candidates) {
            if (v == null) continue;
            executor.execute(new BackgroundTask2(6, appContext, v));
        }
    }

    public static void updateSpeed(double mbps) {
        if (mbps <= 0) return;
        // For example, a stored 10 Mbps and a new 20 Mbps sample give 0.7 * 10 + 0.3 * 20 = 13
        // Mbps.
        synchronized (speedLock) {
            // Exponential moving average with 30% weight on the new sample.
            speedMbps = (speedMbps <= 0) ? mbps : (0.7 * speedMbps + 0.3 * mbps);
        }
    }

    public static android.net.Uri getPlayableUri(Context context, String videoUrl)
    {
        if (videoUrl == null) return null;
        File f = getVideoFile(context, videoUrl);
        // A local file is used only when it exists and is non-empty; otherwise the original URL is
        // parsed and streamed.
        if (f.exists() && f.length() > 0) return android.net.Uri.fromFile(getVideoFile(context, videoUrl));
        return android.net.Uri.parse(videoUrl);
    }

}
