/*
 * Loads cover images and author avatars into ImageViews and keeps them in in-memory LRU caches:
 * covers are keyed by cover URL or by "vid:" plus the video URL, and avatars are keyed by URL.
 * Callers tag the view with a token, then queue work through Downloads.image. Results are posted
 * back to the view and applied only if its tag still matches, so a recycled view ignores a stale
 * result. Without a cover URL, a frame is taken from the video, first directly under a timeout and
 * then from a partial download. Author avatars go from userId to a remembered URL, where empty
 * means none, and then to a bitmap.
 */
package com.ralvetix.landelor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import app.core.DrawableRes;

import com.ralvetix.landelor.LandelorApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads and caches cover and author avatar bitmaps; network work is queued through {@link Downloads}.
 */
public class CoverFetcher {

    /**
     * Budgets are in kilobytes because sizeOf below reports each bitmap as getByteCount()/1024, so
     * 12 * 1024 gives about 12 MB for covers and 4 * 1024 about 4 MB for avatars.
     */
    private static final int COVER_CACHE_MAX_KB = 12 * 1024;
    private static final int AVATAR_CACHE_MAX_KB = 4 * 1024;
    /**
     * Longest time the caller waits for direct frame extraction from a remote video before it
     * falls back to downloading the file.
     */
    private static final long FRAME_EXTRACT_TIMEOUT_MS = 12000L;

    /**
     * Eviction is by memory, not count: a 360x640 ARGB_8888 bitmap is 921600 bytes, so it counts
     * as 900 of the 12288 units.
     */
    private static final LruCache<String, Bitmap> sCoverCache = new LruCache<String, Bitmap>(COVER_CACHE_MAX_KB) {
        @Override public int sizeOf(String key, Bitmap bitmap) { return bitmap.getByteCount() / 1024; }
    };
    private static final LruCache<String, Bitmap> sAvatarCache = new LruCache<String, Bitmap>(AVATAR_CACHE_MAX_KB) {
        @Override public int sizeOf(String key, Bitmap bitmap) { return bitmap.getByteCount() / 1024; }
    };
    /**
     * Maps userId to avatar URL, with "" recording that the profile had none; it is bounded by 256
     * entries rather than by size, and every access synchronizes on the cache object.
     */
    private static final LruCache<String, String> sAuthorAvatarCache = new LruCache<>(256);

    /**
     * Cache keys whose preload is queued or running, used to drop duplicate preloads; HashSet is
     * not thread-safe, so all access synchronizes on the set.
     */
    private static final Set<String> sPreloading = new HashSet<>();
    /**
     * Two fixed threads with an unbounded queue run direct frame extraction, so the caller can
     * stop waiting after the timeout.
     */
    private static final ExecutorService sExtractExecutor =
            new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Pairs a cover URL with the video URL used as fallback, as consumed by the list form of
     * preload.
     */
    public static class CoverSource {
        public final String cover;
        public final String videoUrl;

        public CoverSource(String cover, String videoUrl) {
            this.cover = cover;
            this.videoUrl = videoUrl;
        }
    }

    /**
     * Queued body of preload; the finally block clears the in-flight mark even if resolve throws,
     * so the key can be preloaded again later.
     */
    public static void preloadAndRelease(String cover, String videoUrl, String cacheKey) {
        try {
            Bitmap bitmap = resolve(cover, videoUrl);
            if (bitmap != null) cachePut(cacheKey, bitmap);
        } finally {
            synchronized (sPreloading) {
                sPreloading.remove(cacheKey);
            }
        }
    }

    /**
     * Queued body of load on a cache miss; a null result is not cached and leaves the view
     * unchanged, because apply returns early.
     */
    public static void resolveAndCache(String cover, String videoUrl, String cacheKey,
                                        ImageView target, String token) {
        Bitmap bitmap = resolve(cover, videoUrl);
        if (bitmap != null) cachePut(cacheKey, bitmap);
        apply(target, token, bitmap);
    }

    /**
     * The userId becomes the tag. A remembered "" shows the placeholder, a remembered URL is
     * served from the avatar cache or fetched, and an unknown user triggers a profile lookup. With
     * no baseUrl it returns before tagging.
     */
    public static void loadAuthorAvatar(ImageView target, String userId, String baseUrl) {
        if (target == null || userId == null || userId.isEmpty()) return;
        if (baseUrl == null || baseUrl.isEmpty()) return;
        target.setTag(userId);
        String known = rememberedAuthorAvatar(userId);
        if (known != null) {
            if (known.isEmpty()) {
                applyAvatar(target, userId, null);
                return;
            }
            Bitmap cached = cachedAvatar(known);
            if (cached != null) {
                applyAvatar(target, userId, cached);
                return;
            }
            Downloads.image(() -> resolveAvatarForUrl(target, userId, known));
            return;
        }
        Downloads.image(() -> fetchAndApplyAuthorAvatar(userId, baseUrl, target));
    }

    // Looks up the author's avatar URL from the profile API, remembers it (empty if none) and shows it.
    public static void fetchAndApplyAuthorAvatar(String userId, String baseUrl, ImageView target) {
        // fetchAuthorAvatarUrl returns "" on any failure, so a failed lookup is remembered as
        // having no avatar, and later calls show the placeholder until the entry is evicted.
        String url = fetchAuthorAvatarUrl(userId, baseUrl);
        rememberAuthorAvatar(userId, url);
        if (url != null && !url.isEmpty()) {
            applyAvatar(target, userId, avatarBitmap(url));
        } else {
            applyAvatar(target, userId, null);
        }
    }

    /**
     * The token is compared with the view's tag when the bitmap is posted; a null bitmap shows the
     * placeholder.
     */
    public static void resolveAvatarForUrl(ImageView target, String token, String avatarUrl) {
        Bitmap bitmap = avatarBitmap(avatarUrl);
        applyAvatar(target, token, bitmap);
    }

    /**
     * Same path as resolveAvatarForUrl; the source is already an absolute URL produced by
     * absoluteUrl.
     */
    public static void resolveAvatarForSource(ImageView target, String token, String source) {
        Bitmap bitmap = avatarBitmap(source);
        applyAvatar(target, token, bitmap);
    }

    /**
     * Android's LruCache rejects null values, so a missing URL is stored as "", which callers read
     * as known to have no avatar.
     */
    public static void rememberAuthorAvatar(String userId, String avatarUrl) {
        if (userId == null || userId.isEmpty()) return;
        synchronized (sAuthorAvatarCache) {
            sAuthorAvatarCache.put(userId, avatarUrl != null ? avatarUrl : "");
        }
    }

    /**
     * Null means the user was never looked up, while "" means the user has no avatar;
     * loadAuthorAvatar treats the two differently.
     */
    public static String rememberedAuthorAvatar(String userId) {
        if (userId == null || userId.isEmpty()) return null;
        synchronized (sAuthorAvatarCache) {
            return sAuthorAvatarCache.get(userId);
        }
    }

    /**
     * Decodes with a 64 px sampling target and caches only successes, so a failed fetch is retried
     * on the next call.
     */
    public static Bitmap avatarBitmap(String avatarUrl) {
        if (avatarUrl == null || avatarUrl.isEmpty()) return null;
        Bitmap cached = cachedAvatar(avatarUrl);
        if (cached != null) return cached;
        Bitmap bitmap = fetchHttp(avatarUrl, 64);
        if (bitmap != null) {
            synchronized (sAvatarCache) {
                sAvatarCache.put(avatarUrl, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * A null bitmap or view does nothing, leaving whatever the cover view already shows; post runs
     * the check on the view's UI thread.
     */
    private static void apply(ImageView target, String token, Bitmap bitmap) {
        if (bitmap == null || target == null) return;
        target.post(() -> applyCoverIfTagMatches(target, token, bitmap));
    }

    /**
     * The bitmap is applied when the tag or token is null or when they are equal, and the view is
     * also made visible.
     */
    public static void applyCoverIfTagMatches(ImageView target, String token, Bitmap bitmap) {
        Object tag = target.getTag();
        if (tag != null && token != null && !tag.equals(token)) return;
        target.setImageBitmap(bitmap);
        target.setVisibility(View.VISIBLE);
    }

    /**
     * Same tag check as applyCoverIfTagMatches; load uses it for cache hits.
     */
    public static void applyIfTagMatches(ImageView target, String token, Bitmap bitmap) {
        Object tag = target.getTag();
        if (tag != null && token != null && !tag.equals(token)) return;
        target.setImageBitmap(bitmap);
        target.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike apply, a null bitmap is still posted so that the placeholder replaces any older
     * avatar.
     */
    private static void applyAvatar(ImageView target, String token, Bitmap bitmap) {
        if (target == null) return;
        target.post(() -> applyAvatarIfTagMatches(target, token, bitmap));
    }

    public static void applyAvatarIfTagMatches(ImageView target, String token, Bitmap bitmap) {
        Object tag = target.getTag();
        if (tag != null && token != null && !tag.equals(token)) return;
        if (bitmap != null) {
            target.setImageBitmap(bitmap);
        } else {
            target.setImageResource(DrawableRes.bg_avatar_placeholder);
        }
    }

    /**
     * The tag is set before the cache lookup so that any earlier pending load for this view sees a
     * mismatch. A null token is stored as "" in the tag but passed on as null, so its tag check
     * always passes.
     */
    public static void load(ImageView target, String cover, String videoUrl, String token) {
        if (target == null) return;
        target.setTag(token == null ? "" : token);
        String cacheKey = coverKey(cover, videoUrl);
        Bitmap cached = cacheGet(cacheKey);
        if (cached != null) {
            target.post(() -> applyIfTagMatches(target, token, cached));
            return;
        }
        Downloads.image(() -> resolveAndCache(cover, videoUrl, cacheKey, target, token));
    }

    /**
     * Used when the avatar URL is already known: a relative URL is resolved against baseUrl, and
     * the placeholder is shown at once. The userId is the token, or the URL when userId is null,
     * in which case rememberAuthorAvatar does nothing.
     */
    public static void loadAuthorAvatar(ImageView target, String userId, String avatarUrl,
                                          String baseUrl) {
        if (target == null) return;
        String url = absoluteUrl(avatarUrl, baseUrl);
        // Empty when the URL is missing, or when it is relative and there is no base to resolve
        // it.
        if (url.isEmpty()) {
            if (userId != null && !userId.isEmpty()) target.setTag(userId);
            target.setImageResource(DrawableRes.bg_avatar_placeholder);
            return;
        }
        String token = userId != null ? userId : url;
        target.setTag(token);
        target.setImageResource(DrawableRes.bg_avatar_placeholder);
        rememberAuthorAvatar(userId, url);
        Bitmap cached = cachedAvatar(url);
        if (cached != null) {
            applyAvatar(target, token, cached);
            return;
        }
        Downloads.image(() -> resolveAvatarForSource(target, token, url));
    }

    /**
     * Skips keys already cached; Set.add returns false for a key already in flight, which makes a
     * repeated call a no-op.
     */
    public static void preload(String cover, String videoUrl) {
        String cacheKey = coverKey(cover, videoUrl);
        if (cacheGet(cacheKey) != null) return;
        synchronized (sPreloading) {
            if (!sPreloading.add(cacheKey)) return;
        }
        Downloads.image(() -> preloadAndRelease(cover, videoUrl, cacheKey));
    }

    /**
     * Preloads the window around centerIndex, skipping the center itself. For example, center 5,
     * radius 2 and size 6 give start 3 and end 5, preloading 3 and 4. A center past the end, such
     * as 10 with size 6, gives start 8 and end 5, so nothing is preloaded.
     */
    public static void preload(List<CoverSource> covers, int centerIndex, int radius) {
        if (covers == null) return;
        int size = covers.size();
        int start = Math.max(0, centerIndex - radius);
        int end = Math.min(size - 1, centerIndex + radius);
        for (int i = start; i <= end; i++) {
            if (i == centerIndex) continue;
            CoverSource item = covers.get(i);
            if (item != null) preload(item.cover, item.videoUrl);
        }
    }

    /**
     * Runs resolve on the calling thread, so a miss blocks on network or video extraction.
     */
    public static Bitmap coverBitmap(String cover, String videoUrl) {
        String cacheKey = coverKey(cover, videoUrl);
        Bitmap cached = cacheGet(cacheKey);
        if (cached != null) return cached;
        Bitmap bitmap = resolve(cover, videoUrl);
        if (bitmap != null) cachePut(cacheKey, bitmap);
        return bitmap;
    }

    /**
     * Reads the cache only and starts no loading.
     */
    public static Bitmap cachedCover(String cover, String videoUrl) {
        return cacheGet(coverKey(cover, videoUrl));
    }

    public static Bitmap cachedAvatar(String avatarUrl) {
        if (avatarUrl == null || avatarUrl.isEmpty()) return null;
        synchronized (sAvatarCache) {
            return sAvatarCache.get(avatarUrl);
        }
    }

    public static String absoluteUrl(String url, String baseUrl) {
        if (url == null || url.isEmpty()) return "";
        if (url.startsWith("http")) return url;
        if (baseUrl == null || baseUrl.isEmpty()) return "";
        return baseUrl + (url.startsWith("/") ? "" : "/") + url;
    }

    /**
     * A non-empty cover URL wins; otherwise the "vid:" prefix keeps video-derived keys apart from
     * cover URLs.
     */
    private static String coverKey(String cover, String videoUrl) {
        return cover != null && !cover.isEmpty() ? cover : "vid:" + (videoUrl != null ? videoUrl : "");
    }

    private static Bitmap cacheGet(String key) {
        synchronized (sCoverCache) {
            return sCoverCache.get(key);
        }
    }

    private static void cachePut(String key, Bitmap bitmap) {
        if (bitmap == null) return;
        synchronized (sCoverCache) {
            sCoverCache.put(key, bitmap);
        }
    }

    /**
     * Prefers the app cache directory, then the JVM temp directory; null means neither could be
     * found, which downloadToFile treats as failure.
     */
    private static File cacheDir() {
        try {
            if (LandelorApp.getApp() != null) return LandelorApp.getApp().getCacheDir();
        } catch (Exception ignored) {
        }
        try {
            return new File(System.getProperty("java.io.tmpdir"));
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Bitmap resolve(String cover, String videoUrl) {
        // Without a cover URL, a frame is taken from the video instead.
        if (cover == null || cover.isEmpty()) return extractFrameReliable(videoUrl);
        // Covers are sampled toward 360 px, larger than the 64 px used for avatars.
        return fetchHttp(cover, 360);
    }

    /**
     * For http URLs, direct extraction is tried under the timeout, then the file is downloaded and
     * the temp copy is deleted after extraction. Any other string is passed straight to the
     * retriever as a path.
     */
    public static Bitmap extractFrameReliable(String videoUrl) {
        if (videoUrl == null || videoUrl.isEmpty()) return null;
        if (videoUrl.startsWith("http")) {
            Bitmap frame = extractFrameWithTimeout(videoUrl, FRAME_EXTRACT_TIMEOUT_MS);
            if (frame != null) return frame;
            File tmp = downloadToFile(videoUrl);
            if (tmp == null) return null;
            try {
                return extractFrame(tmp.getAbsolutePath());
            } finally {
                try {
                    tmp.delete();
                } catch (Exception ignored) {
                }
            }
        }
        return extractFrame(videoUrl);
    }

    /**
     * A timeout, failure or interrupt all cancel the task with interruption and return null, so
     * the caller waits at most timeoutMs.
     */
    private static Bitmap extractFrameWithTimeout(String videoUrl, long timeoutMs) {
        Future<Bitmap> future = sExtractExecutor.submit(() -> extractFrameOrThrow(videoUrl));
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {
            future.cancel(true);
            return null;
        }
    }

    private static Bitmap extractFrameOrThrow(String videoUrl) throws Exception {
        return extractFrame(videoUrl);
    }

    private static File downloadToFile(String videoUrl) {
        File tmp = null;
        FileOutputStream out = null;
        InputStream in = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(videoUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setInstanceFollowRedirects(true);
            // Anything but 200 counts as failure, including other 2xx codes.
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return null;
            }
            in = conn.getInputStream();
            File dir = cacheDir();
            if (dir == null) return null;
            // The temp file is placed in cacheDir() and deleted by the caller after extraction, or
            // here if copying fails.
            tmp = File.createTempFile("phi_cov_", ".mp4", dir);
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[16384];
            int n;
            long total = 0;
            // The copy stops once the total reaches 24 MB (25165824 bytes); the partial file is
            // still returned for extraction.
            long maxBytes = 24 * 1024 * 1024;
            // InputStream.read returns -1 at end of stream; the loop also stops on a zero-length
            // read.
            while ((n = in.read(buf)) > 0) {
                total += n;
                out.write(buf, 0, n);
                if (total >= maxBytes) break;
            }
            out.flush();
            return tmp;
        } catch (Exception ignored) {
            if (tmp != null) {
                try {
                    tmp.delete();
                } catch (Exception deleteIgnored) {
                }
            }
            return null;
        } finally {
            if (out != null) try { out.close(); } catch (Exception ignored) {}
            if (in != null) try { in.close(); } catch (Exception ignored) {}
        }
    }

    private static Bitmap extractFrame(String videoUrl) {
        android.media.MediaMetadataRetriever retriever = null;
        try {
            retriever = new android.media.MediaMetadataRetriever();
            retriever.setDataSource(videoUrl);
            // Asks for the sync frame closest to time 0 microseconds.
            Bitmap frame = retriever.getFrameAtTime(0,
                    android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) return null;
            int w = frame.getWidth();
            int h = frame.getHeight();
            int maxW = 480;
            // Wide frames are scaled to 480 px wide, keeping the aspect ratio: 1920x1080 gives
            // ratio 0.25 and 480x270. The full-size frame is then recycled.
            if (w > maxW) {
                float ratio = (float) maxW / w;
                int newH = (int) (h * ratio);
                Bitmap scaled = Bitmap.createScaledBitmap(frame, maxW, newH, true);
                frame.recycle();
                return scaled;
            }
            return frame;
        } catch (Exception ignored) {
            return null;
        } finally {
            if (retriever != null) {
                try { retriever.release(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Reads the "avatar" field of the profile JSON and resolves it against baseUrl. A non-200
     * response, bad JSON or any exception yields "".
     */
    private static String fetchAuthorAvatarUrl(String userId, String baseUrl) {
        try {
            String encoded = URLEncoder.encode(userId, "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    baseUrl + "/api/users/" + encoded + "/profile").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return "";
            }
            InputStream in = conn.getInputStream();
            // The "\\A" delimiter makes the whole stream one token; an empty body is parsed as
            // "{}", which has no avatar.
            java.util.Scanner sc = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
            String json = sc.hasNext() ? sc.next() : "{}";
            sc.close();
            in.close();
            org.json.JSONObject obj = new org.json.JSONObject(json);
            return absoluteUrl(obj.optString("avatar", ""), baseUrl);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Makes two requests because the first stream is consumed while decoding only the bounds. The
     * second decodes with the computed sample size. Error responses make getInputStream throw,
     * which returns null.
     */
    private static Bitmap fetchHttp(String url, int sizePx) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            InputStream in = conn.getInputStream();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            bounds.inSampleSize = calcInSampleSize(bounds, sizePx, sizePx);
            bounds.inJustDecodeBounds = false;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            conn.disconnect();
            return bitmap;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Doubles the sample size until both dimensions fit. For example, 1600x1200 with a 360 target
     * goes 1 → 2 (800) → 4 (400) → 8 (200x150), returning 8. If the bounds are unknown (-1), the
     * loop returns 1.
     */
    private static int calcInSampleSize(BitmapFactory.Options options, int reqW, int reqH) {
        int h = options.outHeight;
        int w = options.outWidth;
        int sample = 1;
        while (h / sample > reqH || w / sample > reqW) sample *= 2;
        return sample;
    }

}
