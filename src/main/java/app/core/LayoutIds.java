/*
 * Holds the integer ids of layout resources as static fields, one per layout name, so code can
 * name a layout through this class. Nothing here computes or checks anything: each value is a
 * plain literal that callers pass wherever a layout id is expected. The fields are public and not
 * final, so any code can overwrite one at runtime and every later reader sees the new value. For
 * the same reason they are not constant expressions and cannot serve as switch case labels.
 */
package app.core;

/**
 * LayoutIds — 布局 ID（等价 R.layout.*）
 * 用法：import app.core.LayoutIds; → LayoutIds.activity_main
 */
public abstract class LayoutIds {
    /**
     * The values form three runs that each rise by one per line: 2131492892 to 2131492915 for the
     * 24 activity_ entries, 2131492932 to 2131492944 for the dialog_ and fragment_ entries, and
     * 2131492947 to 2131492971 for the rest.
     */
    public static int activity_chart_editor = 2131492892;
    public static int activity_chart_home = 2131492893;
    public static int activity_chat = 2131492894;
    public static int activity_followers = 2131492895;
    public static int activity_image_picker = 2131492896;
    public static int activity_legal = 2131492897;
    public static int activity_local_chart = 2131492898;
    public static int activity_login = 2131492899;
    public static int activity_main = 2131492900;
    public static int activity_new_chart = 2131492901;
    public static int activity_profile = 2131492902;
    public static int activity_profile_edit = 2131492903;
    public static int activity_profile_setup = 2131492904;
    public static int activity_publish = 2131492905;
    public static int activity_result = 2131492906;
    public static int activity_review = 2131492907;
    public static int activity_review_video = 2131492908;
    public static int activity_search = 2131492909;
    public static int activity_settings = 2131492910;
    public static int activity_splash = 2131492911;
    public static int activity_video_feed = 2131492912;
    public static int activity_video_list = 2131492913;
    public static int activity_video_player = 2131492914;
    public static int activity_volunteer = 2131492915;
    /**
     * The run restarts here with a gap of 17 after activity_volunteer (2131492915 to 2131492932),
     * so an id cannot be derived from its neighbour by adding one across groups.
     */
    public static int dialog_agreement = 2131492932;
    public static int dialog_download = 2131492933;
    public static int dialog_email_flow = 2131492934;
    public static int dialog_full_image = 2131492935;
    public static int dialog_landelor = 2131492936;
    public static int dialog_progress = 2131492937;
    public static int fragment_chart_home = 2131492938;
    public static int fragment_messages = 2131492939;
    public static int fragment_profile = 2131492940;
    public static int fragment_select_audio = 2131492941;
    public static int fragment_select_chart = 2131492942;
    public static int fragment_select_replay = 2131492943;
    public static int fragment_select_video = 2131492944;
    /**
     * Another gap: 2131492944 to 2131492947 is a step of 3, not 1.
     */
    public static int item_account = 2131492947;
    public static int item_chart_card = 2131492948;
    public static int item_chart_home_card = 2131492949;
    public static int item_chat_me = 2131492950;
    public static int item_chat_other = 2131492951;
    public static int item_comment = 2131492952;
    public static int item_feed_grid = 2131492953;
    public static int item_feed_video = 2131492954;
    public static int item_follower = 2131492955;
    public static int item_image_picker = 2131492956;
    public static int item_load_more_footer = 2131492957;
    public static int item_local_chart = 2131492958;
    public static int item_message_conversation = 2131492959;
    public static int item_message_interaction = 2131492960;
    public static int item_online_chart = 2131492961;
    public static int item_profile_video = 2131492962;
    public static int item_review = 2131492963;
    public static int item_review_pending = 2131492964;
    public static int item_review_proposal = 2131492965;
    public static int item_room = 2131492966;
    public static int item_search_video = 2131492967;
    public static int item_video = 2131492968;
    public static int layout_comment_sheet = 2131492969;
    public static int layout_save_sheet = 2131492970;
    public static int layout_side_drawer = 2131492971;
}
