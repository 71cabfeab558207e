package org.bravivia.network;

public final class R {

    private R() {}

    public static final class array {

        public static final int cn_device_desc = 2131623936;

        public static final int de_device_desc = 2131623937;

        public static final int en_device_desc = 2131623938;

        public static final int fr_device_desc = 2131623939;

        public static final int jp_device_desc = 2131623940;

        public static final int kr_device_desc = 2131623941;

        public static final int tw_device_desc = 2131623942;

        public static final int us_device_desc = 2131623943;

        private array() {}
    }

    public static final class drawable {

        public static final int a_21 = 2130968590;

        public static final int a_before = 2130968591;

        public static final int a_comp = 2130968592;

        public static final int btn_shape = 2130968687;

        public static final int btn_shape1 = 2130968688;

        public static final int close = 2130968691;

        public static final int failed = 2130968695;

        public static final int success = 2130968779;

        private drawable() {}
    }

    public static final class id {

        public static final int a = 2131034144;

        public static final int b = 2131034214;

        public static final int btn_check_msg_result = 2131034229;

        public static final int btn_close = 2131034230;

        public static final int btn_start = 2131034233;

        public static final int c = 2131034235;

        public static final int d = 2131034270;

        public static final int e = 2131034283;

        public static final int check_index = 2131034247;

        public static final int check_result_dialog_txt = 2131034248;

        public static final int check_result_img = 2131034249;

        public static final int check_result_msg = 2131034250;

        public static final int check_result_title = 2131034251;

        public static final int desc_1 = 2131034273;

        public static final int device_info = 2131034274;

        public static final int device_msg = 2131034275;

        public static final int error_lay = 2131034287;

        public static final int gif_play1 = 2131034335;

        public static final int network_check = 2131034431;

        public static final int result_btn_cancel = 2131034464;

        public static final int result_txt_title = 2131034465;

        public static final int state_1 = 2131034521;

        public static final int state_2 = 2131034522;

        public static final int txt_input = 2131034569;

        public static final int txt_mail_title = 2131034570;

        public static final int txt_result = 2131034571;

        public static final int update_desc = 2131034585;

        private id() {}
    }

    public static final class layout {

        public static final int check_network_layout = 2131099686;

        public static final int check_result_msg_layout = 2131099687;

        public static final int network_state = 2131099720;

        private layout() {}
    }

    public static final class xml {

        public static final int update_provider_paths = 2131492875;

        private xml() {}
    }
}
