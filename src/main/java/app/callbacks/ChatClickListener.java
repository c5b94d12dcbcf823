/*
 * One listener class serves two chat controls, with the mode fixed at construction.
 * activity.canSend is read on every click, so a change to it takes effect without creating a new
 * listener.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ralvetix.landelor.ui.ChatActivity;
import com.ralvetix.landelor.ui.ImagePickerActivity;

/** ChatActivity 的点击：mode 0 关闭页面；其他 mode 打开图片选择，不能发送时给出提示。 */
public final class ChatClickListener implements View.OnClickListener {
        public final ChatActivity activity;
        public final int mode;

        public ChatClickListener(ChatActivity activity, int mode) {
            this.activity = activity; this.mode = mode;
        }

        @Override
        public final void onClick(View v) {
            // Any mode other than 0, not only 1, goes to the image-send path.
            switch (mode) {
                case 0: onBackPressedCompat(); break;
                default: onSendImage(); break;
            }
        }

        private void onBackPressedCompat() {
            activity.finish();
        }

        private void onSendImage() {
            if (activity.canSend) {
                Intent intent = new Intent(activity, ImagePickerActivity.class);
                // The picker's result reaches the activity's result handling only if that handling
                // checks this same request code, 4101.
                activity.startActivityForResult(intent, 4101);
            }else {
                Toast.makeText(activity, "互相关注或对方回复后才能继续发送", Toast.LENGTH_SHORT).show();
            }
        }
    }
