package com.obrinex.gdpr;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int button_style = 2130968707;
        public static final int button_style_cancel = 2130968708;
        public static final int layout_style = 2130969141;
        public static final int text_view_style = 2130969490;
        public static final int title_color = 2130969523;

        private attr() {
        }
    }

    public static final class color {
        public static final int amazon_accent = 2131099675;
        public static final int amazon_base = 2131099676;
        public static final int google_accent = 2131099771;
        public static final int google_base = 2131099772;
        public static final int google_disagree = 2131099773;

        private color() {
        }
    }

    public static final class drawable {
        public static final int amazon_button = 2131230806;
        public static final int amazon_layout = 2131230807;
        public static final int google_button = 2131230971;
        public static final int google_button_disagree = 2131230972;
        public static final int google_layout = 2131230973;

        private drawable() {
        }
    }

    public static final class id {
        public static final int SCROLLER_ID = 2131361804;
        public static final int activity_start = 2131361887;
        public static final int back_policy_button = 2131361926;
        public static final int gdpr_activity_text = 2131362184;
        public static final int gdpr_webview = 2131362185;
        public static final int policy_agree_button = 2131362467;
        public static final int policy_disagree_button = 2131362468;
        public static final int policy_okay_button = 2131362469;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_gdpr_base_full = 2131558429;
        public static final int activity_gdpr_base_single = 2131558430;
        public static final int activity_gdpr_register = 2131558431;

        private layout() {
        }
    }

    public static final class string {
        public static final int agree_policy_button = 2131886134;
        public static final int back_policy_button = 2131886141;
        public static final int cancel_policy_button = 2131886153;
        public static final int gdpr_activity_text = 2131886270;
        public static final int ok_policy_button = 2131886450;

        private string() {
        }
    }

    public static final class style {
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

        private style() {
        }
    }
}
