/*
 * Maps view names to the integer ids that identify views, one public static field per name, for
 * callers that look views up by id. Entries are listed in ASCII order of their names, where
 * capitals sort before the underscore and the underscore sorts before lowercase letters, which is
 * why btnZoomOut comes before btn_agree. The values rise strictly with that order, so no two
 * entries share a value. The fields are not final, so they are not compile-time constants: they
 * cannot be switch case labels, and any assignment at runtime changes the id for every later
 * reader.
 */
package app.core;

/**
 * ViewIds — 视图 ID（等价 R.id.*）
 * 用法：import app.core.ViewIds; → ViewIds.card_box
 */
public abstract class ViewIds {
    /**
     * This is the smallest value in the class, and the last entry, 2131297172, is the largest.
     * Every id here therefore lies below the 2131492892 that starts the layout ids and below the
     * raw and icon ids, so none repeats a value from those classes.
     */
    public static int action_bar = 2131296308;
    /**
     * The values are not contiguous: this one is 16 above action_bar (2131296308 to 2131296324),
     * so code must not compute one view id from another by offset.
     */
    public static int action_settings = 2131296324;
    public static int agreement_row = 2131296330;
    public static int boost_tip = 2131296358;
    /**
     * bottomBar, bottom_bar and bottom_nav are three separate ids (2131296360, 2131296361,
     * 2131296362); names that differ only by an underscore or letter case never share a value.
     */
    public static int bottomBar = 2131296360;
    public static int bottom_bar = 2131296361;
    public static int bottom_nav = 2131296362;
    /**
     * From box_bg through btn_settings_back the values run without gaps: 87 entries covering
     * 2131296367 to 2131296453, since 2131296453 minus 2131296367 plus one is 87.
     */
    public static int box_bg = 2131296367;
    public static int btnAboveBelow = 2131296368;
    public static int btnAddLine = 2131296369;
    public static int btnAudio = 2131296370;
    /**
     * btnBack, btn_back and iv_back are three different ids with different values, so the spelling
     * a caller picks decides which id it gets.
     */
    public static int btnBack = 2131296371;
    public static int btnBoxMode = 2131296372;
    public static int btnContinue = 2131296373;
    public static int btnCopy = 2131296374;
    public static int btnCreate = 2131296375;
    public static int btnDelete = 2131296376;
    public static int btnDeleteIcon = 2131296377;
    public static int btnDrag = 2131296378;
    public static int btnDragMode = 2131296379;
    public static int btnEdit = 2131296380;
    public static int btnEventIcon = 2131296381;
    public static int btnExitPlay = 2131296382;
    public static int btnExport = 2131296383;
    public static int btnFlick = 2131296384;
    public static int btnHold = 2131296385;
    /**
     * btnImport here and btn_import below are distinct (2131296386 and 2131296430).
     */
    public static int btnImport = 2131296386;
    public static int btnLineIcon = 2131296387;
    public static int btnMoreIcon = 2131296388;
    public static int btnMrCancel = 2131296389;
    public static int btnMrFinish = 2131296390;
    public static int btnMrWizard = 2131296391;
    public static int btnNew = 2131296392;
    public static int btnNoteIcon = 2131296393;
    public static int btnParamIcon = 2131296394;
    public static int btnPick = 2131296395;
    public static int btnPickCover = 2131296396;
    public static int btnRedo = 2131296397;
    /**
     * btnSave (2131296398) and btn_save (2131296450) are distinct ids; likewise btnDelete,
     * btnDeleteIcon, btn_del and btn_del_sel are four separate values.
     */
    public static int btnSave = 2131296398;
    public static int btnTabAttr = 2131296399;
    public static int btnTabNote = 2131296400;
    public static int btnTap = 2131296401;
    public static int btnTest = 2131296402;
    public static int btnToggleEventLayer = 2131296403;
    public static int btnUndo = 2131296404;
    public static int btnZoomIn = 2131296405;
    public static int btnZoomOut = 2131296406;
    /**
     * The btn_ entries start here because the underscore sorts after every capital letter, so all
     * btn names followed by a capital come first.
     */
    public static int btn_agree = 2131296407;
    public static int btn_approve = 2131296408;
    public static int btn_back = 2131296409;
    public static int btn_ban = 2131296410;
    public static int btn_browse = 2131296411;
    public static int btn_cancel_sel = 2131296412;
    public static int btn_chat_back = 2131296413;
    public static int btn_chat_image = 2131296414;
    public static int btn_chat_send = 2131296415;
    public static int btn_close = 2131296416;
    public static int btn_comment = 2131296417;
    public static int btn_comment_close = 2131296418;
    public static int btn_comment_image = 2131296419;
    public static int btn_comment_send = 2131296420;
    public static int btn_compose = 2131296421;
    public static int btn_del = 2131296422;
    public static int btn_del_sel = 2131296423;
    /**
     * btn_delay_minus and btn_delay_plus sit on adjacent values, 2131296424 and 2131296425, only
     * because of name order; nothing in this class pairs them.
     */
    public static int btn_delay_minus = 2131296424;
    public static int btn_delay_plus = 2131296425;
    public static int btn_disagree = 2131296426;
    public static int btn_edit_profile = 2131296427;
    public static int btn_fav = 2131296428;
    public static int btn_follow = 2131296429;
    public static int btn_import = 2131296430;
    public static int btn_legal_back = 2131296431;
    /**
     * btn_like and iv_like, like btn_fav and iv_fav, are separate ids; no pairing between these
     * names is expressed here.
     */
    public static int btn_like = 2131296432;
    public static int btn_like_comment = 2131296433;
    public static int btn_main = 2131296434;
    public static int btn_menu = 2131296435;
    public static int btn_message = 2131296436;
    public static int btn_pick_bg = 2131296437;
    public static int btn_pick_chart = 2131296438;
    public static int btn_pick_music = 2131296439;
    public static int btn_pick_zip = 2131296440;
    public static int btn_play = 2131296441;
    public static int btn_plus = 2131296442;
    public static int btn_preview = 2131296443;
    public static int btn_publish = 2131296444;
    public static int btn_reject = 2131296445;
    public static int btn_reply_cancel = 2131296446;
    public static int btn_reset = 2131296447;
    public static int btn_retry = 2131296448;
    public static int btn_row = 2131296449;
    public static int btn_save = 2131296450;
    public static int btn_search = 2131296451;
    public static int btn_send_code = 2131296452;
    public static int btn_settings_back = 2131296453;
    /**
     * A gap of 5 follows btn_settings_back (2131296453 to 2131296458), and cbLineInterval below
     * skips one more value, 2131296459.
     */
    public static int card_box = 2131296458;
    public static int cbLineInterval = 2131296460;
    public static int cb_agree = 2131296461;
    public static int chart_container = 2131296470;
    public static int comment_scrim = 2131296481;
    public static int comment_sheet = 2131296482;
    public static int content_holder = 2131296489;
    public static int coverBox = 2131296495;
    public static int coverHint = 2131296496;
    public static int coverImg = 2131296497;
    public static int crop = 2131296499;
    /**
     * dialog_btn_negative is 17 above crop (2131296499 to 2131296516); within the dialog_ entries
     * the value 2131296519 is skipped between dialog_btn_row and dialog_card.
     */
    public static int dialog_btn_negative = 2131296516;
    public static int dialog_btn_positive = 2131296517;
    public static int dialog_btn_row = 2131296518;
    public static int dialog_card = 2131296520;
    public static int dialog_custom = 2131296521;
    public static int dialog_message = 2131296522;
    public static int dialog_scrim = 2131296523;
    public static int dialog_title = 2131296524;
    public static int div_shout = 2131296532;
    public static int dl_percent = 2131296533;
    public static int dl_progress = 2131296534;
    public static int dl_title = 2131296535;
    public static int dot_unread = 2131296536;
    public static int drawer_menu = 2131296545;
    public static int drawer_panel = 2131296546;
    public static int drawer_root = 2131296547;
    public static int drawer_scrim = 2131296548;
    public static int editorContainer = 2131296557;
    public static int editor_view = 2131296558;
    /**
     * The ef_ entries, 2131296559 to 2131296567, are separate from the et_ ids further down: ef_pw
     * and et_pw, or ef_code and et_code, hold different values.
     */
    public static int ef_code = 2131296559;
    public static int ef_code_row = 2131296560;
    public static int ef_email = 2131296561;
    public static int ef_email_fixed = 2131296562;
    public static int ef_old_pw = 2131296563;
    public static int ef_pw = 2131296564;
    public static int ef_pw2 = 2131296565;
    public static int ef_send = 2131296566;
    public static int ef_tip = 2131296567;
    /**
     * From etBpm at 2131296576 through eventAddChips at 2131296600 the values are contiguous, 25
     * entries in all. etName, et_name and tvName are distinct, as are etDifficulty, et_difficulty
     * and til_difficulty.
     */
    public static int etBpm = 2131296576;
    public static int etChartName = 2131296577;
    public static int etCharter = 2131296578;
    public static int etComposer = 2131296579;
    public static int etDifficulty = 2131296580;
    public static int etLineInterval = 2131296581;
    public static int etName = 2131296582;
    public static int etOffset = 2131296583;
    public static int et_bio = 2131296584;
    public static int et_chart_offset_ms = 2131296585;
    public static int et_chat_input = 2131296586;
    public static int et_code = 2131296587;
    public static int et_comment = 2131296588;
    public static int et_desc = 2131296589;
    public static int et_difficulty = 2131296590;
    public static int et_name = 2131296591;
    public static int et_nickname = 2131296592;
    public static int et_pw = 2131296593;
    public static int et_pw2 = 2131296594;
    public static int et_search = 2131296595;
    public static int et_song = 2131296596;
    public static int et_song_name = 2131296597;
    public static int et_user = 2131296598;
    public static int eventAddBar = 2131296599;
    public static int eventAddChips = 2131296600;
    /**
     * fab_upload_chart skips three values after eventAddChips (2131296600 to 2131296604).
     */
    public static int fab_upload_chart = 2131296604;
    public static int feed_container = 2131296606;
    public static int gameStage = 2131296623;
    public static int gameStageHost = 2131296624;
    public static int glass_overlay = 2131296627;
    public static int grade_container = 2131296629;
    public static int indicator_chart = 2131296653;
    public static int indicator_proposal = 2131296654;
    public static int indicator_video = 2131296655;
    public static int info_bar = 2131296657;
    public static int inspector = 2131296658;
    /**
     * The 23 iv_ entries fill 2131296664 to 2131296686 without a gap; iv_bg and iv_background are
     * two ids, not aliases.
     */
    public static int iv_author_avatar = 2131296664;
    public static int iv_avatar = 2131296665;
    public static int iv_back = 2131296666;
    public static int iv_background = 2131296667;
    public static int iv_bg = 2131296668;
    public static int iv_boost = 2131296669;
    public static int iv_bubble_img = 2131296670;
    public static int iv_chat_avatar = 2131296671;
    public static int iv_check = 2131296672;
    public static int iv_comment = 2131296673;
    public static int iv_comment_img = 2131296674;
    public static int iv_comment_preview = 2131296675;
    public static int iv_cover = 2131296676;
    public static int iv_cover_ph = 2131296677;
    public static int iv_fav = 2131296678;
    public static int iv_full = 2131296679;
    public static int iv_grid_avatar = 2131296680;
    public static int iv_like = 2131296681;
    public static int iv_like_comment = 2131296682;
    public static int iv_ph = 2131296683;
    public static int iv_reg_avatar = 2131296684;
    public static int iv_swipe_hint = 2131296685;
    public static int iv_thumb = 2131296686;
    public static int leftPanel = 2131296692;
    public static int legal_loading = 2131296695;
    public static int legal_web = 2131296696;
    public static int lineIntervalBox = 2131296699;
    public static int lineList = 2131296700;
    /**
     * A gap of 30 follows listContainer (2131296702 to 2131296732).
     */
    public static int listContainer = 2131296702;
    public static int message_container = 2131296732;
    public static int mrWizardBar = 2131296742;
    /**
     * nav_chart and nav_charts differ by one letter and one value (2131296766, 2131296767).
     * Picking the wrong one yields a different id with no compile error, since both are valid
     * fields.
     */
    public static int nav_chart = 2131296766;
    public static int nav_charts = 2131296767;
    public static int nav_home = 2131296768;
    public static int nav_me = 2131296769;
    public static int nav_message = 2131296770;
    public static int nav_settings = 2131296771;
    public static int noteTab = 2131296790;
    public static int paramPanel = 2131296819;
    public static int pause_overlay = 2131296827;
    public static int pb = 2131296828;
    public static int picker_cancel = 2131296831;
    public static int picker_count = 2131296832;
    public static int picker_empty = 2131296833;
    public static int picker_grid = 2131296834;
    public static int picker_img = 2131296835;
    public static int preview = 2131296841;
    public static int preview_box = 2131296842;
    public static int profile_container = 2131296843;
    public static int progress_bar = 2131296844;
    public static int rightPanel = 2131296854;
    /**
     * root, root_container, drawer_root and splash_root hold four unrelated values; sharing a word
     * in their names gives them nothing in common here.
     */
    public static int root = 2131296858;
    public static int root_container = 2131296859;
    public static int row_agreement = 2131296861;
    public static int row_change_pw = 2131296862;
    public static int row_clear_cache = 2131296863;
    public static int row_email = 2131296864;
    public static int row_forgot_pw = 2131296865;
    public static int row_import_skin = 2131296866;
    /**
     * row_logout is 2 above row_import_skin: 2131296867 is skipped, so the 10 row_ entries span 11
     * values.
     */
    public static int row_logout = 2131296868;
    public static int row_privacy = 2131296869;
    public static int row_redlines = 2131296870;
    public static int row_shout = 2131296871;
    /**
     * The rv_ entries continue straight after row_shout, 2131296872 to 2131296881, ten ids with no
     * gap.
     */
    public static int rv_charts = 2131296872;
    public static int rv_chat = 2131296873;
    public static int rv_chat_thread = 2131296874;
    public static int rv_comments = 2131296875;
    public static int rv_feed = 2131296876;
    public static int rv_followers = 2131296877;
    public static int rv_interact = 2131296878;
    public static int rv_mine = 2131296879;
    public static int rv_review = 2131296880;
    public static int rv_videos = 2131296881;
    public static int save_scrim = 2131296884;
    public static int save_sheet = 2131296885;
    public static int save_to_album = 2131296886;
    public static int scroll_content = 2131296894;
    public static int seek_bar = 2131296906;
    public static int seg_aspect = 2131296907;
    public static int seg_female = 2131296908;
    public static int seg_male = 2131296909;
    public static int seg_secret = 2131296910;
    public static int select_bar = 2131296911;
    public static int settle_panel = 2131296915;
    public static int shimmer = 2131296918;
    public static int side_drawer = 2131296923;
    public static int skin_list_container = 2131296925;
    /**
     * The slider_ ids (2131296929 to 2131296934) and the tv_ ids ending in _value further down are
     * separate fields; no link between them is recorded here.
     */
    public static int slider_audio_offset = 2131296929;
    public static int slider_bg_dim = 2131296930;
    public static int slider_key_scale = 2131296931;
    public static int slider_music_volume = 2131296932;
    public static int slider_scroll_speed = 2131296933;
    public static int slider_sfx_volume = 2131296934;
    public static int spDefaultCurve = 2131296940;
    public static int spGrid = 2131296941;
    public static int sp_gender = 2131296942;
    public static int splash_logo = 2131296945;
    public static int splash_root = 2131296946;
    public static int splitContainer = 2131296948;
    public static int stats_row_1 = 2131296965;
    public static int stats_row_2 = 2131296966;
    public static int swipe_hint = 2131296972;
    public static int swipe_msg = 2131296973;
    public static int switch_antialias = 2131296974;
    public static int switch_home_video_compress = 2131296975;
    public static int switch_low_res = 2131296976;
    public static int switch_mirror = 2131296977;
    public static int switch_show_fps = 2131296978;
    /**
     * tab_account follows switch_show_fps with one value skipped, 2131296979. The 20 tab_ entries
     * then run unbroken to tab_works at 2131296999, and tab_chart and tab_chart_text are two ids.
     */
    public static int tab_account = 2131296980;
    public static int tab_agreement = 2131296981;
    public static int tab_bar = 2131296982;
    public static int tab_chart = 2131296983;
    public static int tab_chart_text = 2131296984;
    public static int tab_chat = 2131296985;
    public static int tab_interact = 2131296986;
    public static int tab_likes = 2131296987;
    public static int tab_local = 2131296988;
    public static int tab_online = 2131296989;
    public static int tab_pager = 2131296990;
    public static int tab_privacy = 2131296991;
    public static int tab_proposal = 2131296992;
    public static int tab_proposal_text = 2131296993;
    public static int tab_redlines = 2131296994;
    public static int tab_review = 2131296995;
    public static int tab_row = 2131296996;
    public static int tab_video = 2131296997;
    public static int tab_video_text = 2131296998;
    public static int tab_works = 2131296999;
    /**
     * Another gap of 30 separates tab_works (2131296999) from thumb_box (2131297029).
     */
    public static int thumb_box = 2131297029;
    public static int til_difficulty = 2131297030;
    public static int til_song_name = 2131297031;
    /**
     * toolbar, top_bar and topbar hold three values, 2131297037, 2131297042 and 2131297044, and
     * topLeftBar and topRightBar are separate again.
     */
    public static int toolbar = 2131297037;
    public static int topLeftBar = 2131297039;
    public static int topRightBar = 2131297041;
    public static int top_bar = 2131297042;
    public static int topbar = 2131297044;
    /**
     * From here to tv_votes the values are contiguous: 96 entries from 2131297057 to 2131297152.
     * The plain tv sorts first because it is a prefix of every longer tv name.
     */
    public static int tv = 2131297057;
    public static int tvEmptyChart = 2131297058;
    public static int tvName = 2131297059;
    public static int tv_acc = 2131297060;
    public static int tv_account = 2131297061;
    public static int tv_action = 2131297062;
    public static int tv_agree = 2131297063;
    public static int tv_artist = 2131297064;
    public static int tv_audio_offset_value = 2131297065;
    public static int tv_author = 2131297066;
    public static int tv_author_name = 2131297067;
    public static int tv_avatar = 2131297068;
    public static int tv_bad = 2131297069;
    public static int tv_badge = 2131297070;
    public static int tv_bg = 2131297071;
    public static int tv_bg_dim_value = 2131297072;
    public static int tv_bind_email = 2131297073;
    public static int tv_bio = 2131297074;
    public static int tv_bio_count = 2131297075;
    public static int tv_boost = 2131297076;
    public static int tv_bubble = 2131297077;
    public static int tv_chart = 2131297078;
    public static int tv_charter = 2131297079;
    public static int tv_chat_name = 2131297080;
    public static int tv_chat_tip = 2131297081;
    public static int tv_combo = 2131297082;
    public static int tv_comment = 2131297083;
    public static int tv_comment_title = 2131297084;
    public static int tv_content = 2131297085;
    public static int tv_desc = 2131297086;
    public static int tv_device = 2131297087;
    public static int tv_diff = 2131297088;
    public static int tv_email_state = 2131297089;
    public static int tv_empty = 2131297090;
    public static int tv_empty_msg = 2131297091;
    public static int tv_fav = 2131297092;
    public static int tv_followers = 2131297093;
    public static int tv_forgot = 2131297094;
    public static int tv_gender = 2131297095;
    public static int tv_good = 2131297096;
    public static int tv_grade = 2131297097;
    public static int tv_grid_author = 2131297098;
    public static int tv_grid_likes = 2131297099;
    public static int tv_grid_title = 2131297100;
    public static int tv_hint = 2131297101;
    public static int tv_item_room_chart = 2131297102;
    public static int tv_item_room_host = 2131297103;
    public static int tv_item_room_id = 2131297104;
    public static int tv_item_room_players = 2131297105;
    public static int tv_key_delay_value = 2131297106;
    public static int tv_key_scale_value = 2131297107;
    public static int tv_kind = 2131297108;
    public static int tv_last = 2131297109;
    public static int tv_level = 2131297110;
    public static int tv_like = 2131297111;
    public static int tv_like_comment = 2131297112;
    public static int tv_likes = 2131297113;
    public static int tv_max_combo = 2131297114;
    public static int tv_meta = 2131297115;
    public static int tv_miss = 2131297116;
    public static int tv_music = 2131297117;
    public static int tv_music_vol_value = 2131297118;
    /**
     * tv_name (2131297119) and tvName (2131297059) are 60 apart because capitals sort before the
     * underscore; the same split separates tvEmptyChart from tv_empty and tv_empty_msg.
     */
    public static int tv_name = 2131297119;
    public static int tv_nick = 2131297120;
    public static int tv_pack_status = 2131297121;
    public static int tv_pending_badge = 2131297122;
    public static int tv_perfect = 2131297123;
    public static int tv_pick_avatar = 2131297124;
    public static int tv_plus = 2131297125;
    public static int tv_preview = 2131297126;
    public static int tv_progress_msg = 2131297127;
    public static int tv_proposal_badge = 2131297128;
    public static int tv_reply = 2131297129;
    public static int tv_save_top = 2131297130;
    public static int tv_score = 2131297131;
    public static int tv_scroll_value = 2131297132;
    public static int tv_sel_count = 2131297133;
    public static int tv_sfx_vol_value = 2131297134;
    public static int tv_shout_quota = 2131297135;
    public static int tv_skin_current = 2131297136;
    public static int tv_skin_empty = 2131297137;
    public static int tv_skip = 2131297138;
    public static int tv_song = 2131297139;
    public static int tv_speed = 2131297140;
    public static int tv_src = 2131297141;
    public static int tv_std = 2131297142;
    public static int tv_sub = 2131297143;
    public static int tv_subtitle = 2131297144;
    public static int tv_switch = 2131297145;
    public static int tv_tab = 2131297146;
    public static int tv_text = 2131297147;
    public static int tv_time = 2131297148;
    /**
     * tv_title and dialog_title are distinct ids, as are tv_preview, preview and preview_box.
     */
    public static int tv_title = 2131297149;
    public static int tv_user = 2131297150;
    public static int tv_username = 2131297151;
    public static int tv_votes = 2131297152;
    /**
     * v_sel_mask and v_thumb start a final run after a gap of 6 from tv_votes (2131297152 to
     * 2131297158); v_thumb, iv_thumb and thumb_box are three ids.
     */
    public static int v_sel_mask = 2131297158;
    public static int v_thumb = 2131297159;
    /**
     * video and video_view are adjacent but separate values, 2131297162 and 2131297163.
     */
    public static int video = 2131297162;
    public static int video_view = 2131297163;
    /**
     * This is the largest value in the class, nine above video_view. The 406 entries span 865
     * values from 2131296308, so 459 values in that range belong to no field here.
     */
    public static int volunteer_container = 2131297172;
}
