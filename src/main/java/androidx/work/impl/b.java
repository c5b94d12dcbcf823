/*
 * Carries a screen object, an argument and a flag, and on run shows a Toast on that screen and
 * sometimes takes a follow-up step, with the screen type chosen by kind. Both constructors store
 * the same four fields and differ only in parameter order. Branch 5 instead calls ReviewApi.act in
 * the current thread and sends the result to the UI thread through ActionRunnable.
 */
package androidx.work.impl;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.activity.result.a_2;

import app.callbacks.ActionRunnable;
import app.callbacks.MainActivityTask;
import app.callbacks.ProfileFragment;
import app.callbacks.TaskRunnable;

import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.LoginActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;
import com.ralvetix.landelor.util.ReviewApi;

import org.json.JSONObject;

/**
 * 按 kind 分派的 Runnable：各界面收到结果后的提示与后续操作。
 */
public final class b implements Runnable {
    /**
     * Kinds 1 to 5 have their own branches, while 0 or any value above 5 takes the
     * VideoFeedActivity default.
     */
    public final int kind;
    public final Object target;
    public final Object arg;
    public final boolean flag;

    // 参数顺序：(目标, 参数, 标志, 分支)
    public b(Object target, Object arg, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.flag = flag;
    }

    // 参数顺序：(目标, 标志, 参数, 分支)
    public b(Object target, boolean flag, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag; 
        this.arg = arg; 
    }

    @Override  
    public final void run() {
        boolean flag = this.flag;
        // arg must have the type its branch casts to, or run throws ClassCastException. In every
        // branch except 5, the flag picks the success path.
        switch(this.kind) {
            case 1: {
                LocalChartActivity act = (LocalChartActivity)this.target;
                String msg = (String)this.arg;
                // getClass is called only for its dereference, so a null target throws
                // NullPointerException here, before any Toast is built.
                act.getClass();
                Toast.makeText(act, flag ? "上传成功，等待审核通过后可见" : a_2.concat("上传失败：", msg), Toast.LENGTH_LONG).show();
                return;
            }
            case 2: {
                LoginActivity act = (LoginActivity)this.target;
                String msg = (String)this.arg;
                act.getClass();
                Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
                if(flag) {
                    // On success the code countdown starts at 60, and a TaskRunnable is posted on
                    // a main-looper Handler that is also passed to it; on failure the send button
                    // is enabled again.
                    act.codeCountdown.set(60);
                    Handler handler = new Handler(Looper.getMainLooper());
                    act.getClass();
                    handler.post(new TaskRunnable(1, act, handler));
                } else {
                    act.sendCodeButton.setEnabled(true);
                }
                return;
            }
            case 3: {
                MainActivity main = (MainActivity)this.target;
                JSONObject json = (JSONObject)this.arg;
                main.getClass();
                if(flag) {
                    // A success response with proposal true means the deletion became only a
                    // proposal, so nothing is refreshed; a missing key counts as false.
                    if(json.optBoolean("proposal", false)) {
                        Toast.makeText(main, "已提交删除提案，等待其他审核员同意", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(main, "已删除", Toast.LENGTH_SHORT).show();
                        // Removing the pending refreshTask before posting it again means two
                        // deletions 200 ms apart cause one refresh, 600 ms after the second.
                        Handler handler = main.splashHandler;
                        MainActivityTask task = main.refreshTask;
                        handler.removeCallbacks(task);
                        handler.postDelayed(task, 600L);
                    }
                } else {
                    // The server msg is shown, or 操作失败 when the key is absent.
                    Toast.makeText(main, json.optString("msg", "操作失败"), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 4: {
                ProfileFragment prof = (ProfileFragment)this.target;
                String msg = (String)this.arg;
                // requireContext throws if the fragment is no longer attached when this runs.
                Toast.makeText(prof.requireContext(), flag ? "上传成功" : msg, Toast.LENGTH_SHORT).show();
                return;
            }
            case 5: {
                ReviewActivity act = (ReviewActivity)this.target;
                ReviewApi.Item item = (ReviewApi.Item)this.arg;
                act.getClass();
                // ReviewApi.act runs synchronously on the current thread, and its String result,
                // the item and the flag go to ActionRunnable kind 7 on the UI thread.
                String result = ReviewApi.act(act, item, flag);
                act.runOnUiThread(new ActionRunnable(act, result, flag, item, 7));
                return;
            }
            default: {
                VideoFeedActivity vf = (VideoFeedActivity)this.target;
                JSONObject json = (JSONObject)this.arg;
                vf.getClass();
                if(flag) {
                    if(json.optBoolean("proposal", false)) {
                        Toast.makeText(vf, "已提交删除提案，等待其他审核员同意", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(vf, "已删除", Toast.LENGTH_SHORT).show();
                        // After a real deletion the feed screen closes itself, while a proposal
                        // leaves it open.
                        vf.finish();
                    }
                } else {
                    Toast.makeText(vf, json.optString("msg", "操作失败"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
