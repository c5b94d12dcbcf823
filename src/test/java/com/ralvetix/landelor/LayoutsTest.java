/*
 * Checks layouts from a table. Each TABLE row names a layout, which inflate resolves through a
 * static int field of LayoutIds, then lists id:Type specs. find resolves the ids through ViewIds,
 * and type resolves the simple type names against PACKAGES. The first test walks every row and
 * checks layout params where a spec carries @F or @L. The second test inflates a few layouts again
 * to check child order, starting visibility, fixed texts and the dialog theme. Both tests inflate
 * through ctx, so every layout is built with the app theme.
 */
package com.ralvetix.landelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.LayoutIds;
import app.core.StyleIds;
import app.core.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates every layout that the code inflates (screens tested elsewhere aside) with the app theme
 * and finds each view the code looks up, of the type it casts to. "@F"/"@L": the code casts or sets
 * FrameLayout/LinearLayout layout params on that view.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Views of the comment and save sheets and the feed list, appended to two rows; the leading
     * space separates its first spec from the row's last one.
     */
    private static final String SHEETS = " comment_sheet:DragDismissLayout@F comment_scrim:View"
            + " rv_comments:RecyclerView et_comment:EditText tv_comment_title:TextView"
            + " btn_comment_close:ImageButton btn_comment_send:TextView btn_reply_cancel:ImageButton"
            + " save_sheet:DragDismissLayout@F save_scrim:View save_to_album:View seek_bar:SeekBar"
            + " shimmer:BufferingShimmerView tv_time:TextView pause_overlay:FrameLayout rv_feed:RecyclerView";

    private static final String[] TABLE = {
        "activity_splash splash_logo:ImageView splash_root:View",
        "activity_main feed_container:FrameLayout chart_container:FrameLayout message_container:FrameLayout"
            + " profile_container:FrameLayout tab_pager:FrameLayout tab_row:LinearLayout@F top_bar:RelativeLayout"
            + " tv_tab:TextView btn_search:ImageButton btn_plus:FrameLayout tv_plus:ImageView nav_home:TextView"
            + " nav_chart:TextView nav_message:TextView nav_me:TextView bottom_nav:LinearLayout"
            + " side_drawer:ViewGroup@F drawer_scrim:View drawer_panel:View drawer_menu:LinearLayout"
            + " btn_comment_image:ImageButton iv_comment_preview:CircleImageView" + SHEETS,
        "activity_video_feed btn_back:View et_search:EditText" + SHEETS,
        "activity_login et_user:EditText et_pw:EditText et_pw2:EditText et_code:EditText btn_main:Button"
            + " btn_send_code:Button tv_switch:TextView tv_sub:TextView tv_forgot:TextView cb_agree:CheckBox"
            + " tv_agree:TextView iv_back:ImageView",
        "activity_profile iv_background:ImageView iv_avatar:ImageView tv_name:TextView tv_bio:TextView"
            + " tv_likes:TextView tv_followers:TextView tv_empty:TextView btn_follow:TextView btn_ban:TextView"
            + " btn_message:TextView btn_back:View rv_videos:RecyclerView",
        "activity_profile_edit iv_avatar:CircleImageView iv_bg:ImageView box_bg:FrameLayout et_nickname:EditText"
            + " et_bio:EditText tv_bio_count:TextView tv_username:TextView seg_secret:TextView seg_male:TextView"
            + " seg_female:TextView tv_save_top:TextView btn_save:Button iv_back:ImageView tv_pick_avatar:TextView",
        "activity_profile_setup et_name:EditText sp_gender:Spinner tv_pick_avatar:TextView"
            + " iv_reg_avatar:CircleImageView btn_main:Button iv_back:ImageView tv_skip:TextView",
        "activity_new_chart coverImg:ImageView coverHint:TextView etName:EditText etBpm:EditText"
            + " etOffset:EditText etCharter:EditText etComposer:EditText etDifficulty:EditText btnBack:View"
            + " coverBox:View btnCreate:View",
        "activity_publish btn_back:View preview_box:FrameLayout@L preview:VideoView@F et_desc:EditText"
            + " et_song:EditText btn_publish:View",
        "activity_review tab_chart:View tab_video:View tab_proposal:View tab_chart_text:TextView"
            + " tab_video_text:TextView tab_proposal_text:TextView indicator_chart:View indicator_video:View"
            + " indicator_proposal:View tv_pending_badge:TextView tv_proposal_badge:TextView"
            + " rv_review:RecyclerView tv_empty:TextView btn_back:View",
        "activity_review_video video_view:VideoView seek_bar:SeekBar btn_play:ImageButton tv_time:TextView"
            + " tv_speed:TextView btn_back:View tv_title:TextView tv_author:TextView",
        "activity_search btn_back:View tv_hint:TextView et_search:EditText tab_video:TextView"
            + " tab_account:TextView rv_videos:RecyclerView",
        "activity_video_list tv_title:TextView btn_back:ImageButton rv_videos:RecyclerView",
        "activity_video_player video:VideoView",
        "activity_volunteer toolbar:MaterialToolbar volunteer_container:LinearLayout",
        "activity_legal btn_legal_back:ImageView tab_privacy:TextView tab_agreement:TextView"
            + " tab_redlines:TextView legal_web:WebView legal_loading:ProgressBar",
        "activity_local_chart btn_back:View btn_import:View tab_local:TextView tab_online:TextView"
            + " tab_review:TextView et_search:EditText fab_upload_chart:View rv_charts:RecyclerView"
            + " tv_empty:TextView select_bar:View tv_sel_count:TextView btn_cancel_sel:TextView"
            + " btn_del_sel:TextView",
        "fragment_profile tv_user:TextView tv_sub:TextView tv_gender:TextView tv_bio:TextView"
            + " tv_likes:TextView tv_followers:TextView tv_bind_email:TextView tv_empty:TextView"
            + " iv_background:ImageView iv_avatar:CircleImageView btn_menu:ImageButton"
            + " btn_edit_profile:ImageButton rv_mine:RecyclerView tab_works:TextView tab_likes:TextView",
        "fragment_messages rv_chat:RecyclerView rv_interact:RecyclerView tv_empty_msg:TextView"
            + " tab_chat:TextView tab_interact:TextView swipe_msg:SwipeRefreshLayout",
        "fragment_chart_home listContainer:LinearLayout tvEmptyChart:TextView btnNew:View btnImport:View",
        "dialog_landelor dialog_scrim:View dialog_card:View dialog_title:TextView dialog_message:TextView"
            + " dialog_btn_positive:TextView dialog_btn_negative:TextView dialog_btn_row:View"
            + " dialog_custom:FrameLayout",
        "dialog_email_flow ef_email:EditText ef_code_row:LinearLayout ef_code:EditText ef_send:TextView"
            + " ef_tip:TextView ef_old_pw:EditText ef_pw:EditText ef_pw2:EditText",
        "dialog_download dl_progress:ProgressBar dl_percent:TextView",
        "dialog_full_image iv_full:ImageView btn_close:ImageButton",
        "item_feed_video crop:FrameLayout@F video:VideoView@F iv_cover:ImageView info_bar:LinearLayout@F"
            + " iv_author_avatar:CircleImageView tv_author_name:TextView tv_desc:TextView"
            + " settle_panel:LinearLayout@F tv_grade:TextView tv_score:TextView tv_acc:TextView"
            + " tv_combo:TextView action_bar:LinearLayout@F btn_like:LinearLayout btn_comment:LinearLayout"
            + " btn_fav:LinearLayout iv_like:ImageView iv_comment:ImageView iv_fav:ImageView tv_like:TextView"
            + " tv_comment:TextView tv_fav:TextView tv_device:TextView@F btn_follow:TextView"
            + " boost_tip:LinearLayout@F iv_boost:ImageView",
        "item_feed_grid iv_cover:ImageView tv_grid_title:TextView tv_grid_author:TextView"
            + " tv_grid_likes:TextView iv_grid_avatar:CircleImageView",
        "item_comment tv_avatar:TextView iv_avatar:CircleImageView tv_user:TextView tv_text:TextView"
            + " tv_time:TextView tv_reply:TextView tv_like_comment:TextView iv_like_comment:ImageView"
            + " btn_like_comment:LinearLayout",
        "item_account iv_avatar:CircleImageView tv_username:TextView tv_nick:TextView tv_bio:TextView"
            + " btn_follow:TextView",
        "item_follower iv_avatar:CircleImageView tv_username:TextView tv_nick:TextView btn_follow:TextView",
        "item_message_conversation iv_avatar:CircleImageView tv_name:TextView tv_last:TextView"
            + " tv_time:TextView dot_unread:View",
        "item_message_interaction iv_avatar:CircleImageView tv_name:TextView tv_action:TextView"
            + " tv_time:TextView tv_badge:TextView iv_cover:ImageView",
        "item_chat_me tv_bubble:TextView iv_chat_avatar:ImageView iv_bubble_img:ImageView",
        "item_chat_other tv_bubble:TextView iv_chat_avatar:ImageView iv_bubble_img:ImageView",
        "item_image_picker picker_img:ImageView",
        "item_local_chart iv_thumb:ImageView iv_ph:ImageView tv_diff:TextView tv_name:TextView"
            + " tv_artist:TextView tv_charter:TextView btn_del:ImageButton v_sel_mask:View iv_check:ImageView",
        "item_online_chart iv_thumb:ImageView iv_ph:View tv_diff:TextView tv_name:TextView"
            + " tv_artist:TextView tv_charter:TextView tv_badge:TextView",
        "item_review iv_cover:ImageView iv_cover_ph:ImageView iv_avatar:CircleImageView tv_kind:TextView"
            + " tv_title:TextView tv_subtitle:TextView btn_preview:TextView btn_approve:TextView"
            + " btn_reject:TextView",
        "item_review_pending iv_cover:ImageView tv_title:TextView tv_sub:TextView tv_author:TextView"
            + " btn_approve:Button btn_reject:Button tv_preview:TextView",
        "item_review_proposal tv_kind:TextView tv_content:TextView tv_meta:TextView tv_votes:TextView"
            + " btn_browse:Button btn_approve:Button btn_reject:Button",
        "item_chart_home_card tvName:TextView btnEdit:View btnDelete:View",
    };

    /**
     * Prefixes are tried in this order, so the first package holding the simple name wins: View is
     * not in android.widget, so it comes from android.view, and RecyclerView comes from
     * androidx.recyclerview.widget.
     */
    private static final String[] PACKAGES = {"android.widget.", "android.view.", "android.webkit.",
        "com.ralvetix.landelor.ui.", "androidx.recyclerview.widget.", "androidx.swiperefreshlayout.widget.",
        "com.google.android.material.appbar."};

    /**
     * Resolves a simple name from TABLE to a class by trying each prefix of PACKAGES until
     * Class.forName succeeds.
     */
    private static Class<?> type(String simple) {
        for (String p : PACKAGES) {
            try {
                return Class.forName(p + simple);
            } catch (ClassNotFoundException ignored) {
            }
        }
        // A type name found in no package fails the test with that name rather than with a
        // ClassNotFoundException.
        throw new AssertionError("no class " + simple);
    }

    /**
     * Every inflation goes through this wrapper, so theme attributes and styles referenced by the
     * layouts resolve against the app theme.
     */
    private final ContextThemeWrapper ctx =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Landelor);

    /**
     * Looks up the layout id by reflection on LayoutIds; an unknown name throws
     * NoSuchFieldException and fails the test. The FrameLayout parent with attachToRoot false
     * gives the root FrameLayout layout params without attaching it, and the layout's own root is
     * returned.
     */
    private View inflate(String layout) throws Exception {
        return LayoutInflater.from(ctx).inflate(LayoutIds.class.getField(layout).getInt(null),
                new FrameLayout(ctx), false);
    }

    private static View find(View root, String id) throws Exception {
        // The id name becomes an int through the public static field of the same name in ViewIds,
        // so every id in TABLE must be a field there.
        View v = root.findViewById(ViewIds.class.getField(id).getInt(null));
        // The id is the failure message, so the report names a missing view.
        assertNotNull(id, v);
        return v;
    }

    /**
     * Runs every TABLE row against its freshly inflated layout; the first failing spec stops the
     * test.
     */
    @Test
    public void everyLayoutHasTheViewsTheCodeLooksUpOfTheCastTypes() throws Exception {
        for (String row : TABLE) {
            // parts[0] is the layout name and each later part is one spec.
            String[] parts = row.split(" +");
            View root = inflate(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                // Splitting on ':' or '@' turns tab_row:LinearLayout@F into tab_row, LinearLayout
                // and F. A spec without a marker gives two parts and skips the params check.
                String[] spec = parts[i].split("[:@]");
                // Labels failures as layout/id, for example activity_main/tab_row.
                String where = parts[0] + "/" + spec[0];
                View v = find(root, spec[0]);
                // isInstance accepts subclasses, so a spec names the type the code casts to rather
                // than the exact class; the failure message prints the class actually inflated.
                assertTrue(where + " is " + v.getClass().getName(), type(spec[1]).isInstance(v));
                if (spec.length > 2) {
                    // Only F selects FrameLayout params; L, or any other marker, is checked as
                    // LinearLayout params.
                    Class<?> lp = spec[2].equals("F") ? FrameLayout.LayoutParams.class
                            : LinearLayout.LayoutParams.class;
                    // A view's parent makes its layout params, so this checks the parent's kind;
                    // on the layout's root they come from the FrameLayout passed in inflate.
                    assertTrue(where + " layout params", lp.isInstance(v.getLayoutParams()));
                }
            }
        }
    }

    @Test
    public void structureAndTextsTheCodeReliesOn() throws Exception {
        View main = inflate("activity_main");
        ViewGroup row = (ViewGroup) find(main, "tab_row");
        String[] pages = {"feed_container", "chart_container", "message_container", "profile_container"};
        // tab_row must hold exactly the four page containers, in the order of pages; an extra
        // child or a swapped pair fails here.
        assertEquals(pages.length, row.getChildCount());
        // assertSame compares the looked-up view with the child at each index, so order matters,
        // not just presence.
        for (int i = 0; i < pages.length; i++) assertSame(find(main, pages[i]), row.getChildAt(i));
        // The side drawer has to start hidden.
        assertEquals(View.GONE, find(main, "side_drawer").getVisibility());
        StringBuilder menu = new StringBuilder();
        ViewGroup drawerMenu = (ViewGroup) find(main, "drawer_menu");
        // Each drawer menu child is cast to TextView, so an item that is not a TextView fails the
        // test; every label is followed by a slash.
        for (int i = 0; i < drawerMenu.getChildCount(); i++) {
            menu.append(((TextView) drawerMenu.getChildAt(i)).getText()).append('/');
        }
        // The four menu labels must match in text and in order.
        assertEquals("功能设置/志愿者名单/本地谱面/退出游戏/", menu.toString());

        // The spinner's entries come from the layout itself, since nothing sets an adapter here.
        Spinner gender = (Spinner) find(inflate("activity_profile_setup"), "sp_gender");
        assertEquals(3, gender.getCount());
        // Starting with an empty string makes + join the three items as text, so the three
        // entries, joined in order, must spell this string.
        assertEquals("保密男女", "" + gender.getItemAtPosition(0) + gender.getItemAtPosition(1)
                + gender.getItemAtPosition(2));

        View comment = inflate("item_comment");
        // The text avatar and the image avatar must share one parent.
        assertSame(find(comment, "tv_avatar").getParent(), find(comment, "iv_avatar").getParent());
        // The download bar must be determinate, so it shows a progress value.
        assertTrue(!((ProgressBar) find(inflate("dialog_download"), "dl_progress")).isIndeterminate());
        View local = inflate("activity_local_chart");
        // The upload button and the selection bar both start gone in the local chart screen.
        assertEquals(View.GONE, find(local, "fab_upload_chart").getVisibility());
        assertEquals(View.GONE, find(local, "select_bar").getVisibility());

        // LandelorDialog: full screen, transparent window, no dimming (its layout draws the scrim)
        TypedArray a = new ContextThemeWrapper(ctx, StyleIds.Theme_Landelor_Dialog).obtainStyledAttributes(
                new int[] {android.R.attr.backgroundDimEnabled, android.R.attr.windowIsFloating});
        // Both attributes are read with a default of true, so each must be set and false in the
        // dialog theme; the indexes follow the order of the attribute array.
        assertTrue(!a.getBoolean(0, true) && !a.getBoolean(1, true));
        // The TypedArray from obtainStyledAttributes is handed back with recycle once read.
        a.recycle();
    }
}
