/*
 * Runs one of twelve unrelated jobs picked by mode, casting target to the type that job expects,
 * so the caller must pair the two correctly; a wrong pairing throws ClassCastException when run.
 * Modes 5, 6, 8 and the default branch do network or file work and post their result through the
 * activity's runOnUiThread, so they are meant for a worker thread. The other modes start an
 * activity, show a toast or change a view right away, which belongs on the main thread. In modes
 * 5, 6 and the default branch, failures are caught inside run.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.ImportChartActivity;
import com.ralvetix.landelor.ui.ImportSkinActivity;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.PlayRecorderActivity;
import com.ralvetix.landelor.ui.ProfileEditActivity;
import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.ui.SettingsActivity;
import com.ralvetix.landelor.ui.VolunteerActivity;
import com.ralvetix.landelor.util.InfoFileUtils;
import com.ralvetix.landelor.util.ReviewApi;
import com.ralvetix.landelor.util.ServerApi;
import com.ralvetix.landelor.util.ZipPackUtils;

import app.core.StringIds;
import app.landelor.support.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

// 按 mode 分派的 Runnable：页面跳转、提示、谱面下载解压、资料/审核/志愿者名单加载等
public final class UiTask implements Runnable {
    public final int mode;
    public final Object target;

    public UiTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int index = this.mode;
        Object captured = this.target;
        switch (index) {
            case 0: {
                ImportChartActivity activity = (ImportChartActivity) captured;
                Context context = activity;
                Intent intent = new Intent(context, LocalChartActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing LocalChartActivity and
                // closes the activities above it instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                return;
            }
            case 1: {
                ImportSkinActivity skinActivity = (ImportSkinActivity) captured;
                Toast.makeText(skinActivity, StringIds.toast_skin_import_success, Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                ((VideoFeedHolder) captured).boostTip.setVisibility(View.GONE);
                return;
            }
            case 3: {
                ((MultiCallback) captured).removeMessage(false);
                return;
            }
            case 4: {
                ((LandelorDialog) captured).dialog.dismiss();
                return;
            }
            case 5: {
                PlayRecorderActivity recorderActivity = (PlayRecorderActivity) captured;
                String chartNameExtra = recorderActivity.getIntent().getStringExtra("chartName");
                // A missing chartName extra becomes "", which lets the info file's name fill in
                // the title later.
                String chartName = chartNameExtra != null ? chartNameExtra : "";
                String mp3 = null;
                String chartJson = null;
                String background = null;
                String songTitle = chartName;
                String artist = "";
                try {
                    // The archive is saved as chart_<chartId>.zip in the app's Downloads files
                    // directory. The connection uses a 15 s connect timeout and a 30 s read
                    // timeout.
                    File tmpZip = new File(recorderActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "chart_" + recorderActivity.chartId + ".zip");
                    URL dlUrl = new URL(AppUtils.getServerUrl(recorderActivity) + "/api/charts/" + ServerApi.encPath(recorderActivity.chartId) + "/download");
                    HttpURLConnection hcDl = (HttpURLConnection) dlUrl.openConnection();
                    hcDl.setConnectTimeout(15000);
                    hcDl.setReadTimeout(30000);
                    try (InputStream isDl = hcDl.getInputStream();
                         FileOutputStream fosDl = new FileOutputStream(tmpZip)) {
                        byte[] bufDl = new byte[8192];
                        int nRead;
                        // read returns -1 at end of stream, which ends the copy; each chunk is at
                        // most 8192 bytes.
                        while ((nRead = isDl.read(bufDl)) > 0) {
                            fosDl.write(bufDl, 0, nRead);
                        }
                    } catch (Exception e) {
                        // A failed download removes the partial file and rethrows, so the outer
                        // catch reports the failure.
                        tmpZip.delete();
                        throw e;
                    } finally {
                        hcDl.disconnect();
                    }
                    File extractDir = new File(recorderActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "charts");
                    // The detected music, chart, background and info files can each be null. A
                    // null file turns into a null path.
                    ZipPackUtils.DetectedPack detected = ZipPackUtils.extractAndDetect(tmpZip, extractDir);
                    File mp3File = detected.musicFile;
                    mp3 = mp3File != null ? mp3File.getAbsolutePath() : null;
                    File chartFile = detected.chartFile;
                    chartJson = chartFile != null ? chartFile.getAbsolutePath() : null;
                    File bgFile = detected.bgFile;
                    background = bgFile != null ? bgFile.getAbsolutePath() : null;
                    File infoFile = detected.infoFile;
                    if (infoFile != null) {
                        InfoFileUtils.Info info = InfoFileUtils.readInfoFile(infoFile);
                        if (info != null) {
                            // The intent's title takes precedence over the info name. The artist
                            // line takes the difficulty, or the level when the difficulty is
                            // empty. Example: no extra, name "Song", difficulty "" and level "12"
                            // give the title "Song" and the artist "12".
                            if (songTitle.isEmpty() && info.name != null && !info.name.isEmpty()) songTitle = info.name;
                            if (info.difficulty != null && !info.difficulty.isEmpty()) artist = info.difficulty;
                            else if (info.level != null && !info.level.isEmpty()) artist = info.level;
                        }
                    }
                    // The zip is deleted here only after every step has succeeded.
                    tmpZip.delete();
                } catch (Exception ignored) {
                    // Any failure clears the music and chart paths. Background, title and artist
                    // keep whatever was set before the error.
                    mp3 = null;
                    chartJson = null;
                }
                // The result is posted to the UI thread in every case, including with null paths.
                recorderActivity.runOnUiThread(new BackgroundTask(recorderActivity, mp3, chartJson, background, songTitle, artist, 3));
                return;
            }
            case 6: {
                ProfileEditActivity profileActivity = (ProfileEditActivity) captured;
                try {
                    String base = AppUtils.getServerUrl(profileActivity);
                    // The username is URL-encoded as UTF-8 so that spaces and non-ASCII names form
                    // a valid path segment.
                    URL url = new URL(base + "/api/users/" + URLEncoder.encode(profileActivity.username, "UTF-8") + "/profile");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);
                    // break leaves the switch and ends run, so a non-200 reply posts nothing.
                    if (connection.getResponseCode() != 200) { connection.disconnect(); break; }
                    InputStream is = connection.getInputStream();
                    // The \A delimiter makes the whole stream a single token. An empty body
                    // becomes "{}", and every field then takes its empty default.
                    Scanner sc = new Scanner(is, "UTF-8").useDelimiter("\\A");
                    String body = sc.hasNext() ? sc.next() : "{}";
                    sc.close(); is.close(); connection.disconnect();
                    JSONObject data = new JSONObject(body);
                    String nickname = data.optString("nickname", "");
                    String gender = data.optString("gender", "");
                    String bio = data.optString("bio", "");
                    // The avatar and background paths are made absolute against the same base URL
                    // before they are posted.
                    String avatar = ProfileEditActivity.toAbsoluteUrl(base, data.optString("avatar", ""));
                    String background = ProfileEditActivity.toAbsoluteUrl(base, data.optString("background", ""));
                    profileActivity.runOnUiThread(new BackgroundTask(profileActivity, nickname, gender, bio, avatar, background, 4));
                } catch (Exception ignored) {
                }
                // Reached both on success and after a swallowed error; the screen changes only
                // through the post above.
                return;
            }
            case 7: {
                // This is the onChanged hook set by ProfileFragment on GridLoadMore. It does
                // nothing until the adapter exists.
                RecyclerView.Adapter<?> adapter = ((ProfileFragment) captured).worksAdapter;
                if (adapter != null) adapter.notifyDataSetChanged();
                return;
            }
            case 8: {
                ReviewActivity reviewActivity = (ReviewActivity) captured;
                // Proposals are fetched on the calling thread and then handed to the UI thread
                // through BackgroundTask2 mode 1.
                List<ReviewApi.Proposal> items = ReviewApi.proposals(reviewActivity);
                reviewActivity.runOnUiThread(new BackgroundTask2(1, reviewActivity, items));
                return;
            }
            case 9: {
                SettingsActivity settingsActivity = (SettingsActivity) captured;
                Toast.makeText(settingsActivity, StringIds.toast_skin_import_success, Toast.LENGTH_SHORT).show();
                settingsActivity.refreshSkinList();
                return;
            }
            case 10: {
                ((CommentHolder) captured).itemView.setBackgroundColor(0);
                return;
            }
            default: {
                // Every mode not matched above lands here, so target must be a VolunteerActivity.
                VolunteerActivity volunteerActivity = (VolunteerActivity) captured;
                List<MessageBucket> names = null;
                try {
                    ServerApi.Resp r = ServerApi.get(AppUtils.getServerUrl(volunteerActivity) + "/api/volunteers");
                    // The server list is used only when the response is ok, the JSON has "ok":
                    // true and it contains a groups array.
                    if (r.ok()) {
                        JSONObject json = new JSONObject(r.body);
                        if (json.optBoolean("ok", false)) {
                            org.json.JSONArray groups = json.optJSONArray("groups");
                            if (groups != null) {
                                List<MessageBucket> loaded = new ArrayList<>();
                                for (int i = 0; i < groups.length(); i++) {
                                    JSONObject group = groups.optJSONObject(i);
                                    // Non-object entries are skipped and empty names are dropped.
                                    // A group is kept if it has a title or at least one name, so
                                    // {"title":"","names":[""]} is discarded.
                                    if (group == null) continue;
                                    MessageBucket g = new MessageBucket();
                                    g.text = group.optString("title", "");
                                    org.json.JSONArray ns = group.optJSONArray("names");
                                    if (ns != null) for (int k = 0; k < ns.length(); k++) { String s = ns.optString(k, ""); if (!s.isEmpty()) g.list.add(s); }
                                    if (!g.text.isEmpty() || !g.list.isEmpty()) loaded.add(g);
                                }
                                names = loaded;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // A failed request, a swallowed error or a reply with no usable groups all fall
                // back to the built-in list below.
                if (names == null || names.isEmpty()) {
                    names = new ArrayList<>();
                    VolunteerActivity.addGroup(names, "开发", "Member01");
                    VolunteerActivity.addGroup(names, "服务器提供", "Member02");
                    VolunteerActivity.addGroup(names, "谱师兼制键师", "Member03");
                    VolunteerActivity.addGroup(names, "谱师与制键师", "Member04", "Member05", "Member06");
                    VolunteerActivity.addGroup(names, "复杂测试", "Member07", "Member08", "Member09");
                    VolunteerActivity.addGroup(names, "基本测试", "Member10", "Member11", "Member12",
                            "Member13", "Member14", "Member15", "Member16", "Member17", "Member18", "Member19",
                            "Member20", "Member21", "Member22", "Member23", "Member24", "Member25", "Member26",
                            "Member27", "Member06", "Member28", "Member29", "Member30", "Member31",
                            "Member32", "Member11", "Member33", "Member34", "Member35",
                            "Member36", "...");
                }
                // The chosen list goes to the UI thread through BackgroundTask2 mode 7.
                volunteerActivity.runOnUiThread(new BackgroundTask2(7, volunteerActivity, names));
                return;
            }
        }
    }
}
