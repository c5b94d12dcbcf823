package app.callbacks;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

/**
 * Result of a follow toggle, which arrives on a worker thread; it hands the result to the UI
 * thread. Kind 0 is a followers row, 1 a MainActivity feed row, 2 a search account row and 3 a
 * VideoFeedActivity row. state is the requested state for kinds 0 and 2 and the state before the
 * toggle for kinds 1 and 3, as the tasks it posts expect.
 */
public final class JsonResponseCallback implements JsonResultCallback {
    public final int kind;
    public final Object host;
    public final Object target;
    public final boolean state;
    public final RecyclerView.ViewHolder holder;

    public JsonResponseCallback(Object host, Object target, boolean state, RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.host = host;
        this.target = target;
        this.state = state;
        this.holder = holder;
    }

    public JsonResponseCallback(AppCompatActivity host, boolean state, String username, RecyclerView.ViewHolder holder, int kind) {
        this(host, username, state, holder, kind);
    }

    @Override
    public void onResult(boolean ok, JSONObject json) {
        switch (kind) {
            case 0: {
                FollowersAdapter adapter = (FollowersAdapter) host;
                adapter.activity.runOnUiThread(new FollowToggleTask((AccountInfo) target,
                        (VideoViewHolder) holder, adapter, json, ok, state));
                return;
            }
            case 2: {
                SearchResultAdapter adapter = (SearchResultAdapter) host;
                adapter.activity.runOnUiThread(new DeferredUpdate(adapter, ok, (ProfileDraft) target,
                        json != null ? json.optBoolean("following", state) : state, (GridViewHolder2) holder));
                return;
            }
            default: {
                AppCompatActivity activity = (AppCompatActivity) host;
                activity.runOnUiThread(new FollowToggleTask(activity, ok, json, state, (String) target, holder, kind));
            }
        }
    }
}
