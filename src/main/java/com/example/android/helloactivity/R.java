package com.example.android.helloactivity;

public final class R {

    public static final class drawable {

        public static final int egame_blue_button_normal = 0x7f020004;

        public static final int egame_blue_button_press = 0x7f020005;

        public static final int egame_close_button_normal = 0x7f020006;

        public static final int egame_close_button_press = 0x7f020007;

        public static final int egame_fee_btn_close_selector = 0x7f020008;

        public static final int egame_fee_btn_selector = 0x7f020009;

        public static final int egame_icon_arrow = 0x7f02000a;

        public static final int egame_logo_icon = 0x7f02000b;

        public static final int pop_up_box_bg = 0x7f02000f;
    }

    public static final class id {

        public static final int close = 0x7f0b0013;

        public static final int footer = 0x7f0b0012;

        public static final int line = 0x7f0b0011;

        public static final int one_btn = 0x7f0b0014;

        public static final int one_btn1 = 0x7f0b000c;

        public static final int one_btn2 = 0x7f0b000d;

        public static final int one_layout = 0x7f0b0007;

        public static final int one_text1 = 0x7f0b0008;

        public static final int one_text2 = 0x7f0b0009;

        public static final int one_text3 = 0x7f0b000a;

        public static final int one_text4 = 0x7f0b000b;

        public static final int three_btn = 0x7f0b001b;

        public static final int three_layout = 0x7f0b0019;

        public static final int three_text = 0x7f0b001a;

        public static final int title = 0x7f0b0006;

        public static final int two_btn = 0x7f0b0010;

        public static final int two_btn1 = 0x7f0b0017;

        public static final int two_btn2 = 0x7f0b0018;

        public static final int two_layout = 0x7f0b000e;

        public static final int two_text = 0x7f0b000f;

        public static final int two_text1 = 0x7f0b0015;

        public static final int two_text2 = 0x7f0b0016;
    }

    public static final class layout {

        public static final int egame_fee_one_confirm_layout = 0x7f030001;

        public static final int egame_fee_two_confirm_layout = 0x7f030002;
    }
}
