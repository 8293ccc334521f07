package com.obrinex.crosspromonative;

public final class R {
    private R() {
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

    public static final class drawable {
        public static final int close_btn = 2131230836;
        public static final int progress_bar = 2131231071;
        public static final int round = 2131231076;
        public static final int rounded_button = 2131231077;

        private drawable() {
        }
    }

    public static final class font {
        public static final int sf_pro_display_regular = 2131296260;

        private font() {
        }
    }

    public static final class id {
        public static final int activity_player = 2131361886;
        public static final int background_layout = 2131361927;
        public static final int circularProgressbar = 2131361985;
        public static final int close = 2131361997;
        public static final int cr = 2131362023;
        public static final int mywebview = 2131362382;
        public static final int progress = 2131362475;
        public static final int textView = 2131362617;
        public static final int video_downcounter = 2131362684;
        public static final int webview = 2131362696;

        private id() {
        }
    }

    public static final class layout {
        public static final int native_layout = 2131558541;
        public static final int progress_timer = 2131558558;
        public static final int second_ssd_activity = 2131558559;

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
        public static final int[] CircularProgressBar = new int[]{2130969193, 2130969206, 2130969291, 2130969294, R.attr.progressColor, R.attr.progressStartDegree, R.attr.progressStrokeWidth, 2130969299};
        public static final int CircularProgressBar_max = 0;
        public static final int CircularProgressBar_min = 1;
        public static final int CircularProgressBar_progress = 2;
        public static final int CircularProgressBar_progressBarThickness = 3;
        public static final int CircularProgressBar_progressColor = 4;
        public static final int CircularProgressBar_progressStartDegree = 5;
        public static final int CircularProgressBar_progressStrokeWidth = 6;
        public static final int CircularProgressBar_progressbarColor = 7;
        public static final int[] ProgressTimer = new int[]{16842901, 16843062, 16843063, 16843087, R.attr.backgroundColor, R.attr.progressColor, R.attr.textColor, R.attr.widthOfTimerLine};
        public static final int ProgressTimer_android_max = 1;
        public static final int ProgressTimer_android_progress = 2;
        public static final int ProgressTimer_android_text = 3;
        public static final int ProgressTimer_android_textSize = 0;
        public static final int ProgressTimer_backgroundColor = 4;
        public static final int ProgressTimer_progressColor = 5;
        public static final int ProgressTimer_textColor = 6;
        public static final int ProgressTimer_widthOfTimerLine = 7;

        private styleable() {
        }
    }
}
