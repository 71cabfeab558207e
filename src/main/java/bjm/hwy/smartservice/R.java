package bjm.hwy.smartservice;

/** Application-specific resources for bjm.hwy.smartservice */
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int toolbar_background = 2130837651;
        public static final int toolbar_text = 2130837652;
    }

    public static final class dimen {
        private dimen() {}

        public static final int fab_margin = 2130903131;
        public static final int toolbar_bottom_height = 2130903215;
    }

    public static final class drawable {
        private drawable() {}

        public static final int toolbar_back_disenable = 2130968780;
        public static final int toolbar_back_enable = 2130968781;
        public static final int toolbar_back_selector = 2130968782;
        public static final int toolbar_forward_disenable = 2130968783;
        public static final int toolbar_forward_enable = 2130968784;
        public static final int toolbar_forward_selector = 2130968785;
        public static final int toolbar_quit = 2130968786;
        public static final int toolbar_quit_background_center = 2130968787;
        public static final int toolbar_quit_background_right = 2130968788;
        public static final int toolbar_reload = 2130968789;
    }

    public static final class id {
        private id() {}

        public static final int iv_toolbar_back = 2131034386;
        public static final int iv_toolbar_forward = 2131034387;
        public static final int iv_toolbar_reload = 2131034388;
        public static final int layout_toolbar = 2131034393;
        public static final int layout_toolbar_quit_img = 2131034394;
        public static final int layout_toolbar_top = 2131034395;
        public static final int layout_webview = 2131034396;
        public static final int toolbar_bg_bmp = 2131034559;
        public static final int tv_title_toolbar_top = 2131034568;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_intelligent_service = 2131099682;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131296261;
        public static final int file_invalid = 2131296570;
        public static final int permission_toast = 2131297225;
        public static final int user_cancel = 2131297516;
        public static final int user_denied = 2131297517;
    }

    public static final class xml {
        private xml() {}

        public static final int update_provider_paths = 2131492875;
    }
}
