/*
 * Click handler for ProfileFragment where the mode selects the action: bind an email through a
 * dialog, switch between the two content tabs, show the avatar full screen, pick a new avatar
 * image, slide open MainActivity's drawer, or open profile editing. Tab switches and the drawer
 * are guarded, so tapping again once the target state is reached does nothing. Image picking and
 * profile editing return their results through startActivityForResult with request codes 2002 and
 * 2003.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.landelor.support.AppUtils;
import app.core.LayoutIds;
import app.core.ViewIds;
import bridge.ActivityRef;

import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.ProfileEditActivity;

public final class ProfileClickListener implements View.OnClickListener {
    public final int mode;
    public final ProfileFragment fragment;

    public ProfileClickListener(ProfileFragment fragment, int mode) {
    this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

                    switch (mode) {
            case 0: {
        EditText etEmail = new EditText(fragment.requireContext());
        etEmail.setHint("请输入邮箱");
        etEmail.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText etCode = new EditText(fragment.requireContext());
        etCode.setHint("邮箱验证码");
        etCode.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        etCode.setMaxLines(1);
        Button btnSend = new Button(fragment.requireContext());
        btnSend.setText("发送验证码");
        btnSend.setAllCaps(false);
        LinearLayout layout = new LinearLayout(fragment.requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 24, 40, 8);
        // The dialog shows the email field, then the send button, then the code field, so the code
        // is entered after asking for it.
        layout.addView(etEmail);
        layout.addView(btnSend);
        layout.addView(etCode);
        // The send button receives only the email field. The object set as positiveStyle below
        // receives the fragment and both fields.
        btnSend.setOnClickListener(new ActionClickListener(8, fragment, etEmail));
        DialogBuilder builder = new DialogBuilder(fragment.requireContext());
        builder.title = "绑定邮箱";
        builder.customView = layout;
        androidx.transition.a_2 bindAction = new androidx.transition.a_2(fragment, etEmail, etCode, 3);
        builder.positiveText = "绑定";
        builder.positiveStyle = bindAction;
        builder.negativeText = "取消";
        builder.negativeStyle = null;
        builder.show();
    
            break;
            }
            case 1:
            
        // Tab 1 is loaded only when it is not already current, so a second tap does not reload it.
        if (fragment.tabIndex != 1) {
            fragment.tabIndex = 1;
            fragment.updateTabStyles();
            fragment.loadTab();
        }
    
            break;
            case 2: {
            
        String avatarUrl = AppUtils.getAvatar(fragment.requireContext());
        // A missing or empty avatar URL shows a toast and returns before any dialog is built.
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            Toast.makeText(fragment.requireContext(), "\u6682\u65e0\u5934\u50cf\u5927\u56fe", Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog dialog = new Dialog(fragment.requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialog_full_image);
        if (dialog.getWindow() != null) {
            // The dialog fills the screen over a transparent background.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        ImageView iv = (ImageView) dialog.findViewById(ViewIds.iv_full);
        ImageButton btnClose = (ImageButton) dialog.findViewById(ViewIds.btn_close);
        // The close button and the image itself each get a DismissClickListener bound to this
        // dialog, with modes 0 and 1.
        btnClose.setOnClickListener(new DismissClickListener(dialog, 0));
        iv.setOnClickListener(new DismissClickListener(dialog, 1));
        DisplayMetrics metrics = new DisplayMetrics();
        fragment.requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The requested size is the longer real screen side. For example, 1080 by 2400 pixels
        // gives 2400, so the image is loaded large enough for either orientation.
        int reqSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        fragment.loadImage(reqSize, iv, avatarUrl);
        dialog.show();
    
            break;
            }
            case 3: {
            
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 2002 marks the gallery pick for the fragment's result handling, and the
        // type limits the picker to images.
        fragment.startActivityForResult(intent, 2002);
    
            break;
            }
            case 4: {
            
        ActivityRef ref = fragment.sharedHolder;
        // Without a held activity reference, the click does nothing.
        if (ref != null) {
            MainActivity mainActivity = (MainActivity) ref.activity;
            // The drawerOpen flag makes a tap on an already open drawer do nothing, and it is set
            // before the animation starts.
            if (!mainActivity.drawerOpen) {
                mainActivity.drawerOpen = true;
                mainActivity.backCallback.setEnabled(true);
                mainActivity.drawerView.setVisibility(View.VISIBLE);
                int panelW = mainActivity.drawerPanel.getWidth();
                // Before the first layout the panel width can be 0, so half the screen width is
                // used instead; for example, 540 on a screen 1080 pixels wide.
                if (panelW <= 0) panelW = mainActivity.screenWidth / 2;
                // The panel starts shifted right by its own width and the scrim starts fully
                // transparent. Both then animate over 260 ms, to position 0 and full opacity.
                mainActivity.drawerPanel.setTranslationX(panelW);
                mainActivity.drawerScrim.setAlpha(0f);
                mainActivity.drawerPanel.animate().translationX(0f).setDuration(260)
                        .setInterpolator(new AccelerateDecelerateInterpolator()).start();
                mainActivity.drawerScrim.animate().alpha(1f).setDuration(260)
                        .setInterpolator(new AccelerateDecelerateInterpolator()).start();
            }
        }
    
            break;
            }
            case 5: {
            
        String username = AppUtils.getUsername(fragment.requireContext());
        // Editing needs a stored username; an empty one shows a toast instead of opening
        // ProfileEditActivity.
        if (username.isEmpty()) {
            Toast.makeText(fragment.requireContext(), "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            fragment.startActivityForResult(new Intent(fragment.requireContext(), ProfileEditActivity.class), 2003);
        }
    
            break;
            }
            default:
            
        // The default mode selects tab 0, with the same only-if-changed guard as mode 1.
        if (fragment.tabIndex != 0) {
            fragment.tabIndex = 0;
            fragment.updateTabStyles();
            fragment.loadTab();
        }
    
            break;
        }
    }
}
