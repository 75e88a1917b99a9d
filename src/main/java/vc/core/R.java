package vc.core;

public final class R {

	public static final class attr {
		public static final int layout_box = 2130771968;
		public static final int circle_color = 2130771969;
		public static final int circle_radius = 2130771970;
		public static final int circle_radius_pressed = 2130771971;
		public static final int circle_border_width = 2130771972;
		public static final int circle_border_color = 2130771973;
		public static final int circle_padding = 2130771974;
		public static final int shadow_width = 2130771975;
		public static final int update_interval = 2130771976;
		public static final int dotSpacing = 2130771977;
		public static final int dotRadius = 2130771978;
		public static final int dotRadiusSelected = 2130771979;
		public static final int dotColor = 2130771980;
		public static final int dotColorSelected = 2130771981;
		public static final int dotFadeWhenIdle = 2130771982;
		public static final int dotFadeOutDelay = 2130771983;
		public static final int dotFadeOutDuration = 2130771984;
		public static final int dotFadeInDuration = 2130771985;
		public static final int dotShadowColor = 2130771986;
		public static final int dotShadowRadius = 2130771987;
		public static final int dotShadowDx = 2130771988;
		public static final int dotShadowDy = 2130771989;
		public static final int imageAspectRatioAdjust = 2130771990;
		public static final int imageAspectRatio = 2130771991;
		public static final int circleCrop = 2130771992;
		public static final int rectLayout = 2130771993;
		public static final int roundLayout = 2130771994;
		public static final int circular_layout_gravity = 2130771995;
		public static final int circular_text_size = 2130771996;
	}

	public static final class color {
		public static final int common_signin_btn_default_background = 2131099656;
		public static final int black = 2131099648;
		public static final int blue = 2131099649;
		public static final int card_default_background = 2131099650;
		public static final int common_action_bar_splitter = 2131099651;
		public static final int common_signin_btn_dark_text_default = 2131099652;
		public static final int common_signin_btn_dark_text_disabled = 2131099653;
		public static final int common_signin_btn_dark_text_focused = 2131099654;
		public static final int common_signin_btn_dark_text_pressed = 2131099655;
		public static final int common_signin_btn_light_text_default = 2131099657;
		public static final int common_signin_btn_light_text_disabled = 2131099658;
		public static final int common_signin_btn_light_text_focused = 2131099659;
		public static final int common_signin_btn_light_text_pressed = 2131099660;
		public static final int common_signin_btn_text_dark = 2131099677;
		public static final int common_signin_btn_text_light = 2131099678;
		public static final int dark_blue = 2131099661;
		public static final int dark_grey = 2131099662;
		public static final int disabled_text_light = 2131099663;
		public static final int dismiss_close = 2131099664;
		public static final int dismiss_close_pressed = 2131099665;
		public static final int dismiss_overlay_bg = 2131099666;
		public static final int green = 2131099667;
		public static final int grey = 2131099668;
		public static final int light_grey = 2131099669;
		public static final int orange = 2131099670;
		public static final int primary_text_dark = 2131099671;
		public static final int primary_text_light = 2131099672;
		public static final int red = 2131099673;
		public static final int secondary_text_light = 2131099674;
		public static final int semitransparent_grey = 2131099675;
		public static final int white = 2131099676;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131165184;
		public static final int activity_vertical_margin = 2131165185;
		public static final int card_content_padding_rect_top = 2131165186;
		public static final int close_button_diameter = 2131165187;
		public static final int dismiss_padding = 2131165188;
	}

	public static final class drawable {
		public static final int ic_plusone_medium_off_client = 2130837615;
		public static final int ic_plusone_small_off_client = 2130837616;
		public static final int ic_plusone_standard_off_client = 2130837617;
		public static final int ic_plusone_tall_off_client = 2130837618;
		public static final int common_ic_googleplayservices = 2130837510;
		public static final int common_full_open_on_phone = 2130837509;
		public static final int ic_full_cancel = 2130837613;
		public static final int ic_full_sad = 2130837614;
		public static final int card_background = 2130837505;
		public static final int card_frame = 2130837506;
		public static final int card_frame_pressed = 2130837507;
		public static final int close_button = 2130837508;
		public static final int common_signin_btn_text_normal_light = 2130837532;
		public static final int common_signin_btn_text_pressed_light = 2130837534;
		public static final int common_signin_btn_text_disabled_light = 2130837527;
		public static final int common_signin_btn_text_focus_light = 2130837529;
		public static final int common_signin_btn_icon_disabled_focus_light = 2130837514;
		public static final int common_signin_btn_text_normal_dark = 2130837531;
		public static final int common_signin_btn_text_pressed_dark = 2130837533;
		public static final int common_signin_btn_text_disabled_dark = 2130837524;
		public static final int common_signin_btn_text_focus_dark = 2130837528;
		public static final int common_signin_btn_text_disabled_focus_dark = 2130837525;
		public static final int common_signin_btn_text_disabled_focus_light = 2130837526;
		public static final int common_signin_btn_text_dark = 2130837523;
		public static final int common_signin_btn_text_light = 2130837530;
		public static final int common_signin_btn_icon_normal_light = 2130837520;
		public static final int common_signin_btn_icon_pressed_light = 2130837522;
		public static final int common_signin_btn_icon_disabled_light = 2130837515;
		public static final int common_signin_btn_icon_focus_light = 2130837517;
		public static final int common_signin_btn_icon_disabled_focus_dark = 2130837513;
		public static final int common_signin_btn_icon_dark = 2130837511;
		public static final int common_signin_btn_icon_normal_dark = 2130837519;
		public static final int common_signin_btn_icon_pressed_dark = 2130837521;
		public static final int common_signin_btn_icon_disabled_dark = 2130837512;
		public static final int common_signin_btn_icon_focus_dark = 2130837516;
		public static final int btn_gray = 2130837504;
		public static final int common_signin_btn_icon_light = 2130837518;
		public static final int confirmation_animation = 2130837535;
		public static final int generic_confirmation_00163 = 2130837536;
		public static final int generic_confirmation_00164 = 2130837537;
		public static final int generic_confirmation_00165 = 2130837538;
		public static final int generic_confirmation_00166 = 2130837539;
		public static final int generic_confirmation_00167 = 2130837540;
		public static final int generic_confirmation_00168 = 2130837541;
		public static final int generic_confirmation_00169 = 2130837542;
		public static final int generic_confirmation_00170 = 2130837543;
		public static final int generic_confirmation_00171 = 2130837544;
		public static final int generic_confirmation_00172 = 2130837545;
		public static final int generic_confirmation_00173 = 2130837546;
		public static final int generic_confirmation_00174 = 2130837547;
		public static final int generic_confirmation_00175 = 2130837548;
		public static final int generic_confirmation_00185 = 2130837549;
		public static final int generic_confirmation_00186 = 2130837550;
		public static final int generic_confirmation_00187 = 2130837551;
		public static final int generic_confirmation_00188 = 2130837552;
		public static final int generic_confirmation_00189 = 2130837553;
		public static final int generic_confirmation_00190 = 2130837554;
		public static final int generic_confirmation_00191 = 2130837555;
		public static final int generic_confirmation_00192 = 2130837556;
		public static final int generic_confirmation_00193 = 2130837557;
		public static final int go_to_phone_00156 = 2130837558;
		public static final int go_to_phone_00157 = 2130837559;
		public static final int go_to_phone_00158 = 2130837560;
		public static final int go_to_phone_00159 = 2130837561;
		public static final int go_to_phone_00160 = 2130837562;
		public static final int go_to_phone_00161 = 2130837563;
		public static final int go_to_phone_00162 = 2130837564;
		public static final int go_to_phone_00163 = 2130837565;
		public static final int go_to_phone_00164 = 2130837566;
		public static final int go_to_phone_00165 = 2130837567;
		public static final int go_to_phone_00166 = 2130837568;
		public static final int go_to_phone_00167 = 2130837569;
		public static final int go_to_phone_00168 = 2130837570;
		public static final int go_to_phone_00169 = 2130837571;
		public static final int go_to_phone_00170 = 2130837572;
		public static final int go_to_phone_00171 = 2130837573;
		public static final int go_to_phone_00172 = 2130837574;
		public static final int go_to_phone_00173 = 2130837575;
		public static final int go_to_phone_00174 = 2130837576;
		public static final int go_to_phone_00175 = 2130837577;
		public static final int go_to_phone_00176 = 2130837578;
		public static final int go_to_phone_00177 = 2130837579;
		public static final int go_to_phone_00178 = 2130837580;
		public static final int go_to_phone_00185 = 2130837581;
		public static final int go_to_phone_00186 = 2130837582;
		public static final int go_to_phone_00187 = 2130837583;
		public static final int go_to_phone_00188 = 2130837584;
		public static final int go_to_phone_00189 = 2130837585;
		public static final int go_to_phone_00190 = 2130837586;
		public static final int go_to_phone_00191 = 2130837587;
		public static final int go_to_phone_00192 = 2130837588;
		public static final int go_to_phone_00193 = 2130837589;
		public static final int go_to_phone_00194 = 2130837590;
		public static final int go_to_phone_00195 = 2130837591;
		public static final int go_to_phone_00196 = 2130837592;
		public static final int go_to_phone_00197 = 2130837593;
		public static final int go_to_phone_00198 = 2130837594;
		public static final int go_to_phone_00199 = 2130837595;
		public static final int go_to_phone_00200 = 2130837596;
		public static final int go_to_phone_00210 = 2130837597;
		public static final int go_to_phone_00211 = 2130837598;
		public static final int go_to_phone_00212 = 2130837599;
		public static final int go_to_phone_00213 = 2130837600;
		public static final int go_to_phone_00214 = 2130837601;
		public static final int go_to_phone_00215 = 2130837602;
		public static final int go_to_phone_00216 = 2130837603;
		public static final int go_to_phone_00217 = 2130837604;
		public static final int go_to_phone_00218 = 2130837605;
		public static final int go_to_phone_00219 = 2130837606;
		public static final int go_to_phone_00220 = 2130837607;
		public static final int go_to_phone_00221 = 2130837608;
		public static final int go_to_phone_00222 = 2130837609;
		public static final int go_to_phone_00223 = 2130837610;
		public static final int go_to_phone_00224 = 2130837611;
		public static final int go_to_phone_animation = 2130837612;
		public static final int logo_new = 2130837619;
	}

	public static final class id {
		public static final int action_settings = 2131492903;
		public static final int animation = 2131492879;
		public static final int action_success = 2131492878;
		public static final int action_error = 2131492876;
		public static final int error_message = 2131492877;
		public static final int watch_view_stub = 2131492875;
		public static final int center_horizontal = 2131492873;
		public static final int center = 2131492872;
		public static final int center_vertical = 2131492874;
		public static final int none = 2131492871;
		public static final int adjust_width = 2131492870;
		public static final int adjust_height = 2131492869;
		public static final int top = 2131492868;
		public static final int right = 2131492867;
		public static final int left = 2131492866;
		public static final int bottom = 2131492865;
		public static final int all = 2131492864;
		public static final int df_value = 2131492884;
		public static final int df_label = 2131492883;
		public static final int dismiss_overlay_button = 2131492882;
		public static final int dismiss_overlay_explain = 2131492881;
		public static final int message = 2131492880;
		public static final int sf_fraction = 2131492900;
		public static final int sf_integer = 2131492899;
		public static final int sf_label = 2131492898;
		public static final int dismiss_overlay = 2131492897;
		public static final int lap_button_invis = 2131492896;
		public static final int start_stop_button_invis = 2131492895;
		public static final int timerTxt = 2131492893;
		public static final int lap_button = 2131492892;
		public static final int start_stop_button = 2131492891;
		public static final int buttons = 2131492890;
		public static final int buttons_invis = 2131492894;
		public static final int viewpager = 2131492889;
		public static final int space0 = 2131492888;
		public static final int main_view = 2131492887;
		public static final int pf_value = 2131492886;
		public static final int pf_label = 2131492885;
		public static final int text = 2131492902;
		public static final int title = 2131492901;
	}

	public static final class integer {
		public static final int google_play_services_version = 2131230720;
	}

	public static final class layout {
		public static final int activity_main_wear = 2130968576;
		public static final int activity_splash_screen = 2130968577;
		public static final int confirmation_activity_layout = 2130968578;
		public static final int dismiss_overlay = 2130968579;
		public static final int distance_fragment_layout = 2130968580;
		public static final int page_fragment_layout = 2130968581;
		public static final int rect_activity_main_wear = 2130968582;
		public static final int rect_activity_splash_screen = 2130968583;
		public static final int round_activity_main_wear = 2130968584;
		public static final int round_activity_splash_screen = 2130968585;
		public static final int speed_fragment_layout = 2130968586;
		public static final int watch_card_content = 2130968587;
	}

	public static final class menu {
		public static final int menu_vc10_wear = 2131427328;
	}

	public static final class mipmap {
		public static final int ic_launcher = 2130903040;
	}

	public static final class raw {
		public static final int ring_sound = 2131034112;
	}

	public static final class string {
		public static final int button_press_timeout = 2131296260;
		public static final int common_android_wear_notification_needs_update_text = 2131296261;
		public static final int common_android_wear_update_text = 2131296262;
		public static final int common_android_wear_update_title = 2131296263;
		public static final int common_google_play_services_enable_button = 2131296264;
		public static final int common_google_play_services_enable_text = 2131296265;
		public static final int common_google_play_services_enable_title = 2131296266;
		public static final int common_google_play_services_error_notification_requested_by_msg = 2131296267;
		public static final int common_google_play_services_install_button = 2131296268;
		public static final int common_google_play_services_install_text_phone = 2131296269;
		public static final int common_google_play_services_install_text_tablet = 2131296270;
		public static final int common_google_play_services_install_title = 2131296271;
		public static final int common_google_play_services_invalid_account_text = 2131296272;
		public static final int common_google_play_services_invalid_account_title = 2131296273;
		public static final int common_google_play_services_needs_enabling_title = 2131296274;
		public static final int common_google_play_services_network_error_text = 2131296275;
		public static final int common_google_play_services_network_error_title = 2131296276;
		public static final int common_google_play_services_notification_needs_installation_title = 2131296277;
		public static final int common_google_play_services_notification_needs_update_title = 2131296278;
		public static final int common_google_play_services_notification_ticker = 2131296279;
		public static final int common_google_play_services_sign_in_failed_text = 2131296280;
		public static final int common_google_play_services_sign_in_failed_title = 2131296281;
		public static final int common_google_play_services_unknown_issue = 2131296282;
		public static final int common_google_play_services_unsupported_text = 2131296283;
		public static final int common_google_play_services_unsupported_title = 2131296284;
		public static final int common_google_play_services_update_button = 2131296285;
		public static final int common_google_play_services_update_text = 2131296286;
		public static final int common_google_play_services_update_title = 2131296287;
		public static final int common_open_on_phone = 2131296288;
		public static final int common_signin_button_text = 2131296289;
		public static final int common_signin_button_text_long = 2131296290;
		public static final int commono_google_play_services_api_unavailable_text = 2131296291;
		public static final int app_name = 2131296257;
		public static final int action_settings = 2131296256;
		public static final int avg = 2131296258;
		public static final int time_init = 2131296306;
		public static final int bpm = 2131296259;
		public static final int watts = 2131296307;
		public static final int distance = 2131296292;
		public static final int lap = 2131296295;
		public static final int long_press_intro = 2131296296;
		public static final int max = 2131296297;
		public static final int rpm = 2131296300;
		public static final int start = 2131296301;
		public static final int start_scroll = 2131296302;
		public static final int startstop = 2131296303;
		public static final int stop = 2131296304;
		public static final int stop_scroll = 2131296305;
		public static final int km = 2131296293;
		public static final int miles = 2131296298;
		public static final int kmh_text = 2131296294;
		public static final int mph_text = 2131296299;
	}

	public static final class style {
		public static final int button = 2131361800;
		public static final int speedFrac = 2131361802;
		public static final int CardTitle = 2131361805;
		public static final int AppTheme = 2131361792;
		public static final int BackgroundColor = 2131361793;
		public static final int BigDigit = 2131361794;
		public static final int Caption = 2131361795;
		public static final int Digits = 2131361796;
		public static final int LapDigit = 2131361797;
		public static final int SmallDigit = 2131361798;
		public static final int TimerDigit = 2131361799;
		public static final int button_invis = 2131361801;
		public static final int timerStyle = 2131361803;
		public static final int CardText = 2131361804;
		public static final int DismissOverlayText = 2131361806;
		public static final int DotsPageIndicatorStyle = 2131361807;
		public static final int TextAppearance_Wearable_Large = 2131361808;
		public static final int TextAppearance_Wearable_Medium = 2131361809;
		public static final int TextAppearance_Wearable_Small = 2131361810;
		public static final int TextView_Large = 2131361811;
		public static final int TextView_Large_Light = 2131361812;
		public static final int TextView_Medium = 2131361813;
		public static final int TextView_Medium_Light = 2131361814;
		public static final int TextView_Small = 2131361815;
		public static final int TextView_Small_Light = 2131361816;
		public static final int Theme_Wearable = 2131361817;
		public static final int Theme_Wearable_Modal = 2131361818;
	}

	public static final class styleable {
		public static final int[] BoxInsetLayout_Layout = {2130771968};
		public static final int BoxInsetLayout_Layout_layout_box = 0;
		public static final int[] CircledImageView = {16843033, 2130771969, 2130771970, 2130771971, 2130771972,
				2130771973, 2130771974, 2130771975};
		public static final int CircledImageView_android_src = 0;
		public static final int CircledImageView_circle_border_color = 5;
		public static final int CircledImageView_circle_border_width = 4;
		public static final int CircledImageView_circle_color = 1;
		public static final int CircledImageView_circle_padding = 6;
		public static final int CircledImageView_circle_radius = 2;
		public static final int CircledImageView_circle_radius_pressed = 3;
		public static final int CircledImageView_shadow_width = 7;
		public static final int[] DelayedConfirmationView = {2130771976};
		public static final int DelayedConfirmationView_update_interval = 0;
		public static final int[] DotsPageIndicator = {2130771977, 2130771978, 2130771979, 2130771980, 2130771981,
				2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989};
		public static final int DotsPageIndicator_dotColor = 3;
		public static final int DotsPageIndicator_dotColorSelected = 4;
		public static final int DotsPageIndicator_dotFadeInDuration = 8;
		public static final int DotsPageIndicator_dotFadeOutDelay = 6;
		public static final int DotsPageIndicator_dotFadeOutDuration = 7;
		public static final int DotsPageIndicator_dotFadeWhenIdle = 5;
		public static final int DotsPageIndicator_dotRadius = 1;
		public static final int DotsPageIndicator_dotRadiusSelected = 2;
		public static final int DotsPageIndicator_dotShadowColor = 9;
		public static final int DotsPageIndicator_dotShadowDx = 11;
		public static final int DotsPageIndicator_dotShadowDy = 12;
		public static final int DotsPageIndicator_dotShadowRadius = 10;
		public static final int DotsPageIndicator_dotSpacing = 0;
		public static final int[] LoadingImageView = {2130771990, 2130771991, 2130771992};
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] WatchViewStub = {2130771993, 2130771994};
		public static final int WatchViewStub_rectLayout = 0;
		public static final int WatchViewStub_roundLayout = 1;
		public static final int[] WearableHeaderTextView = {2130771995, 2130771996};
		public static final int WearableHeaderTextView_circular_layout_gravity = 0;
		public static final int WearableHeaderTextView_circular_text_size = 1;
	}
}
