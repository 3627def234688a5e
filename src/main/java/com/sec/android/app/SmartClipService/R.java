package com.sec.android.app.SmartClipService;

public final class R {
	public static final class attr {
	}

	public static final class string {
		public static final int smart_clip_draw_guide1 = 2131230747;
		public static final int smart_clip_draw_guide2 = 2131230748;
		public static final int smart_clip_finish = 2131230749;
		public static final int smart_clip_finish2 = 2131230750;
		public static final int cancel_airview = 2131230751;
		public static final int invalid_touch = 2131230752;
		public static final int device_storage_is_full = 2131230740;
		public static final int share_via = 2131230739;
		public static final int discard = 2131230737;
		public static final int discard_changes = 2131230738;
		public static final int cancel = 2131230736;
		public static final int ok = 2131230735;
		public static final int remove_btn = 2131230729;
		public static final int add_btn = 2131230728;
		public static final int auto_shape_btn = 2131230727;
		public static final int rect_btn = 2131230726;
		public static final int circle_btn = 2131230725;
		public static final int original_btn = 2131230724;
		public static final int close_btn = 2131230723;
		public static final int saved_to = 2131230722;
		public static final int pin_it = 2131230721;
		public static final int scrapbook = 2131230720;
		public static final int help_btn = 2131230732;
		public static final int redo_btn = 2131230731;
		public static final int undo_btn = 2131230730;
		public static final int unable_to_detect_shape = 2131230734;
		public static final int unable_to_capture_screen_drm_proteced_image = 2131230733;
		public static final int smart_clip_reshape5 = 2131230746;
		public static final int smart_clip_reshape4 = 2131230745;
		public static final int smart_clip_reshape3 = 2131230744;
		public static final int smart_clip_reshape2 = 2131230743;
		public static final int smart_clip_reshape1 = 2131230742;
		public static final int smart_clip_reshape0 = 2131230741;
	}

	public static final class drawable {
		public static final int smart_clip_sub_btn_bg = 2130837579;
		public static final int hover_g_ic_rotate_bg = 2130837524;
		public static final int hover_g_ic_rotate = 2130837523;
		public static final int guideline = 2130837510;
		public static final int help_tap_1_default = 2130837522;
		public static final int button_selector3 = 2130837508;
		public static final int button_selector2 = 2130837507;
		public static final int button_selector1 = 2130837506;
		public static final int button_selector0 = 2130837505;
		public static final int help_no_tail_btn_icon_press = 2130837519;
		public static final int help_no_tail_btn_icon_normal = 2130837518;
		public static final int help_popup_picker_b_c = 2130837520;
		public static final int help_popup_picker_bg_w_01 = 2130837521;
		public static final int help_clip_img_05 = 2130837517;
		public static final int help_clip_img_04 = 2130837516;
		public static final int help_clip_img_03 = 2130837515;
		public static final int help_clip_img_02 = 2130837514;
		public static final int help_clip_img_01 = 2130837513;
		public static final int help_clip_guideline_02 = 2130837512;
		public static final int help_clip_guideline_01 = 2130837511;
		public static final int global_4 = 2130837509;
		public static final int smart_clip_apptray_open_press = 2130837552;
		public static final int smart_clip_apptray_open = 2130837551;
		public static final int smart_clip_apptray_close_press = 2130837550;
		public static final int smart_clip_apptray_close = 2130837549;
		public static final int smart_clip_btn_bg = 2130837561;
		public static final int apptray_logo = 2130837504;
		public static final int shadow = 2130837548;
		public static final int smart_clip_btn_shape_05 = 2130837575;
		public static final int smart_clip_btn_shape_04 = 2130837574;
		public static final int smart_clip_btn_shape_03 = 2130837573;
		public static final int smart_clip_btn_shape_02 = 2130837572;
		public static final int smart_clip_btn_shape_01 = 2130837571;
		public static final int smart_clip_btn_redo_press = 2130837570;
		public static final int smart_clip_btn_redo_normal = 2130837569;
		public static final int smart_clip_btn_help = 2130837568;
		public static final int smart_clip_btn_deleted_shaping_press = 2130837567;
		public static final int smart_clip_btn_deleted_shaping_normal = 2130837566;
		public static final int smart_clip_btn_close_press = 2130837565;
		public static final int smart_clip_btn_close_normal = 2130837564;
		public static final int smart_clip_btn_bg_divide = 2130837562;
		public static final int smart_clip_btn_center_press = 2130837563;
		public static final int smart_clip_btn_add_shaping_press = 2130837556;
		public static final int smart_clip_btn_add_shaping_normal = 2130837555;
		public static final int smart_clip_btn_autoshaping_03_press = 2130837560;
		public static final int smart_clip_btn_autoshaping_03_normal = 2130837559;
		public static final int smart_clip_btn_autoshaping_02_press = 2130837558;
		public static final int smart_clip_btn_autoshaping_02_normal = 2130837557;
		public static final int smart_clip_bg_us_att = 2130837554;
		public static final int smart_clip_bg = 2130837553;
		public static final int second_button_selector3 = 2130837529;
		public static final int second_button_selector2 = 2130837528;
		public static final int second_button_selector1 = 2130837527;
		public static final int selector_undo_sub_btn = 2130837547;
		public static final int selector_undo_btn = 2130837546;
		public static final int selector_sub_right_shape_btn = 2130837545;
		public static final int selector_sub_left_shape_btn = 2130837544;
		public static final int selector_sub_center_shape_btn = 2130837543;
		public static final int selector_shape_btn = 2130837542;
		public static final int selector_redo_sub_btn = 2130837541;
		public static final int selector_redo_btn = 2130837540;
		public static final int selector_rect_shape_btn = 2130837539;
		public static final int selector_normal_shape_btn = 2130837538;
		public static final int selector_normal_btn = 2130837537;
		public static final int selector_loop_btn = 2130837536;
		public static final int selector_keep_btn = 2130837535;
		public static final int selector_discard_btn = 2130837534;
		public static final int selector_close_btn = 2130837533;
		public static final int selector_applist_open_btn = 2130837532;
		public static final int selector_applist_close_btn = 2130837531;
		public static final int selector_applist_btn = 2130837530;
		public static final int popupcancel_button_selector = 2130837526;
		public static final int ic_launcher = 2130837525;
		public static final int smart_clip_sub_btn_undo_dim = 2130837587;
		public static final int smart_clip_sub_btn_undo = 2130837586;
		public static final int smart_clip_sub_btn_right_press = 2130837585;
		public static final int smart_clip_sub_btn_redo_dim = 2130837584;
		public static final int smart_clip_sub_btn_redo = 2130837583;
		public static final int smart_clip_sub_btn_left_press = 2130837582;
		public static final int smart_clip_sub_btn_deleted = 2130837581;
		public static final int smart_clip_sub_btn_center_press = 2130837580;
		public static final int smart_clip_sub_btn_add = 2130837578;
		public static final int smart_clip_btn_undo_press = 2130837577;
		public static final int smart_clip_btn_undo_normal = 2130837576;
	}

	public static final class array {
		public static final int config_SuggestionAppList = 2131099648;
	}

	public static final class dimen {
		public static final int category_name_size = 2131165193;
		public static final int suggestion_app_layout_height_us_att = 2131165185;
		public static final int cancel_btn_width = 2131165213;
		public static final int margin_top_of_menu = 2131165209;
		public static final int margin_left_of_menu = 2131165210;
		public static final int margin_right_of_delete_btn = 2131165211;
		public static final int menu_height = 2131165212;
		public static final int suggestion_app_margin_width = 2131165190;
		public static final int meta_icon_height = 2131165201;
		public static final int meta_icon_margin_left = 2131165202;
		public static final int meta_icon_margin_right = 2131165203;
		public static final int margin_cancel_btn_offset = 2131165206;
		public static final int margin_menu_offset = 2131165204;
		public static final int menu_width_adjust = 2131165205;
		public static final int cancel_btn_height = 2131165214;
		public static final int max_height_clipping_image = 2131165208;
		public static final int max_width_clipping_image = 2131165207;
		public static final int suggestion_app_item_height = 2131165187;
		public static final int suggestion_app_icon_size = 2131165188;
		public static final int margin_meta_list_top = 2131165196;
		public static final int suggestion_app_name_size = 2131165189;
		public static final int suggestion_app_list_button_marginBottom = 2131165192;
		public static final int category_spline_width = 2131165194;
		public static final int suggestion_app_item_width = 2131165186;
		public static final int meta_icon_width = 2131165200;
		public static final int category_pbicon_left_margin = 2131165198;
		public static final int margin_cancel_button = 2131165195;
		public static final int category_pbicon_size = 2131165197;
		public static final int category_pbicon_up_margin = 2131165199;
		public static final int suggestion_app_list_button_size = 2131165191;
		public static final int suggestion_app_layout_height = 2131165184;
	}

	public static final class id {
		public static final int shape_button_layout = 2131296305;
		public static final int Second_help_tip_msg1 = 2131296295;
		public static final int help_btn = 2131296310;
		public static final int pinboard_category_framelayout = 2131296321;
		public static final int drag_drop_layout = 2131296256;
		public static final int help_tip_msg0 = 2131296280;
		public static final int Second_help_tip_msg3 = 2131296297;
		public static final int help_tip_msg1 = 2131296292;
		public static final int modify2 = 2131296276;
		public static final int help_tip_msg2 = 2131296293;
		public static final int small_pinboard_image = 2131296324;
		public static final int guide2 = 2131296264;
		public static final int guide1 = 2131296263;
		public static final int applist_btn = 2131296318;
		public static final int canvas1 = 2131296282;
		public static final int shape_redo_btn = 2131296315;
		public static final int second_btn1 = 2131296286;
		public static final int second_btnbar = 2131296284;
		public static final int second_btn0 = 2131296285;
		public static final int second_btn2 = 2131296287;
		public static final int second_btn3 = 2131296288;
		public static final int btn4 = 2131296262;
		public static final int Second_help_tip_msg2 = 2131296296;
		public static final int canvas2 = 2131296283;
		public static final int rect_normal_btn = 2131296308;
		public static final int helprectangleclip = 2131296270;
		public static final int shape_delete_btn = 2131296313;
		public static final int share_via = 2131296331;
		public static final int help_tip_msg3 = 2131296294;
		public static final int helpcircleclip = 2131296269;
		public static final int viewfordimming = 2131296299;
		public static final int shape_add_btn = 2131296312;
		public static final int canvas = 2131296258;
		public static final int guide5 = 2131296290;
		public static final int guide4 = 2131296289;
		public static final int helpaddclip = 2131296271;
		public static final int menu_view = 2131296303;
		public static final int loading_view = 2131296327;
		public static final int modify = 2131296272;
		public static final int guideToastText = 2131296257;
		public static final int finish = 2131296279;
		public static final int guide3 = 2131296265;
		public static final int guide6 = 2131296291;
		public static final int loading_image_bg = 2131296328;
		public static final int drawguide2 = 2131296277;
		public static final int loop_btn = 2131296309;
		public static final int drawguide1 = 2131296273;
		public static final int cancel_btn = 2131296326;
		public static final int helpaddclipAfter = 2131296274;
		public static final int sharevia_applistview = 2131296330;
		public static final int loading_image = 2131296329;
		public static final int shape_sub_menu = 2131296311;
		public static final int popupcancel = 2131296281;
		public static final int btn3 = 2131296261;
		public static final int shape_button_handler_btn = 2131296304;
		public static final int helpfreeclip = 2131296268;
		public static final int animationoutline = 2131296302;
		public static final int animationview = 2131296300;
		public static final int btn1 = 2131296259;
		public static final int btn2 = 2131296260;
		public static final int main_suggestion_layout = 2131296298;
		public static final int meta_list_layout = 2131296316;
		public static final int cancel = 2131296266;
		public static final int btn_layout = 2131296320;
		public static final int applistscrollview = 2131296319;
		public static final int shape_normal_btn = 2131296306;
		public static final int freedraw = 2131296267;
		public static final int pinboardcategory_layout = 2131296323;
		public static final int shape_undo_btn = 2131296314;
		public static final int applist_layout = 2131296317;
		public static final int cancel_btn_layout = 2131296325;
		public static final int round_normal_btn = 2131296307;
		public static final int pinboard_scrollview = 2131296322;
		public static final int cropview = 2131296301;
		public static final int helpremoveclipAfter = 2131296278;
		public static final int helpremoveclip = 2131296275;
	}

	public static final class layout {
		public static final int guide_toast = 2130903041;
		public static final int drag_drop = 2130903040;
		public static final int smart_clip_reshape_try_it = 2130903042;
		public static final int suggestion_app_us_att = 2130903044;
		public static final int suggestion_app = 2130903043;
	}

	public static final class raw {
		public static final int gesture_crop_drop = 2131034112;
		public static final int gesture_crop_pop = 2131034113;
	}

	public static final class anim {
		public static final int down_layer = 2130968577;
		public static final int bubble_animation_1 = 2130968576;
		public static final int up_layer = 2130968578;
	}
}
