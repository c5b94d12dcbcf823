/*
 * Handles a tap on one option in a DialogBuilder list, driven by builder.dialog. That
 * MultiCallback's target must be a ConversationAdapter and its extra a ChartMeta. When the adapter
 * has a listener, the selected entry is submitted on a new thread if a token exists, or the
 * callback is run on the main thread if it does not.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.work.impl.c_2;

import app.landelor.support.AppUtils;

/** 选项弹窗里选项的点击：有回调时收起弹窗并用当前账号在后台提交所选条目（无 token 时直接回调），最后收起弹窗。 */
public final class OptionClickListener implements View.OnClickListener {
        public final DialogBuilder builder;
        public final LandelorDialog holder;

        public OptionClickListener(DialogBuilder builder, LandelorDialog holder, int index) {
            this.builder = builder;
            this.holder = holder;
        }

        @Override
        public final void onClick(View v) {
            if (builder.dialog != null) {
                // These casts assume the MultiCallback was built with a ConversationAdapter as
                // target and a ChartMeta as extra.
                ConversationAdapter adapter = (ConversationAdapter) builder.dialog.target;
                ChartMeta song = (ChartMeta) builder.dialog.extra;
                holder.animateDismiss();
                // With no listener on the adapter, nothing is sent and only the dialog is
                // dismissed.
                if (adapter.listener != null) {
                    Fragment frag = adapter.listener.scrollTarget;
                    Context context = frag.requireContext();
                    MultiCallback callback = new MultiCallback(5, frag, song);
                    String token = AppUtils.getToken(context);
                    // A null or empty token skips the thread. Otherwise song.title and the token
                    // go to c_2 together with the callback and 10.
                    if (token != null && !token.isEmpty()) {
                        new Thread(new c_2(context, token, song.title, callback, 10)).start();
                    } else {
                        // CallbackRunner with mode 3 gets the same MultiCallback on the main
                        // thread, and no request is made.
                        AppUtils.runOnMainThread(new CallbackRunner(callback, 3));
                    }
                }
            }
            holder.animateDismiss();
        }
    }
