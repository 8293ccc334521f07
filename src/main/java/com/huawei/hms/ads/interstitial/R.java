package com.huawei.hms.ads.interstitial;

public final class R {
    private R() {}

	public static final class attr {
        /**
         * 属性
         * 
         * From the <code>PPSBannerView</code> declaration.
         */
        public static final int hiad_adId = 0x7f0401a0;
        public static final int hiad_bannerSize = 0x7f0401a1;
        /**
         * 属性
         * 
         * From the <code>PPSRoundCornerLayout</code> declaration.
         */
        public static final int hiad_roundCorner = 0x7f0401a6;

        private attr() {}
    }

    public static final class color {
        public static final int emui_color_bg = 0x7f060068;

        public static final int hiad_0_percent_black = 0x7f06007e;
        public static final int hiad_10_percent_black = 0x7f06007f;
        public static final int hiad_10_percent_white = 0x7f060080;
        public static final int hiad_15_percent_white = 0x7f060081;
        public static final int hiad_20_percent_black = 0x7f060082;
        public static final int hiad_25_percent_white = 0x7f060083;
        public static final int hiad_30_percent_black = 0x7f060084;
        public static final int hiad_30_percent_white = 0x7f060085;
        public static final int hiad_40_percent_white = 0x7f060086;
        public static final int hiad_50_percent_black = 0x7f060087;
        public static final int hiad_50_percent_white = 0x7f060088;
        public static final int hiad_60_percent_black = 0x7f060089;
        public static final int hiad_70_percent_black = 0x7f06008a;
        public static final int hiad_80_percent_black = 0x7f06008b;
        public static final int hiad_80_percent_white = 0x7f06008c;
        public static final int hiad_activie_app_desc_color = 0x7f06008d;
        public static final int hiad_app_down_installing_bg = 0x7f06008e;
        public static final int hiad_app_down_installing_stroke = 0x7f06008f;
        public static final int hiad_app_down_installing_text = 0x7f060090;
        public static final int hiad_app_down_processing_backgroud = 0x7f060091;
        public static final int hiad_app_down_processing_progress = 0x7f060092;
        public static final int hiad_app_down_processing_text = 0x7f060093;
        public static final int hiad_app_text_color = 0x7f060094;
        public static final int hiad_continue_play_btn_text = 0x7f060097;
        public static final int hiad_dialog_gray_10 = 0x7f060098;
        public static final int hiad_down_normal_bg = 0x7f060099;
        public static final int hiad_down_normal_bg_press = 0x7f06009a;
        public static final int hiad_down_normal_stroke = 0x7f06009b;
        public static final int hiad_down_normal_text = 0x7f06009c;
        public static final int hiad_emui_8_btn_color = 0x7f06009f;
        public static final int hiad_emui_9_btn_color = 0x7f0600a0;
        public static final int hiad_emui_accent = 0x7f0600a1;
        public static final int hiad_emui_black = 0x7f0600a2;
        public static final int hiad_emui_color_1 = 0x7f0600a3;
        public static final int hiad_emui_color_10 = 0x7f0600a4;
        public static final int hiad_emui_color_11 = 0x7f0600a5;
        public static final int hiad_emui_color_2 = 0x7f0600a6;
        public static final int hiad_emui_color_3 = 0x7f0600a7;
        public static final int hiad_emui_color_4 = 0x7f0600a8;
        public static final int hiad_emui_color_5 = 0x7f0600a9;
        public static final int hiad_emui_color_6 = 0x7f0600aa;
        public static final int hiad_emui_color_7 = 0x7f0600ab;
        public static final int hiad_emui_color_8 = 0x7f0600ac;
        public static final int hiad_emui_color_9 = 0x7f0600ad;
        public static final int hiad_emui_color_gray_1 = 0x7f0600ae;
        public static final int hiad_emui_color_gray_10 = 0x7f0600af;
        public static final int hiad_emui_color_gray_2 = 0x7f0600b0;
        public static final int hiad_emui_color_gray_3 = 0x7f0600b1;
        public static final int hiad_emui_color_gray_4 = 0x7f0600b2;
        public static final int hiad_emui_color_gray_5 = 0x7f0600b3;
        public static final int hiad_emui_color_gray_6 = 0x7f0600b4;
        public static final int hiad_emui_color_gray_7 = 0x7f0600b5;
        public static final int hiad_emui_color_gray_8 = 0x7f0600b6;
        public static final int hiad_emui_color_gray_9 = 0x7f0600b7;
        public static final int hiad_emui_functional_blue = 0x7f0600b8;
        public static final int hiad_emui_functional_green = 0x7f0600b9;
        public static final int hiad_emui_functional_red = 0x7f0600ba;
        public static final int hiad_emui_primary = 0x7f0600bb;
        public static final int hiad_emui_white = 0x7f0600bc;
        public static final int hiad_landing_app_down_normal_bg = 0x7f0600bd;
        public static final int hiad_landing_app_down_normal_bg_pressed = 0x7f0600be;
        public static final int hiad_open_btn_normal_bg = 0x7f0600bf;
        public static final int hiad_open_btn_pressed_bg = 0x7f0600c0;
        public static final int hiad_seekbar_thumb_edge_color = 0x7f0600c1;
        public static final int hiad_text_color_ad_hiden = 0x7f0600c2;
        public static final int hiad_text_shadow_color = 0x7f0600c3;
        public static final int hiad_transparent = 0x7f0600c4;
        public static final int hiad_video_buffer_progress_end = 0x7f0600c5;
        public static final int hiad_video_buffer_progress_start = 0x7f0600c6;
        public static final int hiad_video_progress_bg = 0x7f0600c7;
        public static final int hiad_video_progress_blue = 0x7f0600c8;
        public static final int hiad_video_progress_buffer = 0x7f0600c9;
        public static final int hiad_video_time_txt = 0x7f0600ca;
        public static final int hiad_whythisad_btn_fb_bg_normal_color = 0x7f0600cb;
        public static final int hiad_whythisad_btn_fb_bg_special_color = 0x7f0600cc;
        public static final int hiad_whythisad_btn_fb_text_color = 0x7f0600cd;
        public static final int hiad_whythisad_btn_hide_text_color = 0x7f0600ce;
        public static final int hiad_whythisad_btn_why_text_color = 0x7f0600cf;
        public static final int hiad_whythisad_normal_bg = 0x7f0600d0;
        public static final int hiad_whythisad_normal_bg_pressed = 0x7f0600d1;
        public static final int hiad_whythisad_root_bg = 0x7f0600d2;

        private color() {}
    }
    public static final class dimen {
        public static final int hiad_10_dp = 0x7f0700b1;
        public static final int hiad_12_dp = 0x7f0700b2;
        public static final int hiad_14_dp = 0x7f0700b3;
        public static final int hiad_16_dp = 0x7f0700b4;
        public static final int hiad_17_dp = 0x7f0700b5;
        public static final int hiad_1_dp = 0x7f0700b7;
        public static final int hiad_20_dp = 0x7f0700b8;
        public static final int hiad_22_dp = 0x7f0700b9;
        public static final int hiad_24_dp = 0x7f0700ba;
        public static final int hiad_2_dp = 0x7f0700bb;
        public static final int hiad_32_dp = 0x7f0700bc;
        public static final int hiad_36_dp = 0x7f0700bd;
        public static final int hiad_3_dp = 0x7f0700be;
        public static final int hiad_40_dp = 0x7f0700bf;
        public static final int hiad_48_dp = 0x7f0700c0;
        public static final int hiad_4_dp = 0x7f0700c1;
        public static final int hiad_54_dp = 0x7f0700c2;
        public static final int hiad_56_dp = 0x7f0700c3;
        public static final int hiad_66_dp = 0x7f0700c5;
        public static final int hiad_6_dp = 0x7f0700c6;
        public static final int hiad_72_dp = 0x7f0700c7;
        public static final int hiad_7_dp = 0x7f0700c8;
        public static final int hiad_8_dp = 0x7f0700c9;
        public static final int hiad_ad_label_margin_bottom = 0x7f0700ca;
        public static final int hiad_ad_label_margin_start = 0x7f0700cb;
        public static final int hiad_ad_label_text_size = 0x7f0700cc;
        public static final int hiad_alert_msg_margin_b = 0x7f0700cd;
        public static final int hiad_app_detail_height = 0x7f0700ce;
        public static final int hiad_app_detail_padding = 0x7f0700cf;
        public static final int hiad_app_download_height = 0x7f0700d0;
        public static final int hiad_app_download_padding = 0x7f0700d1;
        public static final int hiad_app_download_width = 0x7f0700d2;
        public static final int hiad_app_icon_size = 0x7f0700d3;
        public static final int hiad_app_permission_width = 0x7f0700d4;
        public static final int hiad_download_bar_height = 0x7f0700d5;
        public static final int hiad_download_bar_item_icon_size = 0x7f0700d6;
        public static final int hiad_download_bar_item_min_text = 0x7f0700d7;
        public static final int hiad_download_bar_item_text = 0x7f0700d8;
        public static final int hiad_download_button_radius = 0x7f0700d9;
        public static final int hiad_download_button_stroke_processing_width = 0x7f0700da;
        public static final int hiad_download_button_stroke_width = 0x7f0700db;
        public static final int hiad_emui_master_body_1 = 0x7f0700dd;
        public static final int hiad_emui_master_body_2 = 0x7f0700de;
        public static final int hiad_emui_master_caption_1 = 0x7f0700df;
        public static final int hiad_emui_master_caption_2 = 0x7f0700e0;
        public static final int hiad_emui_master_display_1 = 0x7f0700e1;
        public static final int hiad_emui_master_display_2 = 0x7f0700e2;
        public static final int hiad_emui_master_display_3 = 0x7f0700e3;
        public static final int hiad_emui_master_display_4 = 0x7f0700e4;
        public static final int hiad_emui_master_display_5 = 0x7f0700e5;
        public static final int hiad_emui_master_subtitle = 0x7f0700e6;
        public static final int hiad_emui_master_title_1 = 0x7f0700e7;
        public static final int hiad_emui_master_title_2 = 0x7f0700e8;
        public static final int hiad_extand_download_button_radius = 0x7f0700e9;
        public static final int hiad_linespacing_l = 0x7f0700ea;
        public static final int hiad_linespacing_m = 0x7f0700eb;
        public static final int hiad_linespacing_s = 0x7f0700ec;
        public static final int hiad_margin_l = 0x7f0700ed;
        public static final int hiad_margin_m = 0x7f0700ee;
        public static final int hiad_margin_s = 0x7f0700ef;
        public static final int hiad_margin_xl = 0x7f0700f0;
        public static final int hiad_margin_xs = 0x7f0700f1;
        public static final int hiad_native_video_play_btn_h = 0x7f0700f5;
        public static final int hiad_native_video_play_btn_w = 0x7f0700f6;
        public static final int hiad_non_wifi_alert_msg_text_margin_side = 0x7f0700f7;
        public static final int hiad_non_wifi_alert_msg_text_size = 0x7f0700f8;
        public static final int hiad_non_wifi_play_button_h = 0x7f0700f9;
        public static final int hiad_non_wifi_play_button_w = 0x7f0700fa;
        public static final int hiad_padding_l = 0x7f0700fb;
        public static final int hiad_padding_m = 0x7f0700fc;
        public static final int hiad_padding_s = 0x7f0700fd;
        public static final int hiad_padding_xl = 0x7f0700fe;
        public static final int hiad_padding_xs = 0x7f0700ff;
        public static final int hiad_page_margin_side = 0x7f070100;
        public static final int hiad_radius_l = 0x7f070101;
        public static final int hiad_radius_m = 0x7f070102;
        public static final int hiad_radius_s = 0x7f070103;
        public static final int hiad_reward_button_height = 0x7f070104;
        public static final int hiad_text_12_sp = 0x7f070105;
        public static final int hiad_text_13_sp = 0x7f070106;
        public static final int hiad_text_14_sp = 0x7f070107;
        public static final int hiad_text_15_sp = 0x7f070108;
        public static final int hiad_text_16_sp = 0x7f070109;
        public static final int hiad_text_18_sp = 0x7f07010a;
        public static final int hiad_text_9_sp = 0x7f07010b;
        public static final int hiad_video_buffering_w = 0x7f07010c;
        public static final int hiad_video_play_time_marge_l = 0x7f07010d;
        public static final int hiad_video_progressbar_h = 0x7f07010e;
        public static final int hiad_video_sound_toggle_h = 0x7f07010f;
        public static final int hiad_video_sound_toggle_w = 0x7f070110;
        public static final int hiad_video_time_margin_b = 0x7f070111;
        public static final int hiad_video_total_time_marge_r = 0x7f070112;
        public static final int hiad_wifi_preload_label_v_m = 0x7f070113;

        private dimen() {}
    }

    public static final class drawable {
        public static final int hiad_choices_whythisad_info = 0x7f080112;
        public static final int hiad_choices_whythisad_x = 0x7f080113;

        private drawable() {}
    }
    /** 布局名 */
    public static final class layout {
        public static final int hiad_view_video = 0x7f0d005f;

        private layout() {}
    }
	public static final class id {
		public static final int hiad_id_video_texture_view = 0x7f0a01ab;

		private id() {}
	}
	public static final class plurals {
		public static final int hiad_dismiss_dilaog = 0x7f100000;
		public static final int hiad_no_prompt_in_days = 0x7f100001;
		public static final int hiad_reward_countdown = 0x7f100002;

		private plurals() {}
	}
	public static final class string {
		public static final int hiad_ad_label = 0x7f1200c2;
		public static final int hiad_ad_label_new = 0x7f1200c3;
		public static final int hiad_app_installed = 0x7f1200c4;
		public static final int hiad_app_permission = 0x7f1200c5;
		public static final int hiad_choices_ad_closed = 0x7f1200c6;
		public static final int hiad_choices_ad_no_interest = 0x7f1200c7;
		public static final int hiad_choices_hide = 0x7f1200c8;
		public static final int hiad_choices_whythisad = 0x7f1200c9;
		public static final int hiad_consume_data_to_play_video = 0x7f1200ca;
		public static final int hiad_consume_data_to_play_video_no_data_size = 0x7f1200cb;
		public static final int hiad_continue_download = 0x7f1200cc;
		public static final int hiad_continue_download_new = 0x7f1200cd;
		public static final int hiad_continue_to_play = 0x7f1200ce;
		public static final int hiad_copy_link = 0x7f1200cf;
		public static final int hiad_data_size_prompt = 0x7f1200d0;
		public static final int hiad_default_app_name = 0x7f1200d1;
		public static final int hiad_default_skip_text = 0x7f1200d2;
		public static final int hiad_default_skip_text_time = 0x7f1200d3;
		public static final int hiad_detail = 0x7f1200d4;
		public static final int hiad_detail_download_now = 0x7f1200d5;
		public static final int hiad_dialog_accept = 0x7f1200d6;
		public static final int hiad_dialog_allow = 0x7f1200d7;
		public static final int hiad_dialog_cancel = 0x7f1200d8;
		public static final int hiad_dialog_close = 0x7f1200d9;
		public static final int hiad_dialog_continue = 0x7f1200da;
		public static final int hiad_dialog_dismiss = 0x7f1200db;
		public static final int hiad_dialog_install_desc = 0x7f1200dc;
		public static final int hiad_dialog_install_source = 0x7f1200dd;
		public static final int hiad_dialog_ok = 0x7f1200de;
		public static final int hiad_dialog_open = 0x7f1200df;
		public static final int hiad_dialog_reject = 0x7f1200e0;
		public static final int hiad_dialog_title = 0x7f1200e1;
		public static final int hiad_dialog_title_tip = 0x7f1200e2;
		public static final int hiad_download_app_via_mobile_data = 0x7f1200e3;
		public static final int hiad_download_download = 0x7f1200e4;
		public static final int hiad_download_download_with_size = 0x7f1200e5;
		public static final int hiad_download_failed_toast_content = 0x7f1200e6;
		public static final int hiad_download_file_corrupted = 0x7f1200e7;
		public static final int hiad_download_file_not_exist = 0x7f1200e8;
		public static final int hiad_download_install = 0x7f1200e9;
		public static final int hiad_download_installing = 0x7f1200ea;
		public static final int hiad_download_no_space = 0x7f1200eb;
		public static final int hiad_download_open = 0x7f1200ec;
		public static final int hiad_download_resume = 0x7f1200ed;
		public static final int hiad_download_retry_toast_content = 0x7f1200ee;
		public static final int hiad_download_use_mobile_network = 0x7f1200ef;
		public static final int hiad_download_use_mobile_network_zh = 0x7f1200f0;
		public static final int hiad_install_completed = 0x7f1200f1;
		public static final int hiad_landing_page_open_app = 0x7f1200f2;
		public static final int hiad_link_already_copied = 0x7f1200f3;
		public static final int hiad_mobile_download_prompt = 0x7f1200f4;
		public static final int hiad_network_error = 0x7f1200f5;
		public static final int hiad_network_no_available = 0x7f1200f6;
		public static final int hiad_no_more_remind = 0x7f1200f7;
		public static final int hiad_non_wifi_download_prompt = 0x7f1200f8;
		public static final int hiad_non_wifi_download_prompt_zh = 0x7f1200f9;
		public static final int hiad_open_in_browser = 0x7f1200fa;
		public static final int hiad_page_load_failed = 0x7f1200fb;
		public static final int hiad_permission_dialog_title = 0x7f1200fc;
		public static final int hiad_prepare_download = 0x7f1200fd;
		public static final int hiad_prepare_download_title = 0x7f1200fe;
		public static final int hiad_prepare_download_zh = 0x7f1200ff;
		public static final int hiad_privacy_policy = 0x7f120100;
		public static final int hiad_refresh = 0x7f120101;
		public static final int hiad_reminder_app_over_size = 0x7f120102;
		public static final int hiad_reward_close_dialog_close = 0x7f120103;
		public static final int hiad_reward_close_dialog_continue = 0x7f120104;
		public static final int hiad_reward_close_dialog_message = 0x7f120105;
		public static final int hiad_whether_download = 0x7f120106;
		public static final int hiad_wifi_loaded_already = 0x7f120107;
		public static final int hiad_wifi_loaded_already_zh = 0x7f120108;

		private string() {}
	}
   /** 属性 */
    public static final class styleable {
        public static final int[] PPSBannerView = {
           0x7f0401a0, 0x7f0401a1
        };

        public static final int PPSBannerView_hiad_adId = 0;

        public static final int PPSBannerView_hiad_bannerSize = 1;

        public static final int[] PPSRoundCornerLayout = {
            0x7f0401a6
        };

        public static final int PPSRoundCornerLayout_hiad_roundCorner = 0;

        private styleable() {}
    }

}
