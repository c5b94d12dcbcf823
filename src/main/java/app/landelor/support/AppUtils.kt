/*
 * Backs a small abstract hook class with a large companion of static helpers that keep account,
 * progress and draft state and run the video feed's server calls. Account values (token, username,
 * role, profile fields) live in the "landelor_account" preferences, while playback positions and
 * paused flags live in "video_progress_cache" under keys built from a hash of the video id. Server
 * writes go through postAsync, which starts a thread per request; calls that need a session read
 * getToken first and report failure at once when it is empty, so saveLogin must have run before
 * them. Video lists come back through fetchVideos and parseVideo, and drafts round-trip through
 * drafts.json in filesDir via saveDrafts and loadDrafts. The rest are general collection, range,
 * string, null-check and coroutine-start helpers that raise exceptions with trimmed stack traces.
 */
package app.landelor.support

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.os.VibratorManager
import androidx.appcompat.app.AppCompatActivity
import androidx.room.e_2
import androidx.transition.a_2
import androidx.transition.d_2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvetix.landelor.ui.MainActivity
import com.ralvetix.landelor.ui.VideoFeedActivity
import com.ralvetix.landelor.util.Crypto
import com.ralvetix.landelor.util.UiHelper
import positioning.PositionCallback
import sequences.CollectionUtils
import sequences.CoroutineHolder
import app.callbacks.BackgroundTask
import app.callbacks.CallbackRunner
import app.callbacks.ChartEntry
import app.callbacks.EmptyListCallbackTask
import app.callbacks.EmptyResultTask
import app.callbacks.JsonResultCallback
import app.callbacks.ListResultCallback
import app.callbacks.ListResultCallback2
import app.callbacks.UploadCallback
import app.callbacks.VideoItem
import builders.ListBuilder
import builders.MapBuilder
import builders.SetBuilder
import collections.ArrayCollection
import collections.ArrayCursor
import continuations.InterceptingContinuation
import continuations.SuspendLambda
import coroutines.ContextFolds
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import intrinsics.RestrictedSuspendLambda
import intrinsics.SuspendLambdaWithContext
import kotlin.reflect.KClass
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Arrays
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

/**
 * Instances carry only the four hooks below; every helper sits in the companion and needs no
 * instance.
 */
abstract class AppUtils {

    /**
     * Open hook with an empty body, so subclasses override it only when they have a button to
     * configure.
     */
    open fun setupFab(fab: FloatingActionButton) {}

    /**
     * Subclasses must supply this; callers get no default behaviour for position updates.
     */
    abstract fun onPosition(offset: Float, oldOffset: Float, onUpdate: PositionCallback)

    /**
     * Open no-op hook; overriding is optional.
     */
    open fun onPrepare(): Unit {}

    /**
     * Subclasses must return the list for key, given the previously held items.
     */
    abstract fun loadItems(key: String, oldItems: List<Any?>): List<Any?>

    companion object {
        // Unlike likeVideo and deleteComment, there is no enabled flag and no token check, so the
        // request is always started, even with a null token.
        @JvmStatic
        fun likeComment(activity: AppCompatActivity,
            videoId: String, commentId: String, token: String?, onResult: a_2) {
            postAsync(activity, "/api/videos/$videoId/comments/$commentId/like", token, onResult)
        }

        // An empty vararg yields a fresh empty ArrayList; otherwise the elements are wrapped in
        // ArrayCollection before being handed to the ArrayList constructor.
        fun arrayListOf(vararg elements: Any?): ArrayList<Any?> {
            return if (elements.size == 0) ArrayList()
            else ArrayList<Any?>(ArrayCollection(elements, true))
        }

        // When enabled is false no request is made: the callback is invoked synchronously on the
        // caller's thread with success true and an empty JSONObject.
        @JvmStatic
        fun favoriteVideo(
            activity: AppCompatActivity,
            videoId: String,
            token: String?,
            enabled: Boolean,
            onResult: JsonResultCallback
        ) {
            if (!enabled) {
                onResult.onResult(true, org.json.JSONObject())
                return
            }
            postAsync(activity, "/api/videos/$videoId/favorite", token, onResult)
        }

        // Converts a half-open range to a closed one, for example untilRange(2, 5) gives 2..4.
        fun untilRange(start: Int, endExclusive: Int): IntRange {
            // For endExclusive equal to Int.MIN_VALUE, subtracting one would wrap around to
            // Int.MAX_VALUE, so the empty range is returned instead.
            return if (endExclusive <= Int.MIN_VALUE) IntRange.EMPTY
            else IntRange(start, endExclusive - 1)
        }

        // asList wraps the vararg array as a fixed-size list view rather than copying it; an empty
        // call returns the shared empty list.
        fun listOfValues(vararg elements: Any?): List<Any?> =
            if (elements.size > 0) elements.asList() else emptyList()

        // Persists drafts as a JSON array in filesDir/drafts.json. A draft's title is stored under
        // "path", its path under "caption", its coverPath under "desc" and selected under
        // "published"; loadDrafts reads the same keys back into the same fields, so the two
        // methods must change together.
        @JvmStatic
        fun saveDrafts(context: Context, drafts: ArrayList<ChartEntry>) {
            try {
                val array = org.json.JSONArray()
                for (draft in drafts) {
                    val entry = JSONObject().put("path", draft.title).put("caption", draft.path)
                        .put("desc", draft.coverPath).put("author", draft.author)
                        .put("time", draft.timestamp).put("published", draft.selected)
                        .put("failed", draft.failed).put("errorMessage", draft.errorMessage).put("errorDetail", draft.errorDetail)
                    array.put(entry)
                }
                // The array is first written to a temporary file and then renamed over
                // drafts.json, so a failure while writing leaves the existing drafts.json
                // untouched.
                val file = File(context.filesDir, "drafts.json")
                val tmp = File(context.filesDir, "drafts.json.tmp")
                val writer = FileWriter(tmp)
                // use closes the writer even if write throws, so the file handle is released
                // before the rename or the cleanup in the catch.
                writer.use { it.write(array.toString()) }
                // If the rename fails, the temporary file is deleted and the previous drafts.json
                // stays as it was, so the new list is dropped without any signal to the caller.
                if (!tmp.renameTo(file)) tmp.delete()
            } catch (e: Exception) {
                // Every failure, including JSON errors, is swallowed here; the only cleanup is
                // removing a leftover temporary file.
                File(context.filesDir, "drafts.json.tmp").delete()
            }
        }

        // Every caller in this class passes a server path beginning with /api rather than a full
        // URL, plus the session token, which may be null.
        fun postAsync(
            activity: AppCompatActivity,
            url: String,
            token: String?,
            onResult: JsonResultCallback
        ) {
            // A new unpooled thread is started for each request, so postAsync returns before the
            // request has been sent.
            Thread(BackgroundTask(activity, url, token, null, null, onResult, 1)).start()
        }

        // Compares count elements of array, starting at offset, with other element by element
        // using null-safe equality; a size mismatch returns false before any element is read.
        fun contentEqualsRange(
            array: Array<out Any?>, offset: Int, count: Int, other: List<*>
        ): Boolean {
            if (count != other.size) return false
            for (i in 0 until count) {
                if (!areEqual(array[offset + i], other[i])) return false
            }
            return true
        }

        // Renders elements offset until offset+length as "[a, b, c]", the same shape as a
        // collection's toString.
        fun collectionToString(array: Array<out Any?>, offset: Int, length: Int, owner: Collection<*>): String {
            // The capacity guesses about three characters per element plus the two brackets; the
            // builder grows past that as needed.
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (i in 0 until length) {
                if (i > 0) builder.append(", ")
                val element = array[offset + i]
                // An element that is the owning collection itself is printed as "(this
                // Collection)" instead of being appended, which would otherwise recurse into this
                // same toString.
                if (element === owner) builder.append("(this Collection)")
                else builder.append(element)
            }
            return builder.append("]").toString()
        }

        // Starts a list builder with an initial capacity of 10.
        fun newListBuilder(): ListBuilder = ListBuilder(10)

        // Calls ensureMutable before setting readOnly, then returns the builder itself unless it
        // holds nothing.
        fun buildList(builder: ListBuilder): ListBuilder {
            builder.ensureMutable()
            builder.readOnly = true
            // An empty builder is replaced by the shared ListBuilder.EMPTY, so callers must not
            // rely on getting the same instance back.
            return if (builder.length <= 0) ListBuilder.EMPTY else builder
        }

        // A missing email returns "" rather than null, because "" is the default passed to
        // getString.
        @JvmStatic
        fun getEmail(context: Context): String? {
            return context.getSharedPreferences("landelor_account", Context.MODE_PRIVATE)
                .getString("email", "")
        }

        // A null email is stored as "", so getEmail then returns "" instead of the default.
        @JvmStatic
        fun saveEmail(context: Context, email: String?) {
            context.getSharedPreferences("landelor_account", Context.MODE_PRIVATE).edit()
                .putString("email", email ?: "").apply()
        }

        // Null arguments leave the stored value unchanged rather than clearing it; apply writes
        // asynchronously and returns at once.
        @JvmStatic
        fun saveProfileImages(context: Context, avatar: String?, bg: String?) {
            val sp = context.getSharedPreferences("landelor_account", Context.MODE_PRIVATE)
            val edit = sp.edit()
            if (avatar != null) edit.putString("avatar", avatar)
            if (bg != null) edit.putString("background", bg)
            edit.apply()
        }

        // A null name or gender leaves that key untouched.
        @JvmStatic
        fun saveProfileInfo(context: Context, name: String?, gender: String?) {
            val edit = context.getSharedPreferences("landelor_account", Context.MODE_PRIVATE).edit()
            if (name != null) edit.putString("name", name)
            if (gender != null) edit.putString("gender", gender)
            // nickname is overwritten only by a non-empty name; an empty name still replaces
            // "name" but keeps the old nickname.
            if (name != null && name.isNotEmpty()) edit.putString("nickname", name)
            edit.apply()
        }

        // Reads the server address from "landelor_prefs", not from the account preferences.
        @JvmStatic
        fun getServerUrl(context: Context): String {
            val sp = context.getSharedPreferences("landelor_prefs", Context.MODE_PRIVATE)
            var url = sp.getString("server_url", "http://203.0.113.10:8080") ?: ""
            // Both a missing key and an explicitly stored empty string fall back to the built-in
            // default URL.
            if (url.isEmpty()) url = "http://203.0.113.10:8080"
            return url
        }

        // Last element reachable from start in steps of step without passing end.
        fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
            // Worked example: start 0, end 10, step 3 gives endMod 1 and startMod 0, so difference
            // is 1 and the result is 9, the last term of 0, 3, 6, 9. With start 1 the difference
            // is 0 and 10 itself is returned.
            var last = end
            if (step > 0) {
                if (start < end) {
                    // The remainders are normalised into 0 until step, because Kotlin's % keeps
                    // the sign of the dividend and would otherwise give negative offsets for
                    // negative bounds.
                    val endMod = end % step
                    val endPositive = if (endMod < 0) endMod + step else endMod
                    val startMod = start % step
                    val difference = (endPositive - (if (startMod < 0) startMod + step else startMod)) % step
                    last -= if (difference < 0) difference + step else difference
                }
            } else {
                // Reached only when step is not positive, so this check rejects exactly zero.
                if (step >= 0) throw IllegalArgumentException("Step is zero.")
                if (start > end) {
                    // Mirror of the positive case using the step's magnitude: start 10, end 0,
                    // step -3 gives a difference of 1, so the result is 1, the last term of 10, 7,
                    // 4, 1.
                    val negatedStep = -step
                    val startMod = start % negatedStep
                    val startPositive = if (startMod < 0) startMod + negatedStep else startMod
                    val endMod = end % negatedStep
                    val difference = (startPositive - (if (endMod < 0) endMod + negatedStep else endMod)) % negatedStep
                    last += if (difference < 0) difference + negatedStep else difference
                }
            }
            return last
        }

        // Maps primitive classes to their boxed counterparts.
        fun toJavaClass(kClass: KClass<*>): Class<*> {
            // The cast throws ClassCastException for a KClass that is not a
            // ClassBasedDeclarationContainer.
            var jClass: Class<*> = (kClass as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass
            // Non-primitive classes are returned unchanged; only primitive Class objects such as
            // int are swapped for their box, for example java.lang.Integer.
            if (!jClass.isPrimitive) return jClass
            // Matching is on the primitive's Java name; a name not listed falls through and the
            // primitive class itself is returned.
            when (jClass.name) {
                "double" -> jClass = java.lang.Double::class.java
                "int" -> jClass = java.lang.Integer::class.java
                "byte" -> jClass = java.lang.Byte::class.java
                "char" -> jClass = java.lang.Character::class.java
                "long" -> jClass = java.lang.Long::class.java
                "void" -> jClass = java.lang.Void::class.java
                "boolean" -> jClass = java.lang.Boolean::class.java
                "float" -> jClass = java.lang.Float::class.java
                "short" -> jClass = java.lang.Short::class.java
                else -> {}
            }
            return jClass
        }

        // Returns -1 when the id is null, when MainActivity.appContext is not set, or when no
        // position has been stored.
        @JvmStatic
        fun getVideoProgress(videoId: String?): Long {
            if (videoId == null) return -1L
            val ctx = MainActivity.appContext ?: return -1L
            val sp = ctx.getSharedPreferences("video_progress_cache", Context.MODE_PRIVATE)
            // The key is "pos_" followed by the hex form of the id's String hash code, for example
            // the id "a" has hash 97 and maps to "pos_61"; saveVideoProgress builds the same key.
            return sp.getLong("pos_" + Integer.toHexString(videoId.hashCode()), -1L)
        }

        // As with favoriteVideo, passing enabled false reports success with an empty JSONObject
        // synchronously and skips the network.
        @JvmStatic
        fun likeVideo(
            activity: AppCompatActivity,
            videoId: String,
            token: String?,
            enabled: Boolean,
            onResult: JsonResultCallback
        ) {
            if (!enabled) {
                onResult.onResult(true, org.json.JSONObject())
                return
            }
            postAsync(activity, "/api/videos/$videoId/like", token, onResult)
        }

        // Without a non-empty token the callback gets false and an empty JSONObject synchronously
        // on the calling thread; otherwise the request is started in the background.
        @JvmStatic
        fun deleteVideo(activity: AppCompatActivity, videoId: String, token: String?, onResult: JsonResultCallback) {
            if (token != null && token.isNotEmpty()) {
                postAsync(activity, "/api/videos/$videoId/delete", token, onResult)
                return
            }
            onResult.onResult(false, JSONObject())
        }

        // Same token rule as deleteVideo, with the comment id added to the request path.
        @JvmStatic
        fun deleteComment(
            activity: AppCompatActivity,
            videoId: String,
            commentId: String,
            token: String?,
            onResult: JsonResultCallback
        ) {
            if (token != null && token.isNotEmpty()) {
                postAsync(activity, "/api/videos/$videoId/comments/$commentId/delete", token, onResult)
                return
            }
            onResult.onResult(false, JSONObject())
        }

        // An empty or missing token posts EmptyResultTask to the main thread instead of starting a
        // request, so the callback is still invoked, but only after this method has returned.
        @JvmStatic
        fun fetchUserInfo(context: Context, callback: ListResultCallback) {
            val token = getToken(context); if (token.isNullOrEmpty()) {
                runOnMainThread(EmptyResultTask(
                    callback,
                    0
                )); return
            }
            // Otherwise a new thread is started with e_2, given the context, token and callback.
            Thread(e_2(context, token, callback, 17)).start()
        }

        // Returns "" when no login has been saved; saveLogin is the method that writes this key.
        @JvmStatic
        fun getToken(context: Context): String? {
            return context.getSharedPreferences("landelor_account", Context.MODE_PRIVATE)
                .getString("token", "")
        }

        // Sets a flag that nothing in this class reads back.
        @JvmStatic
        fun markProfileDone(context: Context) {
            context.getSharedPreferences("landelor_account", Context.MODE_PRIVATE)
                .edit().putBoolean("profile_done", true).apply()
        }

        // Passes for null; throws ClassCastException when value is not a Function, or when the
        // arity read from it differs from explicitFnArity.
        fun checkFunctionArity(explicitFnArity: Int, value: Any?) {
            // FunctionBase reports its own arity; other lambdas are matched by interface, and any
            // function not matched here counts as arity -1. Example: a String checked against 2
            // fails with "java.lang.String cannot be cast to kotlin.jvm.functions.Function2".
            if (value != null && (value !is Function<*> ||
                    (if (value is kotlin.jvm.internal.FunctionBase<*>) value.arity
                    else if (value is Function0<*>) 0
                    else if (value is Function1<*, *>) 1
                    else if (value is Function2<*, *, *>) 2
                    else if (value is Function3<*, *, *, *>) 3
                    else if (value is Function4<*, *, *, *, *>) 4
                    else if (value is Function6<*, *, *, *, *, *, *>) 6
                    else -1) != explicitFnArity)
            ) {
                val type = "kotlin.jvm.functions.Function$explicitFnArity"
                val e = ClassCastException("${value.javaClass.name} cannot be cast to $type")
                // The trace is trimmed past this companion's frames so the exception appears to be
                // thrown from the caller.
                sanitizeStackTrace(AppUtils.Companion::class.java.name, e)
                throw e
            }
        }

        // Like getToken, a missing username reads as "".
        @JvmStatic
        fun getUsername(context: Context): String? {
            return context.getSharedPreferences("landelor_account", Context.MODE_PRIVATE)
                .getString("username", "")
        }

        // A missing role defaults to "user", so an account without a saved role is neither
        // reviewer nor admin.
        @JvmStatic
        fun isReviewer(context: Context): Boolean {
            return "reviewer" == context.getSharedPreferences("landelor_account", Context.MODE_PRIVATE)
                .getString("role", "user")
        }

        @JvmStatic
        fun isAdmin(context: Context): Boolean {
            return "admin" == context.getSharedPreferences("landelor_account", Context.MODE_PRIVATE)
                .getString("role", "user")
        }

        // Writes to the same preference file and keys as saveFeedVideoProgress, differing only in
        // which activity's appContext supplies the Context; nothing is saved while that context is
        // null.
        @JvmStatic
        fun saveVideoProgress(videoId: String?, pos: Long, paused: Boolean) {
            if (videoId == null) return
            val ctx = MainActivity.appContext ?: return
            val sp = ctx.getSharedPreferences("video_progress_cache", Context.MODE_PRIVATE)
            val edit = sp.edit()
            // Only a positive position is stored; zero or negative clears both the position and
            // the paused flag, so getVideoProgress then returns -1 and isVideoPaused returns
            // false.
            if (pos > 0) {
                edit.putLong("pos_" + Integer.toHexString(videoId.hashCode()), pos)
                edit.putBoolean("paused_" + Integer.toHexString(videoId.hashCode()), paused)
            } else {
                edit.remove("pos_" + Integer.toHexString(videoId.hashCode()))
                edit.remove("paused_" + Integer.toHexString(videoId.hashCode()))
            }
            edit.apply()
        }

        // Identical to saveVideoProgress but resolves its Context from
        // VideoFeedActivity.appContext, so entries written here are visible to getVideoProgress
        // and the other way round.
        @JvmStatic
        fun saveFeedVideoProgress(videoId: String?, pos: Long, paused: Boolean) {
            if (videoId == null) return
            val ctx = VideoFeedActivity.appContext ?: return
            val sp = ctx.getSharedPreferences("video_progress_cache", Context.MODE_PRIVATE)
            val edit = sp.edit()
            if (pos > 0) {
                edit.putLong("pos_" + Integer.toHexString(videoId.hashCode()), pos)
                edit.putBoolean("paused_" + Integer.toHexString(videoId.hashCode()), paused)
            } else {
                edit.remove("pos_" + Integer.toHexString(videoId.hashCode()))
                edit.remove("paused_" + Integer.toHexString(videoId.hashCode()))
            }
            edit.apply()
        }

        // Returns true for byteCount 0 or below; indexes outside either array throw
        // ArrayIndexOutOfBoundsException.
        fun rangeEquals(
            a: ByteArray, aOffset: Int, bOffset: Int, b: ByteArray, byteCount: Int
        ): Boolean {
            for (index in 0 until byteCount) {
                if (a[index + aOffset] != b[index + bOffset]) return false
            }
            return true
        }

        // An empty list yields -1.
        fun lastIndex(list: List<*>): Int = list.size - 1

        // Copies only the first entry in the map's iteration order into an immutable single-entry
        // map.
        fun firstEntryMap(map: Map<*, *>): Map<*, *> {
            // An empty map makes next() throw NoSuchElementException.
            val entry = map.entries.iterator().next()
            return Collections.singletonMap(entry.key, entry.value)
        }

        // A null or empty token reports false with an empty JSONObject synchronously; otherwise
        // the follow request is started for username.
        @JvmStatic
        fun followUser(activity: AppCompatActivity, username: String, token: String?, onResult: JsonResultCallback) {
            if (token.isNullOrEmpty()) { onResult.onResult(false, org.json.JSONObject()); return }
            postAsync(activity, "/api/users/$username/follow", token, onResult)
        }

        // Freezes the builder's backing map, then returns the shared SetBuilder.EMPTY when it
        // holds no entries and the builder itself otherwise.
        fun buildSet(builder: SetBuilder): SetBuilder {
            val backing = builder.backing
            backing.ensureMutable()
            backing.readOnly = true
            // For an empty backing map this throws NullPointerException with the given message if
            // MapBuilder.EMPTY is null.
            if (backing.length <= 0) {
                requireNotNull(
                    MapBuilder.EMPTY,
                    "null cannot be cast to non-null type kotlin.collections.Map<K of kotlin.collections.builders.MapBuilder, V of kotlin.collections.builders.MapBuilder>"
                )
            }
            return if (backing.length <= 0) SetBuilder.EMPTY else builder
        }

        // Plays a short tap feedback; a null activity, a missing vibrator or any Throwable simply
        // results in no vibration.
        fun vibrate(ctx: AppCompatActivity?) {
            try {
                // On API 31 and later the vibrator comes from VibratorManager; on those versions a
                // null manager leaves vib null instead of falling back to the older service.
                val vm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    ctx?.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                else null
                val vib = if (vm != null) vm.defaultVibrator
                    else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                        ctx?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                    else null
                // hasVibrator guards against devices with no vibration hardware.
                if (vib != null && vib.hasVibrator()) {
                    // API 29 and later use the effect returned by d_2.clickEffect(), API 26 to 28
                    // the one from UiHelper.createTapVibration(), and older versions a 28
                    // millisecond one-shot.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) vib.vibrate(d_2.clickEffect())
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vib.vibrate(UiHelper.createTapVibration())
                    else vib.vibrate(28L)
                }
            } catch (_: Throwable) {}
        }

        // Turns saved drafts into playable local items, reading drafts.json through loadDrafts on
        // the calling thread.
        @JvmStatic
        fun loadDraftVideos(context: Context): ArrayList<VideoItem> {
            val out = ArrayList<VideoItem>()
            for (draft in loadDrafts(context)) {
                // Only drafts whose "published" flag was stored as true are included.
                if (draft.selected) {
                    // The id is "local_" plus the saved time, the URL is a file URL built from
                    // title (the stored "path"), the cover is empty, and coverPath, which holds
                    // the stored "desc", fills the slot that parseVideo fills from "desc".
                    out.add(VideoItem("local_" + draft.timestamp, "file://" + draft.title, "", draft.coverPath, draft.author))
                }
            }
            return out
        }

        // Same shape as fetchUserInfo: no token posts EmptyListCallbackTask to the main thread,
        // otherwise a background thread runs e_2 with the token and callback.
        @JvmStatic
        fun fetchUserStats(context: Context, callback: ListResultCallback2) {
            val token = getToken(context); if (token.isNullOrEmpty()) {
                runOnMainThread(EmptyListCallbackTask(
                    callback,
                    0
                )); return
            }
            Thread(e_2(context, token, callback, 16)).start()
        }

        // Any of name, gender and bio may be null; they are handed unchanged to BackgroundTask
        // together with the token.
        @JvmStatic
        fun updateProfile(context: Context, name: String?, gender: String?, bio: String?, callback: UploadCallback) {
            val token = getToken(context)
            if (token != null && token.isNotEmpty()) {
                Thread(BackgroundTask(context, token, name, gender, bio, callback, 2)).start()
                return
            }
            // Without a token the callback is still notified, through CallbackRunner posted to the
            // main thread.
            runOnMainThread(CallbackRunner(callback, 0))
        }

        // Removes the common minimal indent and drops blank first and last lines.
        fun trimIndent(value: String): String {
            // lines splits on \n, \r\n and \r, so a trailing newline produces a final empty line.
            val lines = value.lines()
            val nonBlank = ArrayList<Any?>()
            for (item in lines) {
                if (!item.isBlank()) nonBlank.add(item)
            }
            // Blank lines are excluded before measuring, so they never lower the common indent.
            val indents = ArrayList<Int>(CollectionUtils.sizeOrDefault(nonBlank, 10))
            for (item in nonBlank) {
                val line = item as String
                var indent = -1
                // Counts leading characters that isBlankChar accepts; a line with none blank gets
                // the index of its first visible character.
                for (i in 0 until line.length) {
                    if (!isBlankChar(line[i])) {
                        indent = i
                        break
                    }
                }
                // Kept for safety; every measured line is non-blank, so some character ends the
                // scan.
                if (indent == -1) indent = line.length
                indents.add(indent)
            }
            // Finds the smallest indent; when there are no non-blank lines at all it stays null
            // and becomes 0 below.
            val indentIterator = indents.iterator()
            var smallest: Int? = null
            if (indentIterator.hasNext()) {
                var current = indentIterator.next()
                while (indentIterator.hasNext()) {
                    val next = indentIterator.next()
                    if (current > next) current = next
                }
                smallest = current
            }
            val minIndent = smallest ?: 0
            val length = value.length
            val lastLine = lastIndex(lines)
            val result = ArrayList<String>()
            var index = 0
            for (item in lines) {
                val nextIndex = index + 1
                // index only goes negative if it has wrapped around past Int.MAX_VALUE;
                // throwIndexOverflow raises ArithmeticException in that case.
                if (index < 0) {
                    throwIndexOverflow()
                    throw NullPointerException()
                }
                // A blank first or last line is dropped; every other line loses minIndent
                // characters, or becomes empty when it is shorter. Example: "\n  a\n    b\n" has
                // indents 2 and 4, so it becomes "a\n  b".
                val line = item
                val trimmed: String?
                if ((index != 0 && index != lastLine) || !line.isBlank()) {
                    if (minIndent < 0) {
                        throw IllegalArgumentException("Requested character count $minIndent is less than zero.")
                    }
                    trimmed = line.substring(if (minIndent <= line.length) minIndent else line.length)
                } else {
                    trimmed = null
                }
                if (trimmed != null) result.add(trimmed)
                index = nextIndex
            }
            val builder = StringBuilder(length)
            // Lines are rejoined with \n whatever separator the input used.
            result.joinTo(builder, "\n")
            return builder.toString()
        }

        // Returns a negative number, zero or a positive number, following the usual compareTo
        // contract.
        fun compareInts(left: Int, right: Int): Int = left compareTo right

        // Always throws.
        fun unsupportedReified() {
            throw UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.")
        }

        // fromIndex is inclusive and toIndex exclusive; nothing is written when fromIndex is not
        // below toIndex.
        fun fillWithNull(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
            for (i in fromIndex until toIndex) array[i] = null
        }

        // Loads the public list from "/videos.json" with no token. This does blocking network I/O
        // on the calling thread; on Android's main thread the resulting
        // NetworkOnMainThreadException is caught in fetchVideos and an empty list is returned.
        @JvmStatic
        fun fetchFeed(context: Context): ArrayList<VideoItem> =
            fetchVideos(getServerUrl(context), null, false, 0, getUsername(context))

        // True when a non-empty token is stored.
        @JvmStatic
        fun isLoggedIn(context: Context) = getToken(context)!!.isNotEmpty()

        // Throws unless 0 <= offset, 0 <= byteCount and offset + byteCount <= size.
        fun checkBounds(size: Long, offset: Long, byteCount: Long) {
            // OR-ing the two values sets the sign bit if either is negative, so a single
            // comparison checks both; writing size - offset instead of offset + byteCount avoids
            // overflow.
            if (offset or byteCount < 0 || offset > size || size - offset < byteCount)
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }

        // Example: coerceIn(15, 0, 10) returns 10 and coerceIn(-3, 0, 10) returns 0; equal bounds
        // are allowed.
        fun coerceIn(value: Long, minimumValue: Long, maximumValue: Long): Long {
            if (minimumValue > maximumValue) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            }
            if (value < minimumValue) return minimumValue
            if (value > maximumValue) return maximumValue
            return value
        }

        // Returns the continuation's intercepted form when it is an InterceptingContinuation that
        // reports one, and the continuation unchanged otherwise.
        fun interceptContinuation(continuation: Continuation<Any?>): Continuation<Any?> {
            val impl = continuation as? InterceptingContinuation
            if (impl != null) {
                val intercepted = impl.intercepted()
                if (intercepted != null) return intercepted
            }
            return continuation
        }

        // The returned list is immutable and always has exactly one element, which may be null.
        fun listOf(item: Any?): List<Any?> = Collections.singletonList(item)

        // When a transform is given its result must be a CharSequence or null, or the cast throws
        // ClassCastException.
        fun appendElement(builder: StringBuilder, element: Any?, transform: Function1<Any?, Any?>?) {
            when {
                // A transform, when present, wins over the type-based cases below.
                transform != null -> builder.append(transform.invoke(element) as CharSequence?)
                element == null || element is CharSequence -> builder.append(element as CharSequence?)
                element is Char -> builder.append(element)
                else -> builder.append(element.toString())
            }
        }

        // Two nulls are equal; otherwise the first value's equals decides.
        fun areEqual(first: Any?, second: Any?): Boolean =
            if (first == null) second == null else first.equals(second)

        // Sizes a hash map so expectedSize entries fit under a 0.75 load factor: 2 gives 3, 6
        // gives 9, values of 2^30 or more give Int.MAX_VALUE, and negative input is returned
        // unchanged.
        fun mapCapacity(expectedSize: Int): Int {
            var capacity = expectedSize
            if (capacity >= 0) {
                capacity = if (capacity < 3) capacity + 1
                else if (capacity < 1073741824) (capacity / 0.75f + 1.0f).toInt()
                else Int.MAX_VALUE
            }
            return capacity
        }

        // Strips leading whitespace followed by "|" from each line.
        fun trimMargin(value: String): String {
            if ("|".isBlank()) {
                throw IllegalArgumentException("marginPrefix must be non-blank string.")
            }
            // Uses the same split and first/last blank-line rule as trimIndent.
            val lines = value.lines()
            val length = value.length
            val lastLine = lastIndex(lines)
            val result = ArrayList<String>()
            var index = 0
            for (item in lines) {
                val nextIndex = index + 1
                var trimmed: String? = null
                if (index < 0) {
                    throwIndexOverflow()
                    throw NullPointerException()
                }
                val line = item
                // A blank middle line never contains "|", so it is kept as it is.
                if ((index != 0 && index != lastLine) || !line.isBlank()) {
                    var firstNonBlank = -1
                    for (i in 0 until line.length) {
                        if (!isBlankChar(line[i])) {
                            firstNonBlank = i
                            break
                        }
                    }
                    // The margin counts only when "|" is the first visible character; everything
                    // up to and including it is removed, so "  |a" becomes "a".
                    if (firstNonBlank != -1 && line.startsWith("|", firstNonBlank, false)) {
                        trimmed = line.substring(firstNonBlank + 1)
                    }
                    // Lines without the margin are kept unchanged, including their indentation, so
                    // " b" stays " b".
                    if (trimmed == null) trimmed = line
                }
                if (trimmed != null) result.add(trimmed)
                index = nextIndex
            }
            val builder = StringBuilder(length)
            result.joinTo(builder, "\n")
            return builder.toString()
        }

        // The new holder serves as both receiver and completion, so the block's result is
        // delivered back to the holder itself.
        fun newCoroutineHolder(block: Function2<Any?, Any?, Any?>): CoroutineHolder {
            val holder = CoroutineHolder()
            // result holds the continuation created by startCoroutineBlock; the block is not
            // resumed here.
            holder.result = startCoroutineBlock(holder, holder, block); return holder
        }

        fun arrayIterator(array: Array<Any?>): ArrayCursor = ArrayCursor(array)

        // Always throws ArithmeticException.
        fun throwIndexOverflow() {
            throw ArithmeticException("Index overflow has happened.")
        }

        // Always throws, naming the property in the message, with the trace trimmed to start at
        // the caller.
        fun throwUninitializedProperty(propertyName: String) {
            val e = UninitializedPropertyAccessException("lateinit property $propertyName has not been initialized")
            sanitizeStackTrace(AppUtils.Companion::class.java.name, e)
            throw e
        }

        // A single element minus its own key leaves the empty context; any other key leaves the
        // element as is.
        fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
            return if (areEqual(element.key, key)) EmptyCoroutineContext
            else element
        }

        // Reads the same stored position as getVideoProgress, but only while
        // VideoFeedActivity.appContext is set; otherwise -1.
        @JvmStatic
        fun getFeedVideoProgress(videoId: String?): Long {
            if(videoId == null) return -1L
            val activity = VideoFeedActivity.appContext ?: return -1L
            val sp = activity.getSharedPreferences("video_progress_cache", Context.MODE_PRIVATE)
            return sp.getLong("pos_" + Integer.toHexString(videoId.hashCode()), -1L)
        }

        // Accepts radixes 2 through 36, the range Character digit conversion supports.
        fun checkRadix(radix: Int) {
            if(2 > radix || radix >= 37) throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
        }

        // Adding the empty context returns base unchanged; otherwise each element of context is
        // folded onto base with ContextFolds.PLUS.
        fun plusContext(base: CoroutineContext, context: CoroutineContext): CoroutineContext {
            // The identity check with !== works because EmptyCoroutineContext is a single object.
            return if(context !== EmptyCoroutineContext) context.fold(base, ContextFolds.PLUS) as CoroutineContext
            else base
        }

        // Wraps block so it can be started later with receiver and completion; nothing runs yet.
        fun startCoroutineBlock(receiver: Any?, completion: Continuation<Any?>, block: Function2<Any?, Any?, Any?>): Continuation<Any?> {
            // A compiled SuspendLambda builds its own continuation through create.
            if(block is SuspendLambda) return block.create(receiver, completion)
            val context = completion.context
            // Other function objects are wrapped: RestrictedSuspendLambda when completion has the
            // empty context, SuspendLambdaWithContext, which also keeps that context, otherwise.
            return if(context === EmptyCoroutineContext) RestrictedSuspendLambda(receiver, completion, block)
            else SuspendLambdaWithContext(completion, context, block, receiver)
        }

        // Equal positions pass; only a start beyond the end throws.
        fun checkToIndex(startPosition: Int, endPosition: Int) {
            if(startPosition > endPosition) throw IndexOutOfBoundsException("toIndex ($startPosition) is greater than size ($endPosition).")
        }

        // Reads the "paused_" key that the progress savers write; a null id, a missing context or
        // no entry gives false.
        @JvmStatic
        fun isFeedVideoPaused(videoId: String?): Boolean {
            if(videoId == null) return false
            val activity = VideoFeedActivity.appContext ?: return false
            val sp = activity.getSharedPreferences("video_progress_cache", Context.MODE_PRIVATE)
            return sp.getBoolean("paused_" + Integer.toHexString(videoId.hashCode()), false)
        }

        // Inverse of saveDrafts: each stored key is read back into the field saveDrafts took it
        // from, with empty strings, 0 and false as defaults for absent keys.
        @JvmStatic
        fun loadDrafts(context: Context): ArrayList<ChartEntry> {
            val out = ArrayList<ChartEntry>()
            try {
                val file = File(context.filesDir, "drafts.json")
                // A missing file is not an error and yields an empty list.
                if (!file.exists()) return out
                val reader = BufferedReader(FileReader(file))
                val builder = StringBuilder()
                reader.use {
                    while (true) {
                        // readLine drops line breaks; that is harmless for the single-line text
                        // JSONArray.toString produces in saveDrafts.
                        val line = it.readLine() ?: break
                        builder.append(line)
                    }
                }
                val arr = JSONArray(builder.toString())
                for(index in 0 until arr.length()) {
                    // Entries that are not JSON objects are skipped rather than failing the whole
                    // load.
                    val entry = arr.optJSONObject(index) ?: continue
                    // "path" is the only required key, since getString below throws without it.
                    if (!entry.has("path")) continue
                    val draft = ChartEntry()
                    draft.title = entry.getString("path")
                    draft.path = entry.optString("caption", "")
                    draft.coverPath = entry.optString("desc", "")
                    draft.author = entry.optString("author", "")
                    draft.timestamp = entry.optLong("time", 0L)
                    draft.selected = entry.optBoolean("published", false)
                    draft.failed = entry.optBoolean("failed", false)
                    draft.errorMessage = entry.optString("errorMessage", "")
                    draft.errorDetail = entry.optString("errorDetail", "")
                    out.add(draft)
                }
            } catch (_: Exception) {}
            return out
        }

        // Returns the element when its key equals key and null otherwise.
        fun getContextElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
            return if(element.key != key) null
    else element
        }

        // Throws a bare NullPointerException for null, with the trace trimmed to the caller.
        @JvmStatic
        fun checkNotNull(value: Any?) {
            if(value == null) {
                val e = NullPointerException()
                sanitizeStackTrace(AppUtils.Companion::class.java.name, e)
                throw e
            }
        }

        // Same as checkNotNull but with a caller-supplied message.
        fun requireNotNull(value: Any?, message: String) {
            if(value == null) {
                val e = NullPointerException(message)
                sanitizeStackTrace(AppUtils.Companion::class.java.name, e)
                throw e
            }
        }

        // The message names the expression that was null, for example "foo() must not be null".
        fun checkExpressionNotNull(value: Any?, expression: String) {
            if (value == null) {
                val e = NullPointerException("$expression must not be null")
                sanitizeStackTrace(AppUtils.Companion::class.java.name, e)
                throw e
            }
        }

        // The message names the method that received the null argument, found by walking the
        // current thread's stack.
        fun checkParameterNotNull(value: Any?, paramName: String) {
            if (value == null) {
                val stackTrace = Thread.currentThread().stackTrace
                val name = AppUtils.Companion::class.java.name
                // Skip to the first frame of this class, then past all of its frames to reach the caller.
                var i = 0
                // The search always ends, because this method's own frame belongs to the class
                // being looked for.
                while (stackTrace[i].className != name) i++
                while (stackTrace[i].className == name) i++
                val element = stackTrace[i]
                val message = "Parameter specified as non-null is null: method " + element.className + "." +
                    element.methodName + ", parameter " + paramName
                val e = NullPointerException(message)
                sanitizeStackTrace(AppUtils.Companion::class.java.name, e)
                throw e
            }
        }

        // Drops every stack frame up to and including the last one belonging to className.
        fun sanitizeStackTrace(className: String, throwable: RuntimeException) {
            // Example: frames Companion, Companion, Caller, Other become Caller, Other.
            val stackTrace = throwable.stackTrace
            val size = stackTrace.size
            var last = -1
            for (i in 0 until size) {
                if (className == stackTrace[i].className) last = i
            }
            // When no frame matches, last goes from -1 to 0 and the whole trace is kept.
            last++
            throwable.stackTrace = Arrays.copyOfRange(stackTrace, last, size)
        }

        // Every method other than "GET" and "HEAD" is allowed a body; the comparison is
        // case-sensitive, so "get" counts as allowing one.
        fun permitsRequestBody(method: String): Boolean =
            !areEqual(method, "GET") && !areEqual(method, "HEAD")

        // With no pending cause, an exception from close propagates; with one, it is attached to
        // the cause as suppressed so the original failure is not lost.
        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close()
                } else {
                    try {
                        closeable.close()
                    } catch (e: Throwable) {
                        cause.addSuppressed(e)
                    }
                }
            }
        }

        // Posts even when already on the main thread, so the runnable runs later rather than
        // inline.
        @JvmStatic
        fun runOnMainThread(runnable: Runnable) {
            // A new Handler is created for each call, bound to the main looper.
            Handler(Looper.getMainLooper()).post(runnable)
        }

        // Without ignoreCase only exact matches count; with it, 'a' and 'A' match through their
        // upper-case forms.
        fun charEquals(first: Char, second: Char, ignoreCase: Boolean): Boolean {
            if (first == second) return true
            if (!ignoreCase) return false
            val upperFirst = Character.toUpperCase(first)
            val upperSecond = Character.toUpperCase(second)
            // The lower-case comparison catches characters whose upper-case forms differ but whose
            // lower-case forms agree.
            return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond)
        }

        // Returns "" when no avatar has been saved.
        @JvmStatic
        fun getAvatar(context: Context): String? {
            return context.getSharedPreferences("landelor_account", Context.MODE_PRIVATE)
                .getString("avatar", "")
        }

        // Builds a VideoItem from one server record, resolving relative media paths against
        // baseUrl and setting the liked and favourite flags for myUsername.
        @JvmStatic
        fun parseVideo(json: JSONObject, baseUrl: String, myUsername: String?): VideoItem? {
            // Only records whose review_status is "approved" are kept; a missing status counts as
            // "pending", so such a record returns null.
            if (json.optString("review_status", "pending") != "approved") return null
            var url = json.optString("url", "")
            // Values already starting with "http", https included, are used as they are; others
            // get baseUrl with exactly one slash, so "v/1.mp4" and "/v/1.mp4" both become baseUrl
            // + "/v/1.mp4".
            if (!url.startsWith("http")) url = "$baseUrl${if (url.startsWith("/")) "" else "/"}$url"
            var cover = json.optString("cover", "")
            if (cover.isNotEmpty()) {
                if (!cover.startsWith("http")) cover = "$baseUrl${if (cover.startsWith("/")) "" else "/"}$cover"
            } else cover = ""
            val item = VideoItem(json.optString("id", ""), url, cover, json.optString("desc", ""), json.optString("author", ""))
            item.avatar     = json.optString("avatar", "")
            item.nickname   = json.optString("nickname", "")
            item.songName   = json.optString("songName", "")
            item.device     = json.optString("device", "")
            item.rating     = json.optString("rating", "")
            item.score      = json.optInt("score", -1)
            // A negative integer result triggers a second read as a double: a positive value is
            // truncated, anything else gives -1. A stored score of 0 is kept as 0.
            if (item.score < 0) {
                val scoreDouble = json.optDouble("score", -1.0)
                item.score = if (scoreDouble > 0) scoreDouble.toInt() else -1
            }
            item.accuracy = json.optDouble("accuracy", 0.0).toFloat()
            json.optDouble("error", 0.0)
            item.combo     = json.optInt("combo", 0)
            json.optInt("perfect", 0); json.optInt("good", 0); json.optInt("bad", 0)
            item.miss      = json.optInt("miss", 0)
            item.likes     = json.optInt("likes", 0)
            item.comments  = json.optInt("comments", 0)
            item.collected = json.optInt("collected", 0)
            // With a null or empty username the liked and favourite flags are not touched;
            // otherwise each flag is set on the first exact match in its array.
            if (myUsername != null && myUsername.isNotEmpty()) {
                json.optJSONArray("liked_users")?.let { arr -> for (i in 0 until arr.length()) if (myUsername == arr.optString(i, "")) { item.likedByMe = true; break } }
                json.optJSONArray("fav_users")?.let  { arr -> for (i in 0 until arr.length()) if (myUsername == arr.optString(i, "")) { item.favorited = true; break } }
            }
            json.optString("review_status", "pending")
            json.optLong("reviewed_at", 0L)
            // Only the 360, 480 and 720 keys are read, each resolved against baseUrl like url;
            // empty entries are left out of item.qualities.
            json.optJSONObject("qualities")?.let { qobj ->
                for (q in arrayOf("360", "480", "720")) {
                    var qualityUrl = qobj.optString(q, ""); if (qualityUrl != null && qualityUrl.isNotEmpty()) {
                        if (!qualityUrl.startsWith("http")) qualityUrl = "$baseUrl${if (qualityUrl.startsWith("/")) "" else "/"}$qualityUrl"
                        item.qualities[q] = qualityUrl
                    }
                }
            }
            return item
        }

        // Null values are stored as "", which isLoggedIn and the token checks treat as logged out.
        @JvmStatic
        fun saveLogin(context: Context, token: String?, username: String?) {
            context.getSharedPreferences("landelor_account", Context.MODE_PRIVATE).edit()
                .putString("token", token ?: "")
                .putString("username", username ?: "")
                .apply()
        }

        // Counterpart of isFeedVideoPaused that takes its Context from MainActivity.appContext.
        @JvmStatic
        fun isVideoPaused(videoId: String?): Boolean {
            if(videoId == null) return false
            val activity = MainActivity.appContext ?: return false
            val sp = activity.getSharedPreferences("video_progress_cache", Context.MODE_PRIVATE)
            return sp.getBoolean("paused_" + Integer.toHexString(videoId.hashCode()), false)
        }

        fun isBlankChar(c: Char) = Character.isWhitespace(c) || Character.isSpaceChar(c)

        // Keeps the range's endpoints and replaces its step, so 1..10 with step 3 gives 1, 4, 7,
        // 10.
        fun recomputeLayout(range: IntRange, step: Int): IntProgression {
            if (step <= 0) throw IllegalArgumentException("Step must be positive, was: $step.")
            // The sign of the new step follows the direction of range.
            val signedStep = if (range.step > 0) step else -step
            return IntProgression.fromClosedRange(range.first, range.last, signedStep)
        }

        // Blocking call; any non-200 status, feed error or exception ends in an empty list, so
        // callers cannot tell a failure from an empty result.
        @JvmStatic
        fun fetchVideos(baseUrl: String, token: String?, feed: Boolean, limit: Int, myUsername: String?): ArrayList<VideoItem> {
            return try {
                // The feed endpoint carries the URL-encoded token and limit with offset fixed at
                // 0; otherwise the static list is fetched and token and limit are ignored.
                val endpoint = if (feed) "/api/feed?token=${URLEncoder.encode(token ?: "", "UTF-8")}&limit=$limit&offset=0"
                               else      "/videos.json"
                val conn = URL("$baseUrl$endpoint").openConnection() as HttpURLConnection
                conn.connectTimeout = 8000
                conn.readTimeout    = 8000
                // Both timeouts are 8 seconds, and the X-Enc header is sent with every request.
                conn.setRequestProperty("X-Enc", "1")
                val code = conn.responseCode
                // The connection is released before returning on a non-200 status.
                if (code != 200) { conn.disconnect(); return ArrayList() }
                // The body is obtained through Crypto.readAndDecrypt rather than read directly
                // from the stream.
                val raw = Crypto.readAndDecrypt(conn, code)
                conn.disconnect()

                val arr: org.json.JSONArray
                if (feed) {
                    val json = org.json.JSONObject(raw)
                    // A feed response must carry "ok": true; a missing or empty "items" array
                    // yields an empty list.
                    if (!json.optBoolean("ok", false)) return ArrayList()
                    arr = json.optJSONArray("items") ?: org.json.JSONArray()
                } else {
                    // The static endpoint's body must be a bare JSON array.
                    arr = org.json.JSONArray(raw)
                }
                val list = ArrayList<VideoItem>()
                for (i in 0 until arr.length()) {
                    // Records rejected by parseVideo are skipped, but an entry that is not a JSON
                    // object makes getJSONObject throw, and the catch then discards the whole
                    // list.
                    parseVideo(arr.getJSONObject(i), baseUrl, myUsername)?.let { list.add(it) }
                }
                list
            } catch (_: Exception) { ArrayList() }
        }
    }
}
