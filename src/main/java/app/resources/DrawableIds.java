/*
 * Maps each name to a fixed int value through 273 public static final int fields and nothing else,
 * so there are no methods, no mutable state and no order of calls to respect. Every field is a
 * constant variable initialised by a literal, so the compiler copies the number into any class
 * that reads it, and that class's bytecode holds the value itself rather than a reference back
 * here. Read top to bottom, the names run in alphabetical order and the values strictly rise, from
 * 2131230727 to 2131231710, with no value repeated. Some stretches are consecutive, while between
 * stretches some values are used by no field here.
 */
package app.resources;

/**
 * Final, so no subclass can add or shadow these constants; callers reach them statically, as in
 * DrawableIds.icon_back. Distinct values matter wherever several of these fields meet as case
 * labels in one switch, because duplicate labels stop compilation.
 */
public final class DrawableIds {
    /**
     * Lowest value in the class; the abc_ group runs without a break to abc_vector_test, 79 fields
     * from 2131230727 to 2131230805, so each field's value is the one above it plus 1. Example:
     * abc_btn_check_material, three places later in the list, is 2131230727 + 3 = 2131230730.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public static final int abc_action_bar_item_background_material = 2131230728;
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    public static final int abc_btn_check_material_anim = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public static final int abc_btn_colored_material = 2131230734;
    public static final int abc_btn_default_mtrl_shape = 2131230735;
    public static final int abc_btn_radio_material = 2131230736;
    public static final int abc_btn_radio_material_anim = 2131230737;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    public static final int abc_cab_background_internal_bg = 2131230742;
    public static final int abc_cab_background_top_material = 2131230743;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
    public static final int abc_control_background_material = 2131230745;
    public static final int abc_dialog_material_background = 2131230746;
    public static final int abc_edit_text_material = 2131230747;
    public static final int abc_ic_ab_back_material = 2131230748;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
    public static final int abc_ic_clear_material = 2131230750;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
    public static final int abc_ic_go_search_api_material = 2131230752;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_overflow_material = 2131230755;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
    public static final int abc_ic_search_api_material = 2131230759;
    public static final int abc_ic_voice_search_api_material = 2131230760;
    public static final int abc_item_background_holo_dark = 2131230761;
    public static final int abc_item_background_holo_light = 2131230762;
    public static final int abc_list_divider_material = 2131230763;
    public static final int abc_list_divider_mtrl_alpha = 2131230764;
    public static final int abc_list_focused_holo = 2131230765;
    public static final int abc_list_longpressed_holo = 2131230766;
    public static final int abc_list_pressed_holo_dark = 2131230767;
    public static final int abc_list_pressed_holo_light = 2131230768;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230769;
    public static final int abc_list_selector_background_transition_holo_light = 2131230770;
    public static final int abc_list_selector_disabled_holo_dark = 2131230771;
    public static final int abc_list_selector_disabled_holo_light = 2131230772;
    public static final int abc_list_selector_holo_dark = 2131230773;
    public static final int abc_list_selector_holo_light = 2131230774;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230775;
    public static final int abc_popup_background_mtrl_mult = 2131230776;
    public static final int abc_ratingbar_indicator_material = 2131230777;
    public static final int abc_ratingbar_material = 2131230778;
    public static final int abc_ratingbar_small_material = 2131230779;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230780;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230781;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230782;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230783;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230784;
    public static final int abc_seekbar_thumb_material = 2131230785;
    public static final int abc_seekbar_tick_mark_material = 2131230786;
    public static final int abc_seekbar_track_material = 2131230787;
    public static final int abc_spinner_mtrl_am_alpha = 2131230788;
    public static final int abc_spinner_textfield_background_material = 2131230789;
    public static final int abc_star_black_48dp = 2131230790;
    public static final int abc_star_half_black_48dp = 2131230791;
    public static final int abc_switch_thumb_material = 2131230792;
    public static final int abc_switch_track_mtrl_alpha = 2131230793;
    public static final int abc_tab_indicator_material = 2131230794;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
    public static final int abc_text_cursor_material = 2131230796;
    public static final int abc_text_select_handle_left_mtrl = 2131230797;
    public static final int abc_text_select_handle_middle_mtrl = 2131230798;
    public static final int abc_text_select_handle_right_mtrl = 2131230799;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230800;
    public static final int abc_textfield_default_mtrl_alpha = 2131230801;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230802;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230803;
    public static final int abc_textfield_search_material = 2131230804;
    /**
     * Last of the unbroken abc_ run; the next field jumps by 3 to 2131230808, so 2131230806 and
     * 2131230807 belong to no field in this class.
     */
    public static final int abc_vector_test = 2131230805;
    /**
     * Five consecutive values, 2131230808 through 2131230812, cover the avd_ and bar_ names. A new
     * name placed inside a consecutive stretch has no free value between its neighbours, so
     * keeping alphabetical order and rising values together would mean moving later values, and
     * classes compiled earlier would keep the old inlined numbers.
     */
    public static final int avd_hide_password = 2131230808;
    public static final int avd_show_password = 2131230809;
    public static final int bar_arrows_left_black = 2131230810;
    public static final int bar_arrows_left_white = 2131230811;
    public static final int bar_drawable_placeholder = 2131230812;
    /**
     * After a jump of 34 from bar_drawable_placeholder, the brvah_ and btn_ names take ten
     * consecutive values, 2131230846 to 2131230855.
     */
    public static final int brvah_sample_footer_loading = 2131230846;
    public static final int brvah_sample_footer_loading_progress = 2131230847;
    public static final int btn_checkbox_checked_mtrl = 2131230848;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230849;
    public static final int btn_checkbox_unchecked_mtrl = 2131230850;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230851;
    public static final int btn_radio_off_mtrl = 2131230852;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230853;
    public static final int btn_radio_on_mtrl = 2131230854;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230855;
    /**
     * The design_ group restarts at 2131230931, 76 above btn_radio_on_to_off_mtrl_animation, and
     * holds five consecutive values ending at 2131230935.
     */
    public static final int design_fab_background = 2131230931;
    public static final int design_ic_visibility = 2131230932;
    public static final int design_ic_visibility_off = 2131230933;
    public static final int design_password_eye = 2131230934;
    public static final int design_snackbar_background = 2131230935;
    /**
     * The ic_ names are spread thin: 2131231028, then 2131231063, then 2131231066 to 2131231068,
     * then 2131231204 to 2131231207, nine fields whose lowest and highest differ by 179.
     */
    public static final int ic_clock_black_24dp = 2131231028;
    public static final int ic_keyboard_black_24dp = 2131231063;
    public static final int ic_m3_chip_check = 2131231066;
    public static final int ic_m3_chip_checked_circle = 2131231067;
    public static final int ic_m3_chip_close = 2131231068;
    /**
     * The ic_mtrl_ stretch of four begins 136 above ic_m3_chip_close; ic_m3 sorts before ic_mtrl
     * because the digit 3 orders before the letter t, so name order and value order still agree.
     */
    public static final int ic_mtrl_checked_circle = 2131231204;
    public static final int ic_mtrl_chip_checked_black = 2131231205;
    public static final int ic_mtrl_chip_checked_circle = 2131231206;
    public static final int ic_mtrl_chip_close_circle = 2131231207;
    /**
     * Of the 13 icon_ values, only the three icon_empty_ fields (2131231271 to 2131231273) and the
     * icon_user_default and icon_user_logo pair (2131231330, 2131231331) sit next to each other;
     * every other icon_ value has a gap on both sides.
     */
    public static final int icon_album = 2131231225;
    public static final int icon_back = 2131231235;
    public static final int icon_back_white = 2131231237;
    public static final int icon_down_refresh = 2131231264;
    public static final int icon_empty_book = 2131231271;
    public static final int icon_empty_course = 2131231272;
    public static final int icon_empty_default = 2131231273;
    public static final int icon_flash = 2131231280;
    public static final int icon_open_browser = 2131231295;
    public static final int icon_up_refresh = 2131231328;
    public static final int icon_user_default = 2131231330;
    public static final int icon_user_logo = 2131231331;
    public static final int icon_vip_logo = 2131231334;
    /**
     * load and loading_anim are adjacent at 2131231349 and 2131231350; 2131231351 is skipped
     * before m3_appbar_background.
     */
    public static final int load = 2131231349;
    public static final int loading_anim = 2131231350;
    /**
     * The m3_ and material_ names share one unbroken stretch of 18 values, 2131231352 to
     * 2131231369; m3_ comes first because the digit 3 sorts before the letter a.
     */
    public static final int m3_appbar_background = 2131231352;
    public static final int m3_popupmenu_background_overlay = 2131231353;
    public static final int m3_radiobutton_ripple = 2131231354;
    public static final int m3_selection_control_ripple = 2131231355;
    public static final int m3_tabs_background = 2131231356;
    public static final int m3_tabs_line_indicator = 2131231357;
    public static final int m3_tabs_rounded_line_indicator = 2131231358;
    public static final int m3_tabs_transparent_background = 2131231359;
    public static final int material_cursor_drawable = 2131231360;
    public static final int material_ic_calendar_black_24dp = 2131231361;
    public static final int material_ic_clear_black_24dp = 2131231362;
    public static final int material_ic_edit_black_24dp = 2131231363;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231364;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231365;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231366;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231367;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231368;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231369;
    /**
     * The mtrl_ group takes ten consecutive values, 2131231421 to 2131231430, starting 52 above
     * the last material_ field.
     */
    public static final int mtrl_dialog_background = 2131231421;
    public static final int mtrl_dropdown_arrow = 2131231422;
    public static final int mtrl_ic_arrow_drop_down = 2131231423;
    public static final int mtrl_ic_arrow_drop_up = 2131231424;
    public static final int mtrl_ic_cancel = 2131231425;
    public static final int mtrl_ic_error = 2131231426;
    public static final int mtrl_navigation_bar_item_background = 2131231427;
    public static final int mtrl_popupmenu_background = 2131231428;
    public static final int mtrl_popupmenu_background_overlay = 2131231429;
    public static final int mtrl_tabs_default_indicator = 2131231430;
    /**
     * Value 2131231433, three above mtrl_tabs_default_indicator, directly before the notification
     * stretch.
     */
    public static final int navigation_empty_icon = 2131231433;
    /**
     * Twelve consecutive values, 2131231434 to 2131231445, cover the notification_ names and
     * notify_panel_notification_icon_bg; notification sorts before notify because c orders before
     * y after the shared letters notif.
     */
    public static final int notification_action_background = 2131231434;
    public static final int notification_bg = 2131231435;
    public static final int notification_bg_low = 2131231436;
    public static final int notification_bg_low_normal = 2131231437;
    public static final int notification_bg_low_pressed = 2131231438;
    public static final int notification_bg_normal = 2131231439;
    public static final int notification_bg_normal_pressed = 2131231440;
    public static final int notification_icon_background = 2131231441;
    public static final int notification_template_icon_bg = 2131231442;
    public static final int notification_template_icon_low_bg = 2131231443;
    public static final int notification_tile_bg = 2131231444;
    public static final int notify_panel_notification_icon_bg = 2131231445;
    /**
     * Start of the largest unbroken stretch: 81 picture_ fields, 2131231449 through 2131231529.
     * Each value equals 2131231449 plus the field's position in the group counted from zero;
     * picture_icon_back, at position 25, is 2131231449 + 25 = 2131231474.
     */
    public static final int picture_album_bg = 2131231449;
    public static final int picture_anim_progress = 2131231450;
    public static final int picture_audio_placeholder = 2131231451;
    public static final int picture_btn_bottom_selector = 2131231452;
    public static final int picture_btn_left_bottom_selector = 2131231453;
    public static final int picture_btn_left_false = 2131231454;
    public static final int picture_btn_left_true = 2131231455;
    public static final int picture_btn_music_shape = 2131231456;
    public static final int picture_btn_right_bottom_selector = 2131231457;
    public static final int picture_btn_right_false = 2131231458;
    public static final int picture_btn_right_true = 2131231459;
    public static final int picture_check_green = 2131231460;
    public static final int picture_checkbox_num_selector = 2131231461;
    public static final int picture_checkbox_selector = 2131231462;
    public static final int picture_dialog_custom_bg = 2131231463;
    public static final int picture_dialog_shadow = 2131231464;
    public static final int picture_gif_tag = 2131231465;
    public static final int picture_ic_camera = 2131231466;
    public static final int picture_ic_flash_auto = 2131231467;
    public static final int picture_ic_flash_off = 2131231468;
    public static final int picture_ic_flash_on = 2131231469;
    public static final int picture_icon_arrow_down = 2131231470;
    public static final int picture_icon_arrow_up = 2131231471;
    public static final int picture_icon_audio = 2131231472;
    public static final int picture_icon_audio_bg = 2131231473;
    public static final int picture_icon_back = 2131231474;
    public static final int picture_icon_back_arrow = 2131231475;
    public static final int picture_icon_black_delete = 2131231476;
    public static final int picture_icon_blue_org_normal = 2131231477;
    public static final int picture_icon_camera = 2131231478;
    public static final int picture_icon_check = 2131231479;
    public static final int picture_icon_checked = 2131231480;
    public static final int picture_icon_close = 2131231481;
    public static final int picture_icon_data_error = 2131231482;
    public static final int picture_icon_def = 2131231483;
    public static final int picture_icon_def_qq = 2131231484;
    public static final int picture_icon_delete = 2131231485;
    public static final int picture_icon_delete_photo = 2131231486;
    public static final int picture_icon_editor = 2131231487;
    public static final int picture_icon_grey_org_normal = 2131231488;
    public static final int picture_icon_more = 2131231489;
    public static final int picture_icon_no_data = 2131231490;
    public static final int picture_icon_orange_arrow_down = 2131231491;
    public static final int picture_icon_orange_arrow_up = 2131231492;
    public static final int picture_icon_org_normal = 2131231493;
    public static final int picture_icon_org_selected = 2131231494;
    public static final int picture_icon_placeholder = 2131231495;
    public static final int picture_icon_progress = 2131231496;
    public static final int picture_icon_sel = 2131231497;
    public static final int picture_icon_sel_qq = 2131231498;
    public static final int picture_icon_shadow_bg = 2131231499;
    public static final int picture_icon_video = 2131231500;
    public static final int picture_icon_video_play = 2131231501;
    public static final int picture_icon_warning = 2131231502;
    public static final int picture_icon_wechat_check = 2131231503;
    public static final int picture_icon_wechat_down = 2131231504;
    public static final int picture_icon_wechat_up = 2131231505;
    public static final int picture_image_placeholder = 2131231506;
    public static final int picture_item_select_bg = 2131231507;
    public static final int picture_layer_progress = 2131231508;
    public static final int picture_num_oval = 2131231509;
    public static final int picture_num_oval_blue = 2131231510;
    public static final int picture_num_oval_blue_def = 2131231511;
    public static final int picture_orange_oval = 2131231512;
    public static final int picture_original_blue_checkbox = 2131231513;
    public static final int picture_original_checkbox = 2131231514;
    public static final int picture_original_wechat_checkbox = 2131231515;
    public static final int picture_original_wechat_normal = 2131231516;
    public static final int picture_original_wechat_selected = 2131231517;
    public static final int picture_preview_gallery_border_bg = 2131231518;
    public static final int picture_sb_thumb = 2131231519;
    public static final int picture_seek_bar_thumb_normal = 2131231520;
    public static final int picture_seek_bar_thumb_pressed = 2131231521;
    public static final int picture_send_button_bg = 2131231522;
    public static final int picture_send_button_default_bg = 2131231523;
    public static final int picture_view_normal = 2131231524;
    public static final int picture_view_press = 2131231525;
    public static final int picture_wechat_num_oval_normal = 2131231526;
    public static final int picture_wechat_num_oval_selected = 2131231527;
    public static final int picture_wechat_num_selector = 2131231528;
    public static final int picture_wechat_select_cb = 2131231529;
    /**
     * Continues straight on from the picture_ stretch at 2131231530, since progress sorts after
     * picture; shape_progress below then jumps by 55 to 2131231585.
     */
    public static final int progress_bg = 2131231530;
    public static final int shape_progress = 2131231585;
    /**
     * The test_ pair, 2131231683 and 2131231684, follows shape_progress after a jump of 98, and
     * the tooltip_frame_ pair then starts 3 higher at 2131231687.
     */
    public static final int test_custom_background = 2131231683;
    public static final int test_level_drawable = 2131231684;
    public static final int tooltip_frame_dark = 2131231687;
    public static final int tooltip_frame_light = 2131231688;
    /**
     * The ucrop_ group holds 22 consecutive values, 2131231689 through 2131231710, beginning
     * directly after tooltip_frame_light with no gap.
     */
    public static final int ucrop_crop = 2131231689;
    public static final int ucrop_gif_bg = 2131231690;
    public static final int ucrop_ic_angle = 2131231691;
    public static final int ucrop_ic_crop = 2131231692;
    public static final int ucrop_ic_crop_unselected = 2131231693;
    public static final int ucrop_ic_cross = 2131231694;
    public static final int ucrop_ic_default_video = 2131231695;
    public static final int ucrop_ic_done = 2131231696;
    public static final int ucrop_ic_next = 2131231697;
    public static final int ucrop_ic_reset = 2131231698;
    public static final int ucrop_ic_rotate = 2131231699;
    public static final int ucrop_ic_rotate_unselected = 2131231700;
    public static final int ucrop_ic_scale = 2131231701;
    public static final int ucrop_ic_scale_unselected = 2131231702;
    public static final int ucrop_oval_true = 2131231703;
    public static final int ucrop_rotate = 2131231704;
    public static final int ucrop_scale = 2131231705;
    public static final int ucrop_shadow_upside = 2131231706;
    public static final int ucrop_vector_ic_crop = 2131231707;
    public static final int ucrop_vector_loader = 2131231708;
    public static final int ucrop_vector_loader_animated = 2131231709;
    /**
     * Highest value in the class. It lies 983 above the lowest, 2131230727, and 16251937 below the
     * largest int, 2147483647, so any further literal must stay within that headroom or the file
     * will not compile.
     */
    public static final int ucrop_wrapper_controls_shape = 2131231710;
}
