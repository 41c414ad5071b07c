package com.dravano.kinside;

public final class R {
	public static final class drawable {
		public static final int chaoge = 0x7f020076;
		public static final int klogo = 0x7f0200d6;
		public static final int mobimirage_splash = 0x7f0200ea;
		public static final int pop_line = 0x7f0200fa;
		public static final int progress_large_white = 0x7f0200fb;
		public static final int spinner_black_76 = 0x7f020101;
		public static final int spinner_white_76 = 0x7f020102;
	}
	public static final class id {
		public static final int FrameLayout1 = 0x7f0d015a;
		public static final int bug_text = 0x7f0d0121;
		public static final int button1 = 0x7f0d0122;
		public static final int imageView1 = 0x7f0d0123;
		public static final int progressbar = 0x7f0d000a;
		public static final int reloadlayout = 0x7f0d015b;
		public static final int tag_uri = 0x7f0d000c;
		public static final int textView1 = 0x7f0d0120;
		public static final int textview = 0x7f0d000d;
		public static final int tv_reload = 0x7f0d015c;
		public static final int webView = 0x7f0d00b8;
	}
	public static final class layout {
		public static final int kinside_bug_activity = 0x7f040060;
		public static final int kinside_main_activity = 0x7f040061;
		public static final int yx_webview = 0x7f04008f;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0900a7;
		public static final int AppTheme = 0x7f0900a8;
		public static final int Dialog_Fullscreen = 0x7f0900d8;
	}
}
