/*
 * Runs one of ten numbered jobs, or a default image load, chosen by type, with target and arg cast
 * to whatever that job needs. Some jobs block on work: the user search request, copying and
 * importing a skin archive, and video preloading. These hand results to the screen through
 * runOnUiThread. Other jobs change views directly, so they must run where those views may be
 * touched. Type 3 posts a type 4 instance of this class on the UI thread to report its failure.
 * Any throwable, checked or not, leaves run() as it was thrown.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ColorRes;
import app.core.StringRes;
import app.landelor.support.AppUtils;
import com.ralvetix.landelor.ui.ResultActivity;
import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.ui.SearchActivity;
import com.ralvetix.landelor.ui.SettingsActivity;
import com.ralvetix.landelor.ui.SkinManager;
import com.ralvetix.landelor.ui.VideoFeedActivity;
import com.ralvetix.landelor.ui.VolunteerActivity;
import com.ralvetix.landelor.util.BroadcastApi;
import com.ralvetix.landelor.util.ImageUploader;
import com.ralvetix.landelor.util.ServerApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundTask2 implements Runnable {
    /**
     * Picks the job in run(). Values 0 to 9 each have their own case, and any other value falls to
     * the default image load.
     */
    public final int type;
    /**
     * What target and arg hold depends on type, and each case casts them to its own classes. A
     * mismatched pair therefore fails with a ClassCastException when run() executes, not at
     * construction.
     */
    public final Object target;
    public final Object arg;

    public BackgroundTask2(int type, Object target, Object arg) {
        this.type = type;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        try {
            switch (this.type) {
                case 0: {
                    ResultActivity.startHintBounce((ResultActivity) this.target, (ImageView) this.arg);
                    break;
                }
                case 1: {
                    // The proposal list is cleared and refilled in place rather than replaced, so
                    // anything already holding activity.proposals sees the new items. The badges
                    // update whichever tab is showing.
                    ReviewActivity activity = (ReviewActivity) this.target;
                    List list = (List) this.arg;
                    activity.proposals.clear();
                    activity.proposals.addAll(list);
                    activity.updateBadges();
                    // Only tab 2 gets a rebuilt adapter and empty view. On other tabs only the
                    // list and the badges change.
                    if (activity.currentTab == 2) {
                        activity.reviewList.setAdapter(new ReviewProposalAdapter(activity, activity.proposals));
                        // The empty text shows only when there are no proposals.
                        activity.emptyView.setVisibility(activity.proposals.isEmpty() ? View.VISIBLE : View.GONE);
                        activity.emptyView.setText("\u6682\u65e0\u5f85\u5904\u7406\u63d0\u6848");
                        break;
                    }
                    break;
                }
                case 2: {
                    SearchActivity activity = (SearchActivity) this.target;
                    // The request and parsing run on the calling thread. The activity is only
                    // touched through runOnUiThread at the end.
                    String query = (String) this.arg;
                    ArrayList all = new ArrayList();
                    try {
                        String tk = AppUtils.getToken(activity);
                        String me = AppUtils.getUsername(activity);
                        String server = AppUtils.getServerUrl(activity);
                        // The token parameter is appended only for a non-null, non-empty token.
                        // Otherwise the URL ends right after the encoded query.
                        ServerApi.Resp resp = ServerApi.get(server + "/api/users/search?q=" + ServerApi.enc(query) + ((tk != null && !tk.isEmpty()) ? "&token=" + ServerApi.enc(tk) : ""));
                        if (resp.ok()) {
                            JSONArray arr = new JSONArray(resp.body);
                            // Missing keys fall back to empty strings, 0 or false through the opt*
                            // defaults, so partial records still appear. A JSON error partway
                            // through the array keeps the entries added before it.
                            for (int index = 0; index < arr.length(); index++) {
                                JSONObject u = arr.getJSONObject(index);
                                ProfileDraft p = new ProfileDraft();
                                p.name = "";
                                p.bio = "";
                                p.avatarPath = "";
                                p.location = "";
                                p.gender = 0;
                                p.isPublic = false;
                                p.isEnabled = false;
                                p.name = u.optString("username", "");
                                // the signed-in user is left out of the results
                                if (!p.name.equals(me)) {
                                    p.bio = u.optString("nickname", "");
                                    p.avatarPath = u.optString("avatar", "");
                                    p.location = u.optString("bio", "");
                                    p.gender = u.optInt("followers", 0);
                                    p.isPublic = u.optBoolean("is_following", false);
                                    p.isEnabled = u.optBoolean("follows_me", false);
                                    all.add(p);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // This runs even when the request or parsing failed. A failed search therefore
                    // publishes an empty list, replacing earlier results. The list is swapped on the
                    // UI thread, together with the notify, so a layout never sees it unannounced.
                    final ArrayList result = all;
                    activity.runOnUiThread(() -> {
                        activity.accountItems = result;
                        // SearchActivityTask type 5 runs inline inside the posted lambda, after
                        // the swap, so it reads the new accountItems.
                        new SearchActivityTask(activity, 5).run();
                    });
                    break;
                }
                case 3: {
                    SettingsActivity activity = (SettingsActivity) this.target;
                    // The URI's stream is copied to a timestamped .zip in the cache directory and
                    // handed to SkinManager.importSkin. The imported entry then becomes the
                    // selected skin.
                    Uri uri = (Uri) this.arg;
                    File tmp = null;
                    try {
                        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                        // A null stream is turned into an exception so that it takes the same
                        // failure path as an I/O error.
                        if (in == null) {
                            throw new Exception("open failed");
                        }
                        tmp = new File(activity.getCacheDir(), "skin_import_" + System.currentTimeMillis() + ".zip");
                        try (OutputStream out = new FileOutputStream(tmp)) {
                            byte[] buf = new byte[8192];
                            // Copies in 8192-byte chunks until read returns 0 or -1. The loop body
                            // is empty because the write happens in the update clause.
                            for (int r; (r = in.read(buf)) > 0; out.write(buf, 0, r)) {
                            }
                        }
                        in.close();
                        }
                        SkinManager.SkinEntry entry = SkinManager.importSkin(activity, tmp);
                        // A null import result is also sent to the failure path, so the selection
                        // changes only for a real entry.
                        if (entry == null) {
                            throw new Exception("import returned null");
                        }
                        SkinManager.setSelectedSkinId(activity, entry.id);
                        activity.runOnUiThread(new UiTask(activity, 9));
                        break;
                    } catch (Exception e) {
                        // The exception is carried to a type 4 instance on the UI thread, which
                        // shows it in a toast.
                        activity.runOnUiThread(new BackgroundTask2(4, activity, e));
                        if (tmp != null && tmp.exists()) {
                            tmp.delete();
                            break;
                        }
                        break;
                    } finally {
                        // Runs on every exit, including the break on success, so the copied
                        // archive is removed after both outcomes. The exists check skips a second
                        // delete after the catch has already removed it.
                        if (tmp != null && tmp.exists()) {
                            tmp.delete();
                        }
                    }
                }
                case 4: {
                    // Posted by case 3 on the UI thread, with arg being the import exception.
                    SettingsActivity activity = (SettingsActivity) this.target;
                    Object[] formatArgs = new Object[1];
                    Exception exc = (Exception) this.arg;
                    int messageId = StringRes.toast_skin_import_failed;
                    formatArgs[0] = exc.getMessage();
                    // The exception message fills the format argument of the string.
                    Toast.makeText(activity, activity.getString(messageId, formatArgs), Toast.LENGTH_LONG).show();
                    break;
                }
                case 5: {
                    VideoFeedActivity activity = (VideoFeedActivity) this.target;
                    // Opens the comment sheet for the first playlist item whose id equals videoId.
                    // An unknown id does nothing, and each item.id must be non-null for the equals
                    // call.
                    String videoId = (String) this.arg;
                    Iterator it = activity.playlist.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        VideoItem item = (VideoItem) it.next();
                        if (item.id.equals(videoId)) {
                            activity.showCommentSheet(item);
                            break;
                        }
                    }
                    break;
                }
                case 6: {
                    Context context = (Context) this.target;
                    String url = VideoPreloadCache.getPlaybackUrl(context, (VideoItem) this.arg);
                    // A null or empty playback URL means there is nothing to fetch.
                    if (url != null && !url.isEmpty()) {
                        HashSet<String> set = VideoPreloadCache.queuedUrls;
                        boolean shouldQueue = false;
                        // The check and the add share one lock on queuedUrls, so two of these
                        // tasks cannot both claim the same URL. For example, a task arriving while
                        // another is still in preload finds the URL in the set and stops. A cached
                        // file of length 0 counts as missing and is fetched again.
                        synchronized (set) {
                            // queue only when not already queued and not yet cached
                            if (!set.contains(url)) {
                                File file = VideoPreloadCache.getVideoFile(context, url);
                                if (!file.exists() || file.length() <= 0) {
                                    shouldQueue = true;
                                }
                            }
                            if (shouldQueue) {
                                set.add(url);
                            }
                        }
                        if (shouldQueue) {
                            // On success and on failure alike, the URL leaves the set and
                            // trimCache is called, so a later task may try the URL again. The
                            // failure itself is rethrown.
                            try {
                                VideoPreloadCache.preload(context, url);
                            } catch (Throwable th) {
                                synchronized (VideoPreloadCache.queuedUrls) {
                                    VideoPreloadCache.queuedUrls.remove(url);
                                }
                                VideoPreloadCache.trimCache(context);
                                throw th;
                            }
                            synchronized (set) {
                                set.remove(url);
                            }
                            VideoPreloadCache.trimCache(context);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                case 7: {
                    VolunteerActivity activity = (VolunteerActivity) this.target;
                    // For each bucket, adds a bold heading with its text and below it one view of
                    // names. Nothing happens when the container is null.
                    List buckets = (List) this.arg;
                    if (activity.volunteerContainer != null) {
                        activity.volunteerContainer.removeAllViews();
                        for (MessageBucket key : (List<MessageBucket>) buckets) {
                            TextView keyView = new TextView(activity);
                            LinearLayout.LayoutParams kp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Converts dp to px with rounding: at density 2.0 the 22dp margin
                            // gives 44.5, which is cast to 44 px. The 6dp margin and the 4dp extra
                            // line spacing below use the same formula.
                            kp.topMargin = (int) ((activity.getResources().getDisplayMetrics().density * 22.0f) + 0.5f);
                            keyView.setLayoutParams(kp);
                            keyView.setText(key.text);
                            keyView.setTextColor(activity.getColor(ColorRes.primary));
                            keyView.setTextSize(15.0f);
                            keyView.setTypeface(keyView.getTypeface(), Typeface.BOLD);
                            activity.volunteerContainer.addView(keyView);
                            TextView namesView = new TextView(activity);
                            LinearLayout.LayoutParams np = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            np.topMargin = (int) ((activity.getResources().getDisplayMetrics().density * 6.0f) + 0.5f);
                            namesView.setLayoutParams(np);
                            StringBuilder names = new StringBuilder();
                            // A separator goes before every name but the first. A bucket with one
                            // name therefore shows no separator, and an empty bucket shows empty
                            // text.
                            for (int i = 0; i < key.list.size(); i++) {
                                if (i > 0) {
                                    names.append("\u3001");
                                }
                                names.append((String) key.list.get(i));
                            }
                            namesView.setText(names.toString());
                            namesView.setTextColor(activity.getColor(ColorRes.text_secondary));
                            namesView.setTextSize(14.0f);
                            namesView.setLineSpacing((float) ((int) ((activity.getResources().getDisplayMetrics().density * 4.0f) + 0.5f)), 1.0f);
                            activity.volunteerContainer.addView(namesView);
                        }
                        break;
                    } else {
                        break;
                    }
                }
                case 8: {
                    // Types 8 and 9 only forward to BroadcastApi: 8 loads the list for the
                    // callback in arg, and 9 passes a list to the callback held in target.
                    BroadcastApi.loadList((Context) this.target, (BroadcastApi.ListCallback) this.arg);
                    break;
                }
                case 9: {
                    BroadcastApi.notifyList((BroadcastApi.ListCallback) this.target, (List) this.arg);
                    break;
                }
                default: {
                    // Here target holds the string and arg the ImageView, the reverse of case 0's
                    // order.
                    ImageUploader.fetchAndShow((ImageView) this.arg, (String) this.target);
                }
            }
        } catch (Throwable th) {
            // Rethrows whatever a case threw without wrapping it, including case 6's rethrown
            // Throwable. The outer throw is never reached and only ends the block.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
