package com.evlatec.TiffFactory;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_selector=0x7f020000;
        public static final int button_back=0x7f020001;
        public static final int button_back_pressed=0x7f020002;
        public static final int ic_launcher=0x7f020003;
    }
    public static final class layout {
        public static final int help=0x7f030000;
        public static final int help_download=0x7f030001;
        public static final int help_moreapp=0x7f030002;
        public static final int image_info=0x7f030003;
        public static final int main=0x7f030004;
        public static final int save_dialog=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class id {
        public static final int AppLog=0x7f06000b;
        public static final int AppName=0x7f060004;
        public static final int AppVersionNew=0x7f060009;
        public static final int AppVersionOld=0x7f060006;
        public static final int WebView=0x7f06000f;
        public static final int btn_check=0x7f060003;
        public static final int content=0x7f06000d;
        public static final int et_name=0x7f06001c;
        public static final int iv=0x7f060014;
        public static final int ll_help=0x7f060000;
        public static final int ll_hint=0x7f060015;
        public static final int ll_items=0x7f060016;
        public static final int percent=0x7f06000c;
        public static final int progressBar=0x7f06000e;
        public static final int rb_jpg=0x7f060019;
        public static final int rb_png=0x7f060018;
        public static final int rg=0x7f060017;
        public static final int sb=0x7f06001a;
        public static final int tv_Old=0x7f060005;
        public static final int tv_arrow=0x7f060007;
        public static final int tv_config=0x7f060013;
        public static final int tv_height=0x7f060011;
        public static final int tv_length=0x7f060012;
        public static final int tv_log=0x7f06000a;
        public static final int tv_more=0x7f060002;
        public static final int tv_new=0x7f060008;
        public static final int tv_quality=0x7f06001b;
        public static final int tv_version=0x7f060001;
        public static final int tv_width=0x7f060010;
    }
    public static final class style {
        public static final int normal_button=0x7f050000;
    }
}
