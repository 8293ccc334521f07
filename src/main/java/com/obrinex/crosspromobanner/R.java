package com.obrinex.crosspromobanner;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int backgroundColor = 0x7f040044;
        public static final int circleProgressBarStyle = 0x7f0400ad;
        public static final int progressColor = 0x7f0402cf;
        public static final int progressStartDegree = 0x7f0402d0;
        public static final int progressStrokeWidth = 0x7f0402d1;
        public static final int progressTimerStyle = 0x7f0402d2;
        public static final int textColor = 0x7f04038a;
        public static final int widthOfTimerLine = 0x7f0403e3;
        private attr() {}
    }

    public static final class drawable {
        public static final int close_btn = 0x7f080074;
        public static final int close_btn2 = 0x7f080075;
        public static final int progress_bar = 0x7f08015f;
        public static final int round = 0x7f080164;
        public static final int rounded_button = 0x7f080165;
        private drawable() {}
    }

    public static final class font {
        public static final int sf_pro_display_regular = 0x7f090004;
        private font() {}
    }

    public static final class id {
        public static final int activity_player = 0x7f0a005e;
        public static final int background_layout = 0x7f0a0087;
        public static final int circularProgressbar = 0x7f0a00c1;
        public static final int close = 0x7f0a00cd;
        public static final int cr = 0x7f0a00e7;
        public static final int mywebview = 0x7f0a024e;
        public static final int textView = 0x7f0a0339;
        private id() {}
    }

    public static final class layout {
        public static final int progress_timer = 0x7f0d009e;
        public static final int second_ssd_activity = 0x7f0d009f;
        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f12003a;
        public static final int progress_timer_description = 0x7f12017d;
        private string() {}
    }


    public static final class style {
        public static final int Widget_CircularProgressBar = 0x7f130289;
        public static final int Widget_ProgressTimer = 0x7f130309;
        private style() {}
    }

    public static final class styleable {
        public static final int[] CircularProgressBar = {
                0x7f040269, 0x7f040276, 0x7f0402cb, 0x7f0402ce,
                0x7f0402cf, 0x7f0402d0, 0x7f0402d1, 0x7f0402d3
        };
        public static final int CircularProgressBar_max = 0;
        public static final int CircularProgressBar_min = 1;
        public static final int CircularProgressBar_progress = 2;
        public static final int CircularProgressBar_progressBarThickness = 3;
        public static final int CircularProgressBar_progressColor = 4;
        public static final int CircularProgressBar_progressStartDegree = 5;
        public static final int CircularProgressBar_progressStrokeWidth = 6;
        public static final int CircularProgressBar_progressbarColor = 7;
        public static final int[] ProgressTimer = {
                0x01010095, 0x01010136, 0x01010137, 0x0101014f,
                0x7f040044, 0x7f0402cf, 0x7f04038a, 0x7f0403e3
        };
        public static final int ProgressTimer_android_max = 1;
        public static final int ProgressTimer_android_progress = 2;
        public static final int ProgressTimer_android_text = 3;
        public static final int ProgressTimer_android_textSize = 0;
        public static final int ProgressTimer_backgroundColor = 4;
        public static final int ProgressTimer_progressColor = 5;
        public static final int ProgressTimer_textColor = 6;
        public static final int ProgressTimer_widthOfTimerLine = 7;
        private styleable() {}
    }
}
