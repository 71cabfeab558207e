package sdk.proxy;

public final class R {

    private R() {}

    public static final class anim {

        public static final int push_bottom_in = 2131427354;

        public static final int push_bottom_out = 2131427355;

        private anim() {}
    }

    public static final class color {

        public static final int hwy_primary_color = 2130837600;

        public static final int hwy_primary_text_color = 2130837601;

        public static final int hwy_white = 2130837602;

        public static final int translucent_background = 2130837655;

        private color() {}
    }

    public static final class drawable {

        public static final int controller_bg = 2130968692;

        public static final int hwy_browser_ic_error = 2130968719;

        public static final int popup_bg = 2130968762;

        public static final int waweb_menu_exit_light = 2130968808;

        public static final int waweb_menu_more_light = 2130968809;

        private drawable() {}
    }

    public static final class id {

        public static final int hwy_browser_controller_close = 2131034347;

        public static final int hwy_browser_controller_container = 2131034348;

        public static final int hwy_browser_controller_refresh = 2131034349;

        public static final int hwy_browser_dialog_action_cancel = 2131034350;

        public static final int hwy_browser_dialog_action_capture = 2131034351;

        public static final int hwy_browser_dialog_action_gallery = 2131034352;

        public static final int hwy_browser_dialog_action_sheet = 2131034353;

        public static final int hwy_browser_dialog_close = 2131034354;

        public static final int hwy_browser_dialog_content = 2131034355;

        public static final int hwy_browser_dialog_frame = 2131034356;

        public static final int hwy_browser_dialog_go_back = 2131034357;

        public static final int hwy_browser_dialog_root = 2131034358;

        public static final int hwy_browser_error_layout = 2131034359;

        public static final int hwy_browser_error_tv = 2131034360;

        public static final int hwy_browser_loading_layout = 2131034361;

        public static final int hwy_browser_loading_tv = 2131034362;

        public static final int popup_cancel = 2131034454;

        public static final int save_pic = 2131034481;

        private id() {}
    }

    public static final class layout {

        public static final int hwy_browser_action_sheet = 2131099704;

        public static final int hwy_browser_controller = 2131099705;

        public static final int hwy_browser_dialog = 2131099706;

        public static final int hwy_browser_error = 2131099707;

        public static final int hwy_browser_loading = 2131099708;

        public static final int hwy_browser_progress_bar_horizontal = 2131099709;

        public static final int save_image_layout = 2131099737;

        private layout() {}
    }

    public static final class string {

        public static final int app_name = 2131296261;

        public static final int hwy_browser_error = 2131296958;

        public static final int hwy_browser_loading = 2131296959;

        public static final int hwy_tips_image_not_exist = 2131296960;

        public static final int hwy_tips_open_camera_failed = 2131296961;

        public static final int hwy_tips_open_file_chooser_failed = 2131296962;

        public static final int hwy_tips_open_gallery_failed = 2131296963;

        public static final int popup_cancel = 2131297226;

        public static final int save_pic = 2131297234;

        private string() {}
    }

    public static final class style {

        public static final int AnimBottom = 2131361803;

        public static final int translucent = 2131362188;

        private style() {}
    }

    public static final class xml {

        public static final int ft_provider_paths = 2131492869;

        public static final int hwy_browser_file_provider_paths = 2131492870;

        public static final int update_provider_paths = 2131492875;

        private xml() {}
    }
}
