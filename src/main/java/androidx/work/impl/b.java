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
    public final int kind;
    public final Object target;
    public final Object arg;
    public final boolean flag;

    // 参数顺序：(目标, 参数, 标志, 分支)
    public b(Object tar, Object arg, boolean flag, int kind) {
        this.kind = kind;
        this.target = tar;
        this.arg = arg;
        this.flag = flag;
    }

    // 参数顺序：(目标, 标志, 参数, 分支)
    public b(Object tar, boolean flag, Object arg, int kind) {
        this.kind = kind;
        this.target = tar;
        this.flag = flag; 
        this.arg = arg; 
    }

    @Override  
    public final void run() {
        boolean f = this.flag;
        // arg must have the type its branch casts to, or run throws ClassCastException. In every
        // branch except 5, the flag picks the success path.
        switch(this.kind) {
            case 1: {
                LocalChartActivity act = (LocalChartActivity)this.target;
                String msg = (String)this.arg;
                // getClass only forces a NullPointerException here when the activity is null.
                act.getClass();
                Toast.makeText(act, f ? "上传成功，等待审核通过后可见" : a_2.concat("上传失败：", msg), Toast.LENGTH_LONG).show();
                return;
            }
            case 2: {
                LoginActivity act2 = (LoginActivity)this.target;
                String msg2 = (String)this.arg;
                act2.getClass();
                Toast.makeText(act2, msg2, Toast.LENGTH_LONG).show();
                // Only failure re-enables the send button. On success the countdown is set to 60
                // before the post, so it is in place when the task runs.
                if(f) {
                    act2.codeCountdown.set(60);
                    Handler h = new Handler(Looper.getMainLooper());
                    act2.getClass();
                    h.post(new TaskRunnable(1, act2, h));
                } else {
                    act2.sendCodeButton.setEnabled(true);
                }
                return;
            }
            case 3: {
                MainActivity main = (MainActivity)this.target;
                JSONObject json = (JSONObject)this.arg;
                main.getClass();
                if(f) {
                    if(json.optBoolean("proposal", false)) {
                        Toast.makeText(main, "已提交删除提案，等待其他审核员同意", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(main, "已删除", Toast.LENGTH_SHORT).show();
                        Handler h2 = main.splashHandler;
                        MainActivityTask task = main.refreshTask;
                        // Removing first keeps at most one pending refresh, so several deletes
                        // within 600 ms yield one refresh 600 ms after the last.
                        h2.removeCallbacks(task);
                        h2.postDelayed(task, 600L);
                    }
                } else {
                    Toast.makeText(main, json.optString("msg", "操作失败"), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 4: {
                ProfileFragment prof = (ProfileFragment)this.target;
                String msg3 = (String)this.arg;
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached to a context.
                Toast.makeText(prof.requireContext(), f ? "上传成功" : msg3, Toast.LENGTH_SHORT).show();
                return;
            }
            case 5: {
                ReviewActivity act3 = (ReviewActivity)this.target;
                ReviewApi.Item item = (ReviewApi.Item)this.arg;
                act3.getClass();
                // ReviewApi.act runs on whichever thread runs this; only its result moves to the
                // UI thread.
                String s = ReviewApi.act(act3, item, f);
                act3.runOnUiThread(new ActionRunnable(act3, s, f, item, 7));
                return;
            }
            default: {
                VideoFeedActivity vf = (VideoFeedActivity)this.target;
                JSONObject json2 = (JSONObject)this.arg;
                vf.getClass();
                if(f) {
                    if(json2.optBoolean("proposal", false)) {
                        Toast.makeText(vf, "已提交删除提案，等待其他审核员同意", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(vf, "已删除", Toast.LENGTH_SHORT).show();
                        vf.finish();
                    }
                } else {
                    Toast.makeText(vf, json2.optString("msg", "操作失败"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
