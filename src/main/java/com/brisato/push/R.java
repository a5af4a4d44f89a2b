package com.brisato.push;

public final class R {
    public static final class anim {
        public static final int alpha = 2130968576;
        public static final int alpha_hidden = 2130968577;
        public static final int list_anim = 2130968578;
    }

    public static final class bool {
        public static final int debug = 2131165184;
    }

    public static final class color {
        public static final int background_common = 2131034115;
        public static final int background_menu = 2131034117;
        public static final int background_menu_divider = 2131034116;
        public static final int black = 2131034122;
        public static final int darkorange = 2131034121;
        public static final int font_default = 2131034118;
        public static final int font_light = 2131034119;
        public static final int gray = 2131034126;
        public static final int item_common_pressed = 2131034113;
        public static final int item_common_selected = 2131034114;
        public static final int item_divider = 2131034112;
        public static final int orange = 2131034120;
        public static final int transparent_background = 2131034125;
        public static final int transparent_gray = 2131034124;
        public static final int white = 2131034123;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837516;
        public static final int msg_icon = 2130837518;
        public static final int progressbar_mini = 2130837520;
    }

    public static final class id {
        public static final int dataloader = 2131427328;
        public static final int dataloader_btn = 2131427333;
        public static final int dataloader_progress = 2131427331;
        public static final int dataloader_tip = 2131427329;
        public static final int dataloader_tip2 = 2131427332;
        public static final int img = 2131427357;
        public static final int mWebView = 2131427356;
        public static final int progressbar_part = 2131427330;
        public static final int tip = 2131427359;
        public static final int tipbak = 2131427358;
    }

    public static final class integer {
        public static final int push_message_checktime = 2131099648;
        public static final int update_message_displaytime = 2131099649;
    }

    public static final class layout {
        public static final int dataloader = 2130903040;
        public static final int more_games = 2130903043;
        public static final int push_activity = 2130903044;
    }

    public static final class string {
        public static final int cancel_download = 2131230726;
        public static final int download_failed = 2131230725;
        public static final int downloading = 2131230722;
        public static final int downloading_games = 2131230723;
        public static final int downloading_update = 2131230724;
        public static final int loading = 2131230729;
        public static final int push_ad_tip = 2131230730;
        public static final int push_update = 2131230721;
        public static final int retry = 2131230728;
        public static final int update = 2131230720;
        public static final int warning = 2131230727;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int PushTransparent = 2131296258;
    }
}
