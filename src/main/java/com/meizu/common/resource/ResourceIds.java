/*
 * Holds integer resource identifiers as named constants, sorted into nested holder classes for
 * drawables, strings and dimensions, which callers read by name. Nothing here keeps state or runs
 * logic: each member is a static final int with a literal value. Java treats such fields as
 * compile-time constants and copies their values into each calling class when that class is built,
 * so a changed value reaches callers only after they are rebuilt too. Within each holder, the
 * values shown rise in the alphabetical order of the constant names, not in the order the lines
 * are declared, so neighbouring lines are often not neighbouring numbers. A value is only useful
 * while it matches the identifier of the same resource in the packaged app, and nothing here
 * checks that.
 */
package com.meizu.common.resource;

/**
 * Resource IDs used by the common components.
 */
public final class ResourceIds {

    /**
     * Private and empty, so the outer class cannot be instantiated from outside. It serves only as
     * a namespace, and the constants are read statically, for example
     * ResourceIds.DrawableIds.mz_download.
     */
    private ResourceIds() { }

    /**
     * Drawable resource IDs.
     */
    public static final class DrawableIds {
        /**
         * Same guard as the outer class: there are no instances, only static access. Because the
         * fields are compile-time constants, they can also be used as case labels in a switch,
         * which a non-constant field could not.
         */
        private DrawableIds() { }

        /**
         * The only name here with the mc_ prefix, and it has the smallest drawable value,
         * 2131230896. That fits the alphabetical rule, since "mc" sorts before "mz".
         */
        public static final int mc_list_category_contact_partition_header_background = 2131230896;

        /**
         * Declaration order differs from value order. pic_big (2131231051) and pic_small
         * (2131231052) come before picture (2131231053) because '_' sorts before 't', and
         * picture_small is 2131231056, three above picture. So no fixed offset links a name to its
         * _small variant.
         */
        public static final int mz_contact_list_picture = 2131231053;
        public static final int mz_contact_list_picture_small = 2131231056;
        public static final int mz_contact_list_pic_big = 2131231051;
        public static final int mz_contact_list_pic_small = 2131231052;
        /**
         * These two dividers are declared together but are far apart in value, 2131231326 and
         * 2131231077. Lines here are grouped without regard to value, so moving a line never
         * changes what it holds.
         */
        public static final int mz_slide_divider_8px = 2131231326;
        public static final int mz_drawer_list_divider_light = 2131231077;

        /**
         * The dialog backgrounds differ by one: card_bg_light is 2131231071 and full_light_bg is
         * 2131231072. This follows the alphabetical order of "card" and "full", not the
         * declaration order.
         */
        public static final int mz_dialog_full_light_bg = 2131231072;
        public static final int mz_dialog_card_bg_light = 2131231071;
        public static final int mz_option_menu_background = 2131231211;

        /**
         * close_normal and spend_normal are adjacent, 2131231057 and 2131231058. Likewise
         * btn_play_dark (2131231019) comes just before btn_play_light (2131231020), because "dark"
         * sorts before "light".
         */
        public static final int mz_content_btn_close_normal = 2131231057;
        public static final int mz_content_btn_spend_normal = 2131231058;
        public static final int mz_btn_play_dark = 2131231019;
        public static final int mz_btn_play_light = 2131231020;

        /**
         * In each red/white pair, red is one below white: praise_red 2131231236 and praise_white
         * 2131231237, collect_red 2131231048 and collect_white 2131231049. The one-apart spacing
         * comes only from the names sorting that way, so switching states should use both named
         * constants.
         */
        public static final int mz_praise_white = 2131231237;
        public static final int mz_praise_red = 2131231236;
        public static final int mz_collect_white = 2131231049;
        public static final int mz_collect_red = 2131231048;
        public static final int mz_list_comment_right_pic_like_normal = 2131231186;
        public static final int mz_list_comment_right_pic_like_selected = 2131231187;
        public static final int mz_list_history_background_noshadow = 2131231193;
        public static final int mz_smartbar_background_grey = 2131231331;

        // EditText
        public static final int mz_edittext_new_normal = 2131231082;
        /**
         * error (2131231081) is one below new_normal (2131231082), the reverse of the declaration
         * order, because "error" sorts before "normal".
         */
        public static final int mz_edittext_new_error = 2131231081;
        public static final int mz_search_view_textfield_hover_default = 2131231316;

        // Button
        public static final int mz_spinner_normal_light = 2131231337;
        /**
         * normal_light 2131231337 and pressed_light 2131231338 form a pair one apart. Both are
         * light variants, and no dark counterpart is declared in this class.
         */
        public static final int mz_spinner_pressed_light = 2131231338;

        /**
         * The eight popup icons span 2131231158 to 2131231166 in alphabetical order of their
         * names. So about, declared seventh, has the lowest value, and zip, declared third, has
         * the highest.
         */
        public static final int mz_ic_popup_app = 2131231159;
        public static final int mz_ic_popup_music = 2131231164;
        public static final int mz_ic_popup_zip = 2131231166;
        public static final int mz_ic_popup_lyric = 2131231163;
        public static final int mz_ic_popup_delete = 2131231161;
        public static final int mz_ic_popup_refresh = 2131231165;
        public static final int mz_ic_popup_about = 2131231158;
        public static final int mz_ic_popup_done = 2131231162;

        /**
         * nas_small (2131231138) sits just below pdf_big (2131231139) further down, because "nas"
         * sorts before "pdf". usb_small (2131231152) and vcf_small (2131231153) likewise sit
         * inside the range of the file-type icons.
         */
        public static final int mz_ic_list_nas_small = 2131231138;
        public static final int mz_ic_list_usb_small = 2131231152;
        public static final int mz_ic_list_vcf_small = 2131231153;
        // Status bar
        public static final int mz_status_ic_notify_sync = 2131231416;
        /**
         * The status icons run from data_usb (2131231411) to warnning (2131231418).
         * notify_sms_failed (2131231415) comes before notify_sync (2131231416) because "sms" sorts
         * before "sync".
         */
        public static final int mz_status_ic_notify_sync_error = 2131231417;
        public static final int mz_status_ic_notify_sms_failed = 2131231415;
        public static final int mz_status_ic_warnning = 2131231418;
        public static final int mz_status_ic_data_usb = 2131231411;

        // Smartbar
        public static final int mz_ic_sb_back = 2131231167;
        /**
         * back is 2131231167 and more_light_normal is 2131231170, three apart, so neither value
         * can be derived from the other.
         */
        public static final int mz_ic_sb_more_light_normal = 2131231170;

        // Tab icons
        public static final int mz_tab_ic_return_dark = 2131231448;
        /**
         * For every tab icon declared with both suffixes here, the _dark value is one below the
         * _light value, for example search_dark 2131231449 and search_light 2131231450.
         * return_dark (2131231448) has no _light partner in this class.
         */
        public static final int mz_tab_ic_search_light = 2131231450;
        public static final int mz_tab_ic_search_dark = 2131231449;
        public static final int mz_tab_ic_move_light = 2131231442;
        public static final int mz_tab_ic_move_dark = 2131231441;
        public static final int mz_tab_ic_refresh_light = 2131231446;
        public static final int mz_tab_ic_refresh_dark = 2131231445;
        public static final int mz_tab_ic_more_light = 2131231440;
        public static final int mz_tab_ic_more_dark = 2131231439;

        /**
         * collect_light 2131231427 is followed by collect_red 2131231428, and praise_light
         * 2131231443 by praise_red 2131231444. The red variants are one above the light ones
         * because "light" sorts before "red".
         */
        public static final int mz_tab_ic_add_light = 2131231422;
        public static final int mz_tab_ic_cancel_light = 2131231426;
        public static final int mz_tab_ic_send_light = 2131231452;
        public static final int mz_tab_ic_edit_light = 2131231436;
        public static final int mz_tab_ic_delete_light = 2131231430;
        public static final int mz_tab_ic_done_light = 2131231432;
        public static final int mz_tab_ic_favorite_light = 2131231438;
        public static final int mz_tab_ic_collect_light = 2131231427;
        public static final int mz_tab_ic_praise_light = 2131231443;
        public static final int mz_tab_ic_collect_red = 2131231428;
        public static final int mz_tab_ic_praise_red = 2131231444;
        public static final int mz_tab_ic_share_light = 2131231455;
        public static final int mz_tab_ic_download_light = 2131231434;
        public static final int mz_tab_ic_upload_light = 2131231457;

        /**
         * The dark set mirrors the light set above, plus settings_dark and refresh_stop_dark,
         * which have no light counterpart here. refresh_stop_dark (2131231447) sits between
         * refresh_light (2131231446) and return_dark (2131231448).
         */
        public static final int mz_tab_ic_edit_dark = 2131231435;
        public static final int mz_tab_ic_cancel_dark = 2131231425;
        public static final int mz_tab_ic_favorite_dark = 2131231437;
        public static final int mz_tab_ic_share_dark = 2131231454;
        public static final int mz_tab_ic_download_dark = 2131231433;
        public static final int mz_tab_ic_settings_dark = 2131231453;
        public static final int mz_tab_ic_add_dark = 2131231421;
        public static final int mz_tab_ic_delete_dark = 2131231429;
        public static final int mz_tab_ic_done_dark = 2131231431;
        public static final int mz_tab_ic_refresh_stop_dark = 2131231447;
        public static final int mz_tab_ic_send_dark = 2131231451;
        public static final int mz_tab_ic_upload_dark = 2131231456;

        /**
         * mz_tab_background (2131231420) is one below the first tab icon, add_dark (2131231421),
         * since "background" sorts before "ic". toast_frame (2131231740) and toast_success
         * (2131231110) are far apart despite their similar names.
         */
        public static final int mz_tab_background = 2131231420;
        public static final int mz_toast_frame = 2131231740;
        public static final int mz_ic_content_toast_success = 2131231110;

        /**
         * These mz_stat_ sync icons, 2131231340 and 2131231341, are separate constants with
         * separate values from the mz_status_ic_notify_sync pair (2131231416 and 2131231417).
         */
        public static final int mz_stat_notify_sync = 2131231340;
        public static final int mz_stat_notify_sync_error = 2131231341;

        /**
         * The four values follow alphabetical order: download 2131231073, download_pause
         * 2131231074, download_pause_white 2131231075, download_white 2131231076. download_white
         * is declared third but has the highest value.
         */
        public static final int mz_download = 2131231073;
        public static final int mz_download_pause = 2131231074;
        public static final int mz_download_white = 2131231076;
        public static final int mz_download_pause_white = 2131231075;

        // sidebar
        public static final int mz_sidebar_pic_user = 2131231325;

        /**
         * backup, restore and succeed for 360cloud are consecutive, 2131231342 to 2131231344.
         * desktop_backup (2131231345) and desktop_restore (2131231348) are three apart.
         */
        public static final int mz_stat_sys_360cloud_backup = 2131231342;
        public static final int mz_stat_sys_360cloud_restore = 2131231343;
        public static final int mz_stat_sys_360cloud_succeed = 2131231344;
        public static final int mz_stat_sys_desktop_backup = 2131231345;
        public static final int mz_stat_sys_desktop_restore = 2131231348;

        // Titlebar icons
        public static final int mz_titlebar_ic_search_light = 2131231669;
        /**
         * Titlebar icons mostly pair a plain name with a _dark name one above it, for example
         * account 2131231476 and account_dark 2131231477. The plain form carries no _light suffix,
         * although a few _light names also exist, such as list_light 2131231587 and search_light
         * 2131231669.
         */
        public static final int mz_titlebar_ic_list_light = 2131231587;
        public static final int mz_titlebar_ic_upload_dark = 2131231709;
        public static final int mz_titlebar_ic_upload = 2131231708;
        public static final int mz_titlebar_ic_share_light = 2131231679;
        public static final int mz_titlebar_ic_share_dark = 2131231678;
        public static final int mz_titlebar_ic_tab_unfold_light = 2131231695;
        public static final int mz_titlebar_ic_tab_unfold_dark = 2131231694;
        public static final int mz_titlebar_ic_send_dark = 2131231671;
        public static final int mz_titlebar_ic_return_dark = 2131231658;
        public static final int mz_titlebar_ic_delete_dark = 2131231532;
        public static final int mz_titlebar_ic_home_dark = 2131231576;
        public static final int mz_titlebar_ic_add_dark = 2131231479;
        public static final int mz_titlebar_pic_user = 2131231726;
        public static final int mz_titlebar_ic_play_2_dark = 2131231629;

        /**
         * delete (2131231531) and delete_dark (2131231532) form an adjacent pair. cancel_dark
         * (2131231510) is one above cancel (2131231509), which is declared further down.
         */
        public static final int mz_titlebar_ic_delete = 2131231531;
        public static final int mz_titlebar_ic_done_dark = 2131231534;
        public static final int mz_titlebar_ic_cancel_dark = 2131231510;

        /**
         * From here the names are declared roughly alphabetically, so values mostly rise line by
         * line. Names declared elsewhere fill the steps, as add_dark 2131231479 does between add
         * 2131231478 and alarm_clock 2131231480.
         */
        public static final int mz_titlebar_ic_account = 2131231476;
        public static final int mz_titlebar_ic_account_dark = 2131231477;
        public static final int mz_titlebar_ic_add = 2131231478;
        public static final int mz_titlebar_ic_alarm_clock = 2131231480;
        public static final int mz_titlebar_ic_alarm_clock_dark = 2131231481;
        public static final int mz_titlebar_ic_amplification = 2131231482;
        public static final int mz_titlebar_ic_amplification_dark = 2131231483;
        public static final int mz_titlebar_ic_annex = 2131231484;
        public static final int mz_titlebar_ic_annex_dark = 2131231485;
        public static final int mz_titlebar_ic_birthday = 2131231489;
        public static final int mz_titlebar_ic_birthday_dark = 2131231490;
        public static final int mz_titlebar_ic_blacklist = 2131231491;
        public static final int mz_titlebar_ic_blacklist_dark = 2131231492;
        public static final int mz_titlebar_ic_bluetooth = 2131231493;
        public static final int mz_titlebar_ic_bluetooth_dark = 2131231494;
        public static final int mz_titlebar_ic_body_sensor = 2131231495;
        public static final int mz_titlebar_ic_body_sensor_dark = 2131231496;
        public static final int mz_titlebar_ic_bookmarks = 2131231497;
        public static final int mz_titlebar_ic_bookmarks_dark = 2131231498;
        public static final int mz_titlebar_ic_brightness = 2131231499;
        public static final int mz_titlebar_ic_brightness_dark = 2131231500;
        public static final int mz_titlebar_ic_cache_list = 2131231501;
        public static final int mz_titlebar_ic_cache_list_dark = 2131231502;
        public static final int mz_titlebar_ic_calculator = 2131231503;
        public static final int mz_titlebar_ic_calculator_dark = 2131231504;
        public static final int mz_titlebar_ic_calendar = 2131231505;
        public static final int mz_titlebar_ic_calendar_dark = 2131231506;
        public static final int mz_titlebar_ic_camera = 2131231507;
        public static final int mz_titlebar_ic_camera_dark = 2131231508;
        public static final int mz_titlebar_ic_cancel = 2131231509;
        public static final int mz_titlebar_ic_category = 2131231511;
        public static final int mz_titlebar_ic_category_dark = 2131231512;
        public static final int mz_titlebar_ic_clock = 2131231513;
        public static final int mz_titlebar_ic_clock_dark = 2131231514;
        public static final int mz_titlebar_ic_cloud = 2131231515;
        public static final int mz_titlebar_ic_cloud_dark = 2131231516;
        public static final int mz_titlebar_ic_coin = 2131231517;
        public static final int mz_titlebar_ic_coin_dark = 2131231518;
        public static final int mz_titlebar_ic_collect = 2131231519;
        public static final int mz_titlebar_ic_collect_dark = 2131231520;
        public static final int mz_titlebar_ic_comments = 2131231521;
        public static final int mz_titlebar_ic_comments_dark = 2131231522;
        public static final int mz_titlebar_ic_computer = 2131231523;
        public static final int mz_titlebar_ic_computer_dark = 2131231524;
        public static final int mz_titlebar_ic_copy = 2131231525;
        public static final int mz_titlebar_ic_copy_dark = 2131231526;
        public static final int mz_titlebar_ic_countdown = 2131231527;
        public static final int mz_titlebar_ic_countdown_dark = 2131231528;
        /**
         * The plain/_dark pattern applies here too: ic_dark 2131231529 gets a partner ic_dark_dark
         * 2131231530.
         */
        public static final int mz_titlebar_ic_dark = 2131231529;
        public static final int mz_titlebar_ic_dark_dark = 2131231530;
        public static final int mz_titlebar_ic_done = 2131231533;
        public static final int mz_titlebar_ic_download = 2131231535;
        public static final int mz_titlebar_ic_download_dark = 2131231536;
        public static final int mz_titlebar_ic_edit = 2131231537;
        public static final int mz_titlebar_ic_edit_dark = 2131231538;
        public static final int mz_titlebar_ic_exit = 2131231539;
        public static final int mz_titlebar_ic_exit_dark = 2131231540;
        public static final int mz_titlebar_ic_expression = 2131231541;
        public static final int mz_titlebar_ic_expression_dark = 2131231542;
        public static final int mz_titlebar_ic_favorite = 2131231543;
        public static final int mz_titlebar_ic_favorite_dark = 2131231544;
        public static final int mz_titlebar_ic_features = 2131231545;
        public static final int mz_titlebar_ic_features_dark = 2131231546;
        public static final int mz_titlebar_ic_features_fold = 2131231547;
        public static final int mz_titlebar_ic_features_fold_dark = 2131231548;
        public static final int mz_titlebar_ic_filter = 2131231549;
        public static final int mz_titlebar_ic_filter_dark = 2131231550;
        public static final int mz_titlebar_ic_floating_window = 2131231551;
        public static final int mz_titlebar_ic_floating_window_dark = 2131231552;
        public static final int mz_titlebar_ic_folder = 2131231553;
        public static final int mz_titlebar_ic_folder_dark = 2131231554;
        public static final int mz_titlebar_ic_forwarding = 2131231555;
        public static final int mz_titlebar_ic_forwarding_dark = 2131231556;
        public static final int mz_titlebar_ic_found = 2131231557;
        public static final int mz_titlebar_ic_found_dark = 2131231558;
        public static final int mz_titlebar_ic_full_screen = 2131231559;
        public static final int mz_titlebar_ic_full_screen_dark = 2131231560;
        public static final int mz_titlebar_ic_game_1 = 2131231561;
        public static final int mz_titlebar_ic_game_1_dark = 2131231562;
        public static final int mz_titlebar_ic_game_2 = 2131231563;
        public static final int mz_titlebar_ic_game_2_dark = 2131231564;
        public static final int mz_titlebar_ic_game_3 = 2131231565;
        public static final int mz_titlebar_ic_game_3_dark = 2131231566;
        public static final int mz_titlebar_ic_game_4 = 2131231567;
        public static final int mz_titlebar_ic_game_4_dark = 2131231568;
        public static final int mz_titlebar_ic_grid = 2131231569;
        public static final int mz_titlebar_ic_grid_dark = 2131231570;
        public static final int mz_titlebar_ic_hidden_window = 2131231571;
        public static final int mz_titlebar_ic_hidden_window_dark = 2131231572;
        public static final int mz_titlebar_ic_historical = 2131231573;
        public static final int mz_titlebar_ic_historical_dark = 2131231574;
        /**
         * home 2131231575 pairs with home_dark 2131231576, which is declared earlier in the
         * titlebar group.
         */
        public static final int mz_titlebar_ic_home = 2131231575;
        public static final int mz_titlebar_ic_information = 2131231577;
        public static final int mz_titlebar_ic_information_dark = 2131231578;
        public static final int mz_titlebar_ic_instructions = 2131231579;
        public static final int mz_titlebar_ic_instructions_dark = 2131231580;
        public static final int mz_titlebar_ic_keyboard = 2131231581;
        public static final int mz_titlebar_ic_keyboard_dark = 2131231582;
        public static final int mz_titlebar_ic_link = 2131231583;
        public static final int mz_titlebar_ic_link_dark = 2131231584;
        public static final int mz_titlebar_ic_list = 2131231585;
        public static final int mz_titlebar_ic_list_dark = 2131231586;
        public static final int mz_titlebar_ic_loan = 2131231588;
        public static final int mz_titlebar_ic_loan_dark = 2131231589;
        public static final int mz_titlebar_ic_local_video = 2131231590;
        public static final int mz_titlebar_ic_local_video_dark = 2131231591;
        public static final int mz_titlebar_ic_location_map = 2131231592;
        public static final int mz_titlebar_ic_location_map_dark = 2131231593;
        public static final int mz_titlebar_ic_lock = 2131231594;
        public static final int mz_titlebar_ic_lock_dark = 2131231595;
        public static final int mz_titlebar_ic_mail = 2131231596;
        public static final int mz_titlebar_ic_mail_dark = 2131231597;
        public static final int mz_titlebar_ic_manuscripts = 2131231598;
        public static final int mz_titlebar_ic_manuscripts_dark = 2131231599;
        public static final int mz_titlebar_ic_members = 2131231600;
        public static final int mz_titlebar_ic_members_dark = 2131231601;
        public static final int mz_titlebar_ic_move = 2131231605;
        public static final int mz_titlebar_ic_move_dark = 2131231606;
        public static final int mz_titlebar_ic_movie = 2131231607;
        public static final int mz_titlebar_ic_movie_dark = 2131231608;
        public static final int mz_titlebar_ic_mute = 2131231609;
        public static final int mz_titlebar_ic_mute_dark = 2131231610;
        public static final int mz_titlebar_ic_narrow = 2131231611;
        public static final int mz_titlebar_ic_narrow_dark = 2131231612;
        public static final int mz_titlebar_ic_next = 2131231613;
        public static final int mz_titlebar_ic_next_dark = 2131231614;
        public static final int mz_titlebar_ic_no_pic = 2131231615;
        public static final int mz_titlebar_ic_no_pic_dark = 2131231616;
        public static final int mz_titlebar_ic_off = 2131231617;
        public static final int mz_titlebar_ic_off_dark = 2131231618;
        public static final int mz_titlebar_ic_options = 2131231619;
        public static final int mz_titlebar_ic_options_dark = 2131231620;
        public static final int mz_titlebar_ic_phone = 2131231621;
        public static final int mz_titlebar_ic_phone_dark = 2131231622;
        public static final int mz_titlebar_ic_photo = 2131231623;
        public static final int mz_titlebar_ic_photo_dark = 2131231624;
        public static final int mz_titlebar_ic_placed_top = 2131231625;
        public static final int mz_titlebar_ic_placed_top_dark = 2131231626;
        /**
         * The offset of one breaks where names interleave: play 2131231627, play_2 2131231628,
         * play_2_dark 2131231629, play_dark 2131231630. play_dark is three above play because "_2"
         * sorts before "_dark".
         */
        public static final int mz_titlebar_ic_play = 2131231627;
        public static final int mz_titlebar_ic_play_2 = 2131231628;
        public static final int mz_titlebar_ic_play_dark = 2131231630;
        public static final int mz_titlebar_ic_positioning = 2131231631;
        public static final int mz_titlebar_ic_positioning_dark = 2131231632;
        public static final int mz_titlebar_ic_praise = 2131231633;
        public static final int mz_titlebar_ic_praise_dark = 2131231634;
        public static final int mz_titlebar_ic_previous = 2131231635;
        public static final int mz_titlebar_ic_previous_dark = 2131231636;
        public static final int mz_titlebar_ic_projection = 2131231637;
        public static final int mz_titlebar_ic_projection_dark = 2131231638;
        public static final int mz_titlebar_ic_protect = 2131231639;
        public static final int mz_titlebar_ic_protect_dark = 2131231640;
        public static final int mz_titlebar_ic_qr_code = 2131231641;
        public static final int mz_titlebar_ic_qr_code_dark = 2131231642;
        public static final int mz_titlebar_ic_ranking = 2131231643;
        public static final int mz_titlebar_ic_ranking_dark = 2131231644;
        public static final int mz_titlebar_ic_read_mail = 2131231645;
        public static final int mz_titlebar_ic_read_mail_dark = 2131231646;
        public static final int mz_titlebar_ic_redo = 2131231647;
        public static final int mz_titlebar_ic_redo_dark = 2131231648;
        public static final int mz_titlebar_ic_refresh = 2131231649;
        public static final int mz_titlebar_ic_refresh_dark = 2131231650;
        public static final int mz_titlebar_ic_remind = 2131231651;
        public static final int mz_titlebar_ic_remind_dark = 2131231652;
        public static final int mz_titlebar_ic_reply = 2131231653;
        public static final int mz_titlebar_ic_reply_all = 2131231654;
        public static final int mz_titlebar_ic_reply_all_dark = 2131231655;
        public static final int mz_titlebar_ic_reply_dark = 2131231656;
        public static final int mz_titlebar_ic_save_web = 2131231659;
        public static final int mz_titlebar_ic_save_web_dark = 2131231660;
        public static final int mz_titlebar_ic_saved_web = 2131231661;
        public static final int mz_titlebar_ic_saved_web_dark = 2131231662;
        public static final int mz_titlebar_ic_scanning = 2131231663;
        public static final int mz_titlebar_ic_scanning_dark = 2131231664;
        public static final int mz_titlebar_ic_screen_rotation = 2131231665;
        public static final int mz_titlebar_ic_screen_rotation_dark = 2131231666;
        /**
         * search_dark 2131231668 lies between search 2131231667 (ActionBar group) and search_light
         * 2131231669 (first titlebar line). The three are declared in three places but are
         * consecutive in value.
         */
        public static final int mz_titlebar_ic_search_dark = 2131231668;
        public static final int mz_titlebar_ic_setting = 2131231672;
        public static final int mz_titlebar_ic_setting_dark = 2131231673;
        public static final int mz_titlebar_ic_setting_light = 2131231674;
        /**
         * share_2 (2131231676) sits between share (2131231675) and share_dark (2131231678), with
         * share_2_dark (2131231677) right after it. So share_dark is three above share.
         */
        public static final int mz_titlebar_ic_share_2 = 2131231676;
        public static final int mz_titlebar_ic_shopping = 2131231680;
        public static final int mz_titlebar_ic_shopping_cart = 2131231681;
        public static final int mz_titlebar_ic_shopping_cart_dark = 2131231682;
        public static final int mz_titlebar_ic_shopping_dark = 2131231683;
        public static final int mz_titlebar_ic_sorting = 2131231684;
        public static final int mz_titlebar_ic_sorting_dark = 2131231685;
        public static final int mz_titlebar_ic_stopwatch = 2131231686;
        public static final int mz_titlebar_ic_stopwatch_dark = 2131231687;
        public static final int mz_titlebar_ic_storage = 2131231688;
        public static final int mz_titlebar_ic_storage_dark = 2131231689;
        public static final int mz_titlebar_ic_subscribe = 2131231690;
        public static final int mz_titlebar_ic_subscribe_dark = 2131231691;
        public static final int mz_titlebar_ic_suspend = 2131231692;
        public static final int mz_titlebar_ic_suspend_dark = 2131231693;
        public static final int mz_titlebar_ic_tailoring = 2131231696;
        public static final int mz_titlebar_ic_tailoring_dark = 2131231697;
        public static final int mz_titlebar_ic_text = 2131231698;
        public static final int mz_titlebar_ic_text_dark = 2131231699;
        public static final int mz_titlebar_ic_theme = 2131231700;
        public static final int mz_titlebar_ic_theme_dark = 2131231701;
        public static final int mz_titlebar_ic_tool = 2131231702;
        public static final int mz_titlebar_ic_tool_dark = 2131231703;
        public static final int mz_titlebar_ic_toolkit = 2131231704;
        public static final int mz_titlebar_ic_toolkit_dark = 2131231705;
        public static final int mz_titlebar_ic_unlock = 2131231706;
        public static final int mz_titlebar_ic_unlock_dark = 2131231707;
        public static final int mz_titlebar_ic_video = 2131231710;
        public static final int mz_titlebar_ic_video_dark = 2131231711;
        public static final int mz_titlebar_ic_voice = 2131231712;
        public static final int mz_titlebar_ic_voice_dark = 2131231713;
        public static final int mz_titlebar_ic_volume = 2131231714;
        public static final int mz_titlebar_ic_volume_dark = 2131231715;
        public static final int mz_titlebar_ic_vpn = 2131231716;
        public static final int mz_titlebar_ic_vpn_dark = 2131231717;
        public static final int mz_titlebar_ic_welfare = 2131231718;
        public static final int mz_titlebar_ic_welfare_dark = 2131231719;
        public static final int mz_titlebar_ic_wifi = 2131231720;
        public static final int mz_titlebar_ic_wifi_dark = 2131231721;
        public static final int mz_titlebar_ic_window = 2131231722;
        public static final int mz_titlebar_ic_window_dark = 2131231723;
        public static final int mz_titlebar_ic_world = 2131231724;
        public static final int mz_titlebar_ic_world_dark = 2131231725;

        /**
         * topbar_background 2131231741 and topbar_shadow_light 2131231743 are two apart.
         * toast_frame (2131231740) sits just below them, since "toast" sorts before "topbar".
         */
        public static final int mz_topbar_background = 2131231741;
        public static final int mz_topbar_shadow_light = 2131231743;

        // ActionBar
        public static final int mz_titlebar_ic_search = 2131231667;
        /**
         * return 2131231657 and return_dark 2131231658 are adjacent. reply_dark (2131231656) is
         * just below, as "reply" sorts before "return".
         */
        public static final int mz_titlebar_ic_return = 2131231657;
        public static final int mz_titlebar_ic_share = 2131231675;
        public static final int mz_titlebar_ic_send = 2131231670;
        public static final int mz_titlebar_ic_share_2_dark = 2131231677;

        /**
         * horizontal (2131231248) comes before every frame name, because '_' sorts before 'b' in
         * "progressbar".
         */
        public static final int mz_progress_indeterminate_horizontal = 2131231248;
        public static final int mz_progressbar_indeterminate1 = 2131231256;
        /**
         * Frame values follow the string order of the names, not the numeric suffix.
         * indeterminate1 is 2131231256, 10 to 15 take 2131231257 to 2131231262, and 2 is
         * 2131231263. So adding n to a base value to step to frame n gives the wrong drawable.
         */
        public static final int mz_progressbar_indeterminate10 = 2131231257;
        public static final int mz_progressbar_indeterminate11 = 2131231258;
        public static final int mz_progressbar_indeterminate12 = 2131231259;
        public static final int mz_progressbar_indeterminate13 = 2131231260;
        public static final int mz_progressbar_indeterminate14 = 2131231261;
        public static final int mz_progressbar_indeterminate15 = 2131231262;
        /**
         * From 2 to 9 the values rise by one again, 2131231263 to 2131231270. The fifteen frames
         * fill 2131231256 to 2131231270 with no gap.
         */
        public static final int mz_progressbar_indeterminate2 = 2131231263;
        public static final int mz_progressbar_indeterminate3 = 2131231264;
        public static final int mz_progressbar_indeterminate4 = 2131231265;
        public static final int mz_progressbar_indeterminate5 = 2131231266;
        public static final int mz_progressbar_indeterminate6 = 2131231267;
        public static final int mz_progressbar_indeterminate7 = 2131231268;
        public static final int mz_progressbar_indeterminate8 = 2131231269;
        public static final int mz_progressbar_indeterminate9 = 2131231270;

        /**
         * The forty download frames, anim0 to anim39, fill 2131231350 to 2131231389 in string
         * order: anim0, anim1, then anim10 to anim19 (2131231352 to 2131231361), then anim2 at
         * 2131231362.
         */
        public static final int mz_stat_sys_download_anim0 = 2131231350;
        public static final int mz_stat_sys_download_anim1 = 2131231351;
        public static final int mz_stat_sys_download_anim2 = 2131231362;
        public static final int mz_stat_sys_download_anim3 = 2131231373;
        public static final int mz_stat_sys_download_anim4 = 2131231384;
        public static final int mz_stat_sys_download_anim5 = 2131231385;
        public static final int mz_stat_sys_download_anim6 = 2131231386;
        public static final int mz_stat_sys_download_anim7 = 2131231387;
        public static final int mz_stat_sys_download_anim8 = 2131231388;
        public static final int mz_stat_sys_download_anim9 = 2131231389;
        /**
         * anim10 (2131231352) lies directly above anim1 (2131231351). In the same way, anim20
         * (2131231363) follows anim2 and anim30 (2131231374) follows anim3 (2131231373), which is
         * why anim3 is eleven above anim2.
         */
        public static final int mz_stat_sys_download_anim10 = 2131231352;
        public static final int mz_stat_sys_download_anim11 = 2131231353;
        public static final int mz_stat_sys_download_anim12 = 2131231354;
        public static final int mz_stat_sys_download_anim13 = 2131231355;
        public static final int mz_stat_sys_download_anim14 = 2131231356;
        public static final int mz_stat_sys_download_anim15 = 2131231357;
        public static final int mz_stat_sys_download_anim16 = 2131231358;
        public static final int mz_stat_sys_download_anim17 = 2131231359;
        public static final int mz_stat_sys_download_anim18 = 2131231360;
        public static final int mz_stat_sys_download_anim19 = 2131231361;
        public static final int mz_stat_sys_download_anim20 = 2131231363;
        public static final int mz_stat_sys_download_anim21 = 2131231364;
        public static final int mz_stat_sys_download_anim22 = 2131231365;
        public static final int mz_stat_sys_download_anim23 = 2131231366;
        public static final int mz_stat_sys_download_anim24 = 2131231367;
        public static final int mz_stat_sys_download_anim25 = 2131231368;
        public static final int mz_stat_sys_download_anim26 = 2131231369;
        public static final int mz_stat_sys_download_anim27 = 2131231370;
        public static final int mz_stat_sys_download_anim28 = 2131231371;
        public static final int mz_stat_sys_download_anim29 = 2131231372;
        public static final int mz_stat_sys_download_anim30 = 2131231374;
        public static final int mz_stat_sys_download_anim31 = 2131231375;
        public static final int mz_stat_sys_download_anim32 = 2131231376;
        public static final int mz_stat_sys_download_anim33 = 2131231377;
        public static final int mz_stat_sys_download_anim34 = 2131231378;
        public static final int mz_stat_sys_download_anim35 = 2131231379;
        public static final int mz_stat_sys_download_anim36 = 2131231380;
        public static final int mz_stat_sys_download_anim37 = 2131231381;
        public static final int mz_stat_sys_download_anim38 = 2131231382;
        public static final int mz_stat_sys_download_anim39 = 2131231383;
        /**
         * Upload frames stop at anim9, so string order and numeric order agree, and the values run
         * one apart from 2131231397 to 2131231406.
         */
        public static final int mz_stat_sys_upload_anim0 = 2131231397;
        public static final int mz_stat_sys_upload_anim1 = 2131231398;
        public static final int mz_stat_sys_upload_anim2 = 2131231399;
        public static final int mz_stat_sys_upload_anim3 = 2131231400;
        public static final int mz_stat_sys_upload_anim4 = 2131231401;
        public static final int mz_stat_sys_upload_anim5 = 2131231402;
        public static final int mz_stat_sys_upload_anim6 = 2131231403;
        public static final int mz_stat_sys_upload_anim7 = 2131231404;
        public static final int mz_stat_sys_upload_anim8 = 2131231405;
        public static final int mz_stat_sys_upload_anim9 = 2131231406;

        /**
         * upload_arrow is 2131231407, uploaded 2131231408 and uploading 2131231409. "uploaded"
         * sorts before "uploading", so the declared order of the last two is the reverse of their
         * values.
         */
        public static final int mz_stat_sys_upload_arrow = 2131231407;
        public static final int mz_stat_sys_uploading = 2131231409;
        public static final int mz_stat_sys_uploaded = 2131231408;

        /**
         * The download status names fill 2131231390 to 2131231396 in this order: download_arrow,
         * download_error, download_upload_circle, downloaded, downloading, downloading_pause,
         * installed. download_ names come first because '_' sorts before 'e'.
         */
        public static final int mz_stat_sys_downloading_pause = 2131231395;
        public static final int mz_stat_sys_downloading = 2131231394;
        public static final int mz_stat_sys_downloaded = 2131231393;
        public static final int mz_stat_sys_installed = 2131231396;
        public static final int mz_stat_sys_warning = 2131231410;
        public static final int mz_stat_sys_download_arrow = 2131231390;
        public static final int mz_stat_sys_download_error = 2131231391;
        public static final int mz_stat_sys_download_upload_circle = 2131231392;

        // Global search icon
        public static final int  mz_ic_search_empty = 2131231172;

        /**
         * start_window_backgound (2131231771) is the largest drawable value here, just as
         * mc_list_category_contact_partition_header_background is the smallest. So the
         * alphabetical rule holds at both ends of the class.
         */
        public static final int mz_recipient_divider_email_2px = 2131231272;
        public static final int start_window_backgound = 2131231771;

        // File type icons
        public static final int mz_ic_list_html_small = 2131231127; //html
        /**
         * For each file type, the _big value is one below the _small value, for example doc_big
         * 2131231124 and doc_small 2131231125, or html 2131231126 and 2131231127. bin_small
         * (2131231123) and document_zip_small (2131231113) have no _big partner here.
         */
        public static final int mz_ic_list_doc_small = 2131231125;  //word
        public static final int mz_ic_list_ppt_small = 2131231144;  //PPT
        public static final int mz_ic_list_xls_small = 2131231155;  //excel
        public static final int mz_ic_list_zip_small = 2131231157;  //压缩包
        public static final int mz_ic_list_pdf_small = 2131231140;  //pdf
        public static final int mz_ic_list_app_small = 2131231122;   //apk
        public static final int mz_ic_list_bin_small = 2131231123;   //bin
        public static final int mz_ic_list_unknow_small = 2131231151;//未知文件
        public static final int mz_ic_document_zip_small = 2131231113;
        public static final int mz_ic_list_txt_small = 2131231149;     //记事本

        /**
         * These lines follow the same order as the small list, without bin and document_zip, and
         * each value is exactly one below its small partner.
         */
        public static final int mz_ic_list_html_big = 2131231126; //html
        public static final int mz_ic_list_doc_big = 2131231124;  //word
        public static final int mz_ic_list_ppt_big = 2131231143;  //PPT
        public static final int mz_ic_list_xls_big = 2131231154;  //excel
        public static final int mz_ic_list_zip_big = 2131231156;  //压缩包
        public static final int mz_ic_list_pdf_big = 2131231139;  //pdf
        public static final int mz_ic_list_app_big = 2131231121;   //apk
        public static final int mz_ic_list_unknow_big = 2131231150;//未知文件
        public static final int mz_ic_list_txt_big = 2131231148;     //记事本

        /**
         * Media icons follow the same big-below-small rule, even though they are declared in mixed
         * order: movie 2131231134/2131231135, music 2131231136/2131231137, photo
         * 2131231141/2131231142.
         */
        public static final int mz_ic_list_music_big = 2131231136;
        public static final int mz_ic_list_movie_big = 2131231134;
        public static final int mz_ic_list_movie_small = 2131231135;
        public static final int mz_ic_list_music_small = 2131231137;
        public static final int mz_ic_list_photo_big = 2131231141;
        public static final int mz_ic_list_photo_small = 2131231142;

        /**
         * document_view (2131231112) sits just below document_zip_small (2131231113), since "view"
         * sorts before "zip".
         */
        public static final int mz_ic_document_view = 2131231112;

        // Empty view icon
        public static final int mz_ic_empty_view_no_network = 2131231117;
        /**
         * Empty-view icons pair a plain name with a _dark name one above it, for example
         * no_network 2131231117 and no_network_dark 2131231118. no_login (2131231116) has no _dark
         * partner, and network_faild (2131231114) comes before it because "ne" sorts before "no".
         */
        public static final int mz_ic_empty_view_no_network_dark = 2131231118;
        public static final int mz_ic_empty_view_refresh = 2131231119;
        public static final int mz_ic_empty_view_refresh_dark = 2131231120;
        public static final int mz_ic_empty_view_network_faild = 2131231114;
        public static final int mz_ic_empty_view_network_faild_dark = 2131231115;
        public static final int mz_ic_empty_view_no_login = 2131231116;
    }

    /**
     * String resource IDs.
     */
    public static final class StringIds {
        /**
         * Instances are blocked as in the drawable holder. The smallest string value, alwaysUse
         * 2131689508, is well above the largest drawable value, 2131231771, so the string and
         * drawable values shown never overlap.
         */
        private StringIds() { }

        // WIFI Setting
        public static final int mz_wif_setting_dialog_message = 2131689886;
        /**
         * message 2131689886 and set 2131689887 are adjacent, with "message" sorting before "set".
         */
        public static final int mz_wif_setting_dialog_set = 2131689887;

        /**
         * date_time_set (2131689609) and alwaysUse (2131689508) are declared in the reverse of
         * their value order, because "alwaysUse" sorts first.
         */
        public static final int date_time_set = 2131689609;
        public static final int alwaysUse = 2131689508;

        // DateTimePicker number
        public static final int mz_date_time_year = 2131689832;
        /**
         * The six date-time units are numbered alphabetically: day 2131689827, hour 2131689828,
         * min 2131689829, month 2131689830, sec 2131689831, year 2131689832. The year-to-second
         * declaration order does not match the values, so a unit cannot be found by an offset from
         * year.
         */
        public static final int mz_date_time_month = 2131689830;
        public static final int mz_date_time_day = 2131689827;
        public static final int mz_date_time_hour = 2131689828;
        public static final int mz_date_time_min = 2131689829;
        public static final int mz_date_time_sec = 2131689831;

        // Connectivity
        public static final int mz_network_unavailable_hint = 2131689833;
    }

    /**
     * Dimension identifiers follow the same rules as the other holders: no instances, constant int
     * fields, and values rising with the alphabetical order of the names.
     */
    public static final class DimenIds {
        private DimenIds() { }

        /**
         * group_list_footer_height is 2131165932. The dimension values shown start at 2131165850,
         * below both the drawable and string values, so the three holders occupy separate numeric
         * ranges.
         */
        public static final int mz_group_list_footer_height = 2131165932;

        /**
         * left (2131166144) and right (2131166145) are adjacent. mz_list_item sorts after every
         * other dimension name, so its values are the highest dimension values here.
         */
        public static final int mz_list_item_padding_left = 2131166144;
        public static final int mz_list_item_padding_right = 2131166145;

        /**
         * The card padding pair is adjacent too, left 2131165903 and right 2131165904. "left"
         * sorts before "right", and that holds for both padding pairs.
         */
        public static final int mz_card_list_item_padding_left = 2131165903;
        public static final int mz_card_list_item_padding_right = 2131165904;
        /**
         * alert_dialog_max_height is declared last but has the lowest dimension value, 2131165850,
         * because "alert" sorts before "card", "group" and "list".
         */
        public static final int mz_alert_dialog_max_height = 2131165850;

    }
}
