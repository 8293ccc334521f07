package com.obrinex.crosspromovideo;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int ping;

        static {
            ping = 2130772006;
        }

        private anim() {
        }
    }

    public static final class attr {
        public static final int backgroundColor = 2130968644;
        public static final int circleProgressBarStyle = 2130968749;
        public static final int progressColor = 2130969295;
        public static final int progressStartDegree = 2130969296;
        public static final int progressStrokeWidth = 2130969297;
        public static final int progressTimerStyle = 2130969298;
        public static final int textColor = 2130969482;
        public static final int widthOfTimerLine = 2130969571;

        private attr() {
        }
    }

    public static final class color {
        public static final int darkFont = 2131099708;
        public static final int transparent = 2131099995;

        private color() {
        }
    }

    public static final class drawable {
        public static final int close_btn;
        public static final int download_button_back = 2131230872;
        public static final int empty_star;
        public static final int full_star;
        public static final int half_star;
        public static final int mute_button = 2131231045;
        public static final int progress_bar = 2131231071;
        public static final int remove_ads_round = 2131231075;
        public static final int round;
        public static final int rounded_button = 2131231077;
        public static final int sound_off_btn;
        public static final int sound_on_btn;
        public static final int timer_back_1 = 2131231092;
        public static final int unmute_button = 2131231100;

        static {
            close_btn = 2131230836;
            empty_star = 2131230880;
            full_star = 2131230970;
            half_star = 2131230977;
            round = 2131231076;
            sound_off_btn = 2131231084;
            sound_on_btn = 2131231085;
        }

        private drawable() {
        }
    }

    public static final class font {
        public static final int sf_pro_display_regular = 2131296260;

        private font() {
        }
    }

    public static final class id {
        public static final int activity_player;
        public static final int background_layout = 2131361927;
        public static final int circularProgressbar = 2131361985;
        public static final int close;
        public static final int cr = 2131362023;
        public static final int download_button;
        public static final int game_title;
        public static final int icon;
        public static final int interstitial;
        public static final int mywebview = 2131362382;
        public static final int progress;
        public static final int progress_timer;
        public static final int sound_button;
        public static final int star1;
        public static final int star2;
        public static final int star3;
        public static final int star4;
        public static final int star5;
        public static final int stars_container;
        public static final int textView = 2131362617;
        public static final int video_view;
        public static final int votes;

        static {
            activity_player = 2131361886;
            close = 2131361997;
            download_button = 2131362065;
            game_title = 2131362183;
            icon = 2131362259;
            interstitial = 2131362286;
            progress = 2131362475;
            progress_timer = 2131362479;
            sound_button = 2131362551;
            star1 = 2131362567;
            star2 = 2131362568;
            star3 = 2131362569;
            star4 = 2131362570;
            star5 = 2131362571;
            stars_container = 2131362572;
            video_view = 2131362685;
            votes = 2131362694;
        }

        private id() {
        }
    }

    public static final class layout {
        public static final int progress_timer = 2131558558;
        public static final int second_ssd_activity = 2131558559;
        public static final int video_activity;

        static {
            video_activity = 2131558581;
        }

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886138;
        public static final int progress_timer_description = 2131886461;

        private string() {
        }
    }

    public static final class style {
        public static final int Widget_CircularProgressBar = 2131952265;
        public static final int Widget_ProgressTimer = 2131952393;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CircularProgressBar;
        public static final int CircularProgressBar_max = 0;
        public static final int CircularProgressBar_min = 1;
        public static final int CircularProgressBar_progress = 2;
        public static final int CircularProgressBar_progressBarThickness = 3;
        public static final int CircularProgressBar_progressColor = 4;
        public static final int CircularProgressBar_progressStartDegree = 5;
        public static final int CircularProgressBar_progressStrokeWidth = 6;
        public static final int CircularProgressBar_progressbarColor = 7;

        public static final int[] ProgressTimer = new int[]{
                16842901,
                16843062,
                16843063,
                16843087,
                R.attr.backgroundColor,
                R.attr.progressColor,
                R.attr.textColor,
                R.attr.widthOfTimerLine
        };

        public static final int ProgressTimer_android_max = 1;
        public static final int ProgressTimer_android_progress = 2;
        public static final int ProgressTimer_android_text = 3;
        public static final int ProgressTimer_android_textSize = 0;
        public static final int ProgressTimer_backgroundColor = 4;
        public static final int ProgressTimer_progressColor = 5;
        public static final int ProgressTimer_textColor = 6;
        public static final int ProgressTimer_widthOfTimerLine = 7;

        static {

            CircularProgressBar = new int[]{
                    2130969193,
                    2130969206,
                    2130969291,
                    2130969294,
                    R.attr.progressColor,
                    R.attr.progressStartDegree,
                    R.attr.progressStrokeWidth,
                    2130969299
            };

        }

        private styleable() {
        }
    }
}
