package com.obrinex.appgalleryupdatehandler;

/**
 * Class with reference for anything from resources
 */

public final class R {
    private R () {}

    public static final class color {
        private color() {}

        public static final int amazon_accent = 2131099675;
        public static final int amazon_base = 2131099676;
        public static final int emui_color_gray_1 = 2131099753;
        public static final int emui_color_gray_10 = 2131099754;
        public static final int emui_color_gray_7 = 2131099755;
        public static final int google_accent = 2131099771;
        public static final int google_base = 2131099772;
        public static final int google_disagree = 2131099773;
        public static final int upsdk_color_gray_1 = 2131099996;
        public static final int upsdk_color_gray_10 = 2131099997;
        public static final int upsdk_color_gray_7 = 2131099998;
    }

    public static final class dimen {
        private dimen() {}

        public static final int upsdk_margin_l = 2131165714;
        public static final int upsdk_margin_m = 2131165715;
        public static final int upsdk_margin_xs = 2131165716;
        public static final int upsdk_master_body_2 = 2131165717;
        public static final int upsdk_master_subtitle = 2131165718;
    }

    public static final class drawable {
        private drawable() {}

        public static final int amazon_button = 2131230806;
        public static final int amazon_layout = 2131230807;
        public static final int google_button = 2131230971;
        public static final int google_button_disagree = 2131230972;
        public static final int google_layout = 2131230973;
        public static final int upsdk_cancel_bg = 2131231102;
        public static final int upsdk_cancel_normal = 2131231103;
        public static final int upsdk_cancel_pressed_bg = 2131231104;
        public static final int upsdk_third_download_bg = 2131231105;
    }

    public static final class id {
        private id() {}

        public static final int SCROLLER_ID = 2131361804;
        public static final int action = 2131361847;
        public static final int activity_start = 2131361887;
        public static final int allsize_textview = 2131361898;
        public static final int appsize_textview = 2131361918;
        public static final int back_policy_button = 2131361926;
        public static final int cancel_bg = 2131361960;
        public static final int cancel_imageview = 2131361962;
        public static final int content_layout = 2131362017;
        public static final int content_textview = 2131362018;
        public static final int divider = 2131362060;
        public static final int download_info_progress = 2131362066;
        public static final int enable_service_text = 2131362099;
        public static final int gdpr_activity_text = 2131362184;
        public static final int gdpr_webview = 2131362185;
        public static final int hms_message_text = 2131362242;
        public static final int hms_progress_bar = 2131362243;
        public static final int hms_progress_text = 2131362244;
        public static final int name_layout = 2131362391;
        public static final int name_textview = 2131362392;
        public static final int policy_agree_button = 2131362467;
        public static final int policy_disagree_button = 2131362468;
        public static final int policy_okay_button = 2131362469;
        public static final int scroll_layout = 2131362513;
        public static final int size_layout = 2131362541;
        public static final int third_app_dl_progress_text = 2131362629;
        public static final int third_app_dl_progressbar = 2131362630;
        public static final int third_app_warn_text = 2131362631;
        public static final int version_layout = 2131362669;
        public static final int version_textview = 2131362670;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_endisable_service = 2131558428;
        public static final int activity_gdpr_base_full = 2131558429;
        public static final int activity_gdpr_base_single = 2131558430;
        public static final int activity_gdpr_register = 2131558431;
        public static final int hms_download_progress = 2131558496;
        public static final int upsdk_app_dl_progress_dialog = 2131558579;
        public static final int upsdk_ota_update_view = 2131558580;
    }

    public static final class string {
        private string() {}

        public static final int agree_policy_button = 2131886134;
        public static final int app_name = 2131886138;
        public static final int back_policy_button = 2131886141;
        public static final int cancel_policy_button = 2131886153;
        public static final int gdpr_activity_text = 2131886270;
        public static final int hms_abort = 2131886346;
        public static final int hms_abort_message = 2131886347;
        public static final int hms_bindfaildlg_message = 2131886348;
        public static final int hms_bindfaildlg_title = 2131886349;
        public static final int hms_cancel = 2131886350;
        public static final int hms_check_failure = 2131886351;
        public static final int hms_checking = 2131886352;
        public static final int hms_confirm = 2131886353;
        public static final int hms_download_failure = 2131886354;
        public static final int hms_download_no_space = 2131886355;
        public static final int hms_download_retry = 2131886356;
        public static final int hms_downloading_loading = 2131886357;
        public static final int hms_install = 2131886358;
        public static final int hms_install_message = 2131886359;
        public static final int hms_retry = 2131886361;
        public static final int hms_update = 2131886363;
        public static final int hms_update_continue = 2131886364;
        public static final int hms_update_message = 2131886365;
        public static final int hms_update_message_new = 2131886366;
        public static final int hms_update_nettype = 2131886367;
        public static final int hms_update_title = 2131886368;
        public static final int ok_policy_button = 2131886450;
        public static final int upsdk_app_download_info_new = 2131886475;
        public static final int upsdk_app_download_installing = 2131886476;
        public static final int upsdk_app_size = 2131886477;
        public static final int upsdk_app_version = 2131886478;
        public static final int upsdk_appstore_install = 2131886479;
        public static final int upsdk_cancel = 2131886480;
        public static final int upsdk_checking_update_prompt = 2131886481;
        public static final int upsdk_choice_update = 2131886482;
        public static final int upsdk_detail = 2131886483;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131886484;
        public static final int upsdk_mobile_dld_warn = 2131886485;
        public static final int upsdk_no_available_network_prompt_toast = 2131886486;
        public static final int upsdk_ota_app_name = 2131886487;
        public static final int upsdk_ota_cancel = 2131886488;
        public static final int upsdk_ota_force_cancel_new = 2131886489;
        public static final int upsdk_ota_notify_updatebtn = 2131886490;
        public static final int upsdk_ota_title = 2131886491;
        public static final int upsdk_storage_utils = 2131886492;
        public static final int upsdk_store_url = 2131886493;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131886494;
        public static final int upsdk_third_app_dl_install_failed = 2131886495;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131886496;
        public static final int upsdk_update_check_no_new_version = 2131886497;
    }

    public static final class style {
        private style() {}

        public static final int Amazon = 2131951618;
        public static final int Amazon_BaseLayout = 2131951619;
        public static final int Amazon_Button = 2131951620;
        public static final int Amazon_TextView = 2131951621;
        public static final int Base = 2131951628;
        public static final int Google = 2131951883;
        public static final int Google_BaseLayout = 2131951884;
        public static final int Google_Button = 2131951885;
        public static final int Google_ButtonCancel = 2131951886;
        public static final int Google_TextView = 2131951887;
    }

    public static final class attr {
        private attr() {}

        public static final int button_style = 2130968707;
        public static final int button_style_cancel = 2130968708;
        public static final int layout_style = 2130969141;
        public static final int text_view_style = 2130969490;
        public static final int title_color = 2130969523;
    }
}
