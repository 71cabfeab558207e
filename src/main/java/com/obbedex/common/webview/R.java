package com.obbedex.common.webview;

public final class R {
	private R() {
	}

	public static final class id {
		public static final int toolbar_bg_bmp = 2131034559;
		/** 底部导航栏 */
		public static final int layout_toolbar = 2131034393;
		/** webview */
		public static final int layout_webview = 2131034396;
		/** 关闭webview */
		public static final int layout_toolbar_quit_img = 2131034394;
		/** 顶部导航栏 */
		public static final int layout_toolbar_top = 2131034395;
		/** 顶部导航栏标题 */
		public static final int tv_title_toolbar_top = 2131034568;
		/** 底部导航栏loading */
		public static final int v_process = 2131034587;

		/** 底部导航栏-返回 */
		public static final int iv_toolbar_back = 2131034386;
		/** 底部导航栏-向前 */
		public static final int iv_toolbar_forward = 2131034387;
		/** 底部导航栏-重新加载 */
		public static final int iv_toolbar_reload = 2131034388;

		private id() {
		}
	}

	public static final class dimen {
		/** 底部导航栏-按钮及退出按钮的高度 */
		public static final int toolbar_bottom_height = 2130903215;
		/** 底部导航栏-按钮间距 */
		public static final int fab_margin = 2130903131;

		private dimen() {
		}
	}

	public static final class drawable {
		/** 底部导航栏-返回按钮-背景 */
		public static final int toolbar_back_selector = 2130968782;
		/** 底部导航栏-返回按钮-正常 */
		public static final int toolbar_back_enable = 2130968781;
		/** 底部导航栏-返回按钮-禁用 */
		public static final int toolbar_back_disenable = 2130968780;

		/** 底部导航栏-向前按钮-背景 */
		public static final int toolbar_forward_selector = 2130968785;
		/** 底部导航栏-向前按钮-正常 */
		public static final int toolbar_forward_enable = 2130968784;
		/** 底部导航栏-向前按钮-禁用 */
		public static final int toolbar_forward_disenable = 2130968783;

		/** 底部导航栏-重新加载按钮 */
		public static final int toolbar_reload = 2130968789;
		/** 底部导航栏-关闭 */
		public static final int toolbar_quit = 2130968786;

		//底部导航栏背景色块
		/** 底部导航栏-退出按钮背景 */
		public static final int toolbar_quit_background_right = 2130968788;
		/** 底部导航栏-导航按钮背景 */
		public static final int toolbar_quit_background_center = 2130968787;

		private drawable() {
		}
	}

	public static final class color {
		/** 底部导航-顶部菜单背景色 */
		public static final int toolbar_background = 2130837651;
		/** 底部导航-顶部菜单文字色 */
		public static final int toolbar_text = 2130837652;
		/** 底部导航-底部栏缓冲色 */
		public static final int process = 2130837637;

		private color() {
		}
	}

	public static final class layout {
		/** activity_ft_webview */
		public static final int activity_ft_webview = 2131099680;

		private layout() {
		}
	}

	public static final class string {
		public static final int ssl_error_msg = 2131297252;
		public static final int ssl_error_return = 2131297253;
		public static final int ssl_error_scan = 2131297254;
		public static final int ssl_error_continue = 2131297251;
		public static final int ssl_error_SSL_UNTRUSTED = 2131297249;
		public static final int ssl_error_SSL_EXPIRED = 2131297245;
		public static final int ssl_error_SSL_IDMISMATCH = 2131297246;
		public static final int ssl_error_SSL_NOTYETVALID = 2131297248;
		public static final int ssl_error_SSL_DATE_INVALID = 2131297244;
		public static final int ssl_error_SSL_INVALID = 2131297247;
		public static final int ssl_error_SSL_unknown = 2131297250;
		public static final int close = 2131296364;
		public static final int ssl_error_warning = 2131297255;
		public static final int certificate_detail = 2131296363;

		private string() {
		}
	}
}
